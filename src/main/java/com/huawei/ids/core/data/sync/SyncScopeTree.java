/*
 * Holds the root ScopeNode of a tree, starting as an empty node that the setter can replace.
 */
package com.huawei.ids.core.data.sync;

public class SyncScopeTree {
    private ScopeNode root = new ScopeNode();

    public ScopeNode getRoot() {
        return this.root;
    }

    public void setRoot(ScopeNode root) {
        this.root = root;
    }
}
