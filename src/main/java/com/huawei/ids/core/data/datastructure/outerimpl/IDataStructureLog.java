package com.huawei.ids.core.data.datastructure.outerimpl;

/**
 * 数据结构统一日志处理类接口定义
 *
 */
public interface IDataStructureLog {

    /**
     * debug
     *
     * @param tag tag
     * @param logContent logContent
     */
    void debug(String tag, String logContent);

    /**
     * error
     *
     * @param tag tag
     * @param logContent logContent
     */
    void error(String tag, String logContent);

    /**
     * info
     *
     * @param tag tag
     * @param logContent logContent
     */
    void info(String tag, String logContent);

    /**
     * warn
     *
     * @param tag tag
     * @param logContent logContent
     */
    void warn(String tag, String logContent);

}
