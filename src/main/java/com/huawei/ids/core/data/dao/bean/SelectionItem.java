/*
 * Holds a where clause and its argument array, copying the array in and out.
 */
package com.huawei.ids.core.data.dao.bean;

import java.util.Arrays;

/**
 * selection encapsulation class
 *
 */
public class SelectionItem {
    private String selection;

    private String[] selectionArgs;

    public SelectionItem() {
    }

    public String getSelection() {
        return selection;
    }

    public String[] getSelectionArgs() {
        if (selectionArgs == null) {
            return null;
        }
        return Arrays.copyOf(selectionArgs, selectionArgs.length);
    }

    /**
     * Valid only when both parts are set; an empty string or an empty array still counts as valid.
     */
    public boolean isValid() {
        return this.selection != null && this.selectionArgs != null;
    }

    /**
     * A null array leaves selectionArgs null, which makes isValid false.
     */
    public SelectionItem(String selection, String[] selectionArgs) {
        this.selection = selection;
        if (selectionArgs != null) {
            this.selectionArgs = Arrays.copyOf(selectionArgs, selectionArgs.length);
        }
    }
}
