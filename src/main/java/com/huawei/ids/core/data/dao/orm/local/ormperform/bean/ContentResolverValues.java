/*
 * Groups a content URI, a selection string and its arguments for a ContentResolver request, with
 * Lombok generating the getters, setters and toString.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.bean;

import android.net.Uri;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Arrays;

/**
 * ContentResolver请求参数封装类
 *
 */
@Getter
@Setter
@ToString
public class ContentResolverValues {
    private Uri uri;
    private String whereString;
    private String[] whereArgs;

    /**
     * 构造方法，extrasName不保存
     *
     * @param uri         uri
     * @param whereString whereString
     * @param whereArgs   whereArgs
     * @param extrasName  extrasName
     */
    public ContentResolverValues(Uri uri, String whereString, String[] whereArgs, String extrasName) {
        this.uri = uri;
        this.whereString = whereString;
        // Copies the array so later changes to the caller's array don't alter this request;
        // whereArgs must be non-null because its length is read.
        this.whereArgs = Arrays.copyOf(whereArgs, whereArgs.length);
    }
}
