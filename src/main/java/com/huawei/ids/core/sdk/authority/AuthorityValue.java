/*
 * Permission flags, each a distinct power of two, so they can be combined with bitwise OR into one
 * int mask.
 */
package com.huawei.ids.core.sdk.authority;

/**
 * 权限
 *
 */
public interface AuthorityValue {
    /**
     * 插入权限
     */
    int AUTH_INSERT = 1;

    /**
     * 更新权限.
     */
    int AUTH_UPDATE = 1 << 1;

    /**
     * 删除权限
     */
    int AUTH_DELETE = 1 << 2;

    /**
     * 查询权限
     */
    int AUTH_QUERY = 1 << 3;

    /**
     * 赋权权限
     */
    int AUTH_GRANT = 1 << 30;

    /**
     * 获取全集的权限
     *
     * @return 权限
     */
    static int getAuthorityAll() {
        // Gives 1|2|4|8|1073741824 = 1073741839, leaving bits 4 through 29 unset.
        return AUTH_INSERT | AUTH_UPDATE | AUTH_DELETE | AUTH_GRANT | AUTH_QUERY;
    }
}
