package com.huawei.ids.core.local.provider;

/**
 * uri抽象接口
 */
public interface IUri {
    /**
     * uri转换为string
     *
     * @return uri
     */
    String getUriString();

    /**
     * parse
     *
     * @param uriString uri
     * @return IUri
     */
    IUri parse(String uriString);

    /**
     * 根据uri获取表名
     *
     * @return 表名
     */
    String getTableName();
}
