package com.huawei.ids.authority;

import com.huawei.ids.data.ATableObject;

/**
 * 表的权限信息
 *
 */
public class TableAuthority extends ATableObject {
    /**
     * 表名
     */
    private String mTableName;

    /**
     * 所属包名
     */
    private String mPackageName;

    /**
     * 权限信息
     */
    private int mAuthorityValue;

    /**
     * 表的权限
     *
     * @param tableName 表名
     * @param packageName 包名
     * @param authority 权限
     */
    public TableAuthority(String tableName, String packageName, Integer authority) {
        mTableName = tableName;
        mPackageName = packageName;
        // The Integer argument is unboxed here, so passing null throws a NullPointerException.
        mAuthorityValue = authority;
    }

    /**
     * 获取权限信息
     *
     * @return 权限信息
     */
    public int getAuthorityValue() {
        // Stored as a plain int, so it is never null, even if the table has no explicit
        // permission.
        return mAuthorityValue;
    }

    /**
     * 获取表所属的包名
     *
     * @return 所属包名
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取表名
     *
     * @return 表名
     */
    public String getTableName() {
        return mTableName;
    }

    /**
     * 设置权限信息
     *
     * @param authority 权限信息
     */
    public void setAuthorityValue(int authority) {
        mAuthorityValue = authority;
    }

    /**
     * 设置包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 设置表名
     *
     * @param tableName 表名
     */
    public void setTableName(String tableName) {
        mTableName = tableName;
    }
}
