package com.huawei.ids.core.data.datastructure.outerimpl;

/**
 *  数据结构统一异常处理接口定义
 *
 */
public interface IDataStructureExceptionHandler {

    /**
     *  无法识别的异常抛出
     *
     * @param errorMsg 错误信息
     */
    void throwUnknownErrorException(String errorMsg);

    /**
     *  参数非法异常抛出
     *
     * @param errorMsg 错误信息
     */
    void throwParamInvalidException(String errorMsg);
}
