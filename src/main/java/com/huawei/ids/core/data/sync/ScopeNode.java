/*
 * Holds one node of a key tree: a key name and value, a map of child nodes keyed by string, and a
 * stop flag. The name and value start as empty strings, the flag as false and the children as an
 * empty map. The children map is handed out and replaced by reference, so changes through
 * getChildren show up in the node.
 */
package com.huawei.ids.core.data.sync;

import java.util.HashMap;
import java.util.Map;

public class ScopeNode {
    private String keyName = "";

    private String keyValue = "";

    private Map<String, ScopeNode> children = new HashMap<>();

    private boolean stopFlag = false;

    public Map<String, ScopeNode> getChildren() {
        return this.children;
    }

    public String getKeyName() {
        return this.keyName;
    }

    public String getKeyValue() {
        return this.keyValue;
    }

    public boolean isStopFlag() {
        return this.stopFlag;
    }

    public void setChildren(Map<String, ScopeNode> children) {
        this.children = children;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setKeyValue(String keyValue) {
        this.keyValue = keyValue;
    }

    public void setStopFlag(boolean stopFlag) {
        this.stopFlag = stopFlag;
    }
}
