/*
 * Accumulates a SQL selection string and its positional arguments together, so each piece's
 * placeholders and values stay aligned. append(String, Object...) adds text plus the String forms
 * of the values. append(IdsSelectArgsBuilder) splices in another builder's text and arguments.
 * getSelectString and getSelectArgsString then return the text and arguments a query call needs.
 */
package com.huawei.ids.core.data.dao.orm.local.ormperform.bean;

import android.os.Parcel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * select请求参数封装类
 *
 */
public class IdsSelectArgsBuilder {
    private final List<Object> mSelectArgs;
    private StringBuilder mStringBuilder;

    /**
     * 默认构造
     */
    public IdsSelectArgsBuilder() {
        mStringBuilder = new StringBuilder();
        mSelectArgs = new LinkedList<>();
    }

    /**
     * 构造
     *
     * @param str 查询条件
     * @param objects 查询参数
     */
    public IdsSelectArgsBuilder(String str, Object... objects) {
        mStringBuilder = new StringBuilder(str);
        // Keeps the arguments as the given objects, while append stores their String.valueOf
        // forms; getSelectArgsString converts both kinds the same way, so 5 and "5" both become
        // "5".
        mSelectArgs = new LinkedList<>(Arrays.asList(objects));
    }

    protected IdsSelectArgsBuilder(Parcel in) {
        // Reads the query text first and the argument list second, so the parcel must hold them in
        // that order.
        Serializable serializable = in.readSerializable();
        if (serializable instanceof StringBuilder) {
            mStringBuilder = (StringBuilder) serializable;
        }
        mSelectArgs = new ArrayList<>();
        in.readList(mSelectArgs, Object.class.getClassLoader());
    }

    /**
     * 新增查询语句和查询参数
     *
     * @param str 查询语句
     * @param objects 查询参数
     * @return IdsSelectArgsBuilder
     */
    public IdsSelectArgsBuilder append(String str, Object... objects) {
        mStringBuilder.append(str);
        for (Object object : objects) {
            // String.valueOf turns a null value into the string "null" rather than a SQL NULL.
            mSelectArgs.add(String.valueOf(object));
        }
        return this;
    }

    /**
     * 新增查询语句和查询参数
     *
     * @param builder builder
     * @return IdsSelectArgsBuilder
     */
    public IdsSelectArgsBuilder append(IdsSelectArgsBuilder builder) {
        mStringBuilder.append(builder.getSelectString());
        mSelectArgs.addAll(builder.getSelectArgs());
        return this;
    }

    private Collection<Object> getSelectArgs() {
        // Returns a snapshot copy, so appending a builder to itself adds its current arguments
        // once rather than iterating a list that is being extended.
        return Collections.unmodifiableCollection(new LinkedList<>(mSelectArgs));
    }

    /**
     * 获取String[]类型的查询参数
     *
     * @return String[]
     */
    public String[] getSelectArgsString() {
        String[] strings = new String[mSelectArgs.size()];
        for (int i = 0; i < mSelectArgs.size(); i++) {
            strings[i] = String.valueOf(mSelectArgs.get(i));
        }
        return strings;
    }

    /**
     * 获取查询语句
     *
     * @return String
     */
    public String getSelectString() {
        return String.valueOf(mStringBuilder);
    }
}
