package com.huawei.ids.core.sdk;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The IDS return code
 *
 */
@Data
@AllArgsConstructor
public class IdsStatusCode {
    /* 基础返回码 */

    /**
     * 成功
     */
    public static final IdsStatusCode SUCCEED = new IdsStatusCode(0, "SUCCEED");

    /**
     * 无效参数
     */
    public static final IdsStatusCode PARAM_INVALID = new IdsStatusCode( -1,
            "PARAM_INVALID");

    /**
     * IO异常
     */
    public static final IdsStatusCode IO_EXCEPTION = new IdsStatusCode( -2,
            "IO_EXCEPTION");

    /**
     * 数据库错误
     */
    public static final IdsStatusCode DATABASE_EXCEPTION = new IdsStatusCode( -3,
            "DATABASE_EXCEPTION");

    /**
     * XML解析异常
     */
    public static final IdsStatusCode XML_PARSE_EXCEPTION = new IdsStatusCode( -4,
            "XML_PARSE_EXCEPTION");

    /**
     * 该操作不支持
     */
    public static final IdsStatusCode NOT_SUPPORT_OPERATION = new IdsStatusCode( -5,
            "NOT_SUPPORT_OPERATION");

    /**
     * TTL到期
     */
    public static final IdsStatusCode DATA_TTL_EXPIRED = new IdsStatusCode( -6,
            "DATA_TTL_EXPIRED");

    /**
     * 加解密异常
     */
    public static final IdsStatusCode ENCRYPTION_EXCEPTION = new IdsStatusCode( -7,
            "ENCRYPTION_EXCEPTION");

    /**
     * 无可用网络
     */
    public static final IdsStatusCode NO_NETWORK_EXCEPTION = new IdsStatusCode( -9,
            "NO_NETWORK_EXCEPTION");

    /**
     * 访问服务器异常
     */
    public static final IdsStatusCode ACCESS_SERVER_ERROR = new IdsStatusCode( -10,
            "ACCESS_SERVER_ERROR");

    /**
     * 结果太大,超出接口返回数量限制.
     */
    public static final IdsStatusCode RESULT_EXCEED_MAX_NUM = new IdsStatusCode( -11,
            "RESULT_EXCEED_MAX_NUM");

    /**
     * 权限校验失败
     */
    public static final IdsStatusCode PERMISSION_CHECK_ERROR = new IdsStatusCode( -13,
            "PERMISSION_CHECK_ERROR");

    /* 同步接口相关返回码 */
    /**
     * 同步协商阶段错误
     */
    public static final IdsStatusCode SYNC_NEGOTIATE_ERROR = new IdsStatusCode(
            -14, "SYNC_NEGOTIATE_ERROR");

    /**
     * 同步协商阶段服务端错误
     */
    public static final IdsStatusCode SYNC_NEGOTIATE_CLOUD_ERROR = new IdsStatusCode(
            -15, "SYNC_NEGOTIATE_CLOUD_ERROR");

    /**
     * 同步上传/下载阶段错误
     */
    public static final IdsStatusCode SYNC_UPLOAD_ERROR = new IdsStatusCode( -16,
            "SYNC_UPLOAD_ERROR");

    /**
     * 同步上传阶段服务端错误
     */
    public static final IdsStatusCode SYNC_UPLOAD_CLOUD_ERROR = new IdsStatusCode(
            -17, "SYNC_UPLOAD_CLOUD_ERROR");

    /**
     * 同步调用的Uid无效
     */
    public static final IdsStatusCode SYNC_UID_INVALID = new IdsStatusCode( -18,
            "SYNC_UID_INVALID");

    /**
     * 本地待上传行不一致
     */
    public static final IdsStatusCode SYNC_LOCAL_PROPERTY_ERROR = new IdsStatusCode(
            -19, "SYNC_LOCAL_PROPERTY_ERROR");

    /**
     * 本地待上传个数不正常
     */
    public static final IdsStatusCode SYNC_LOCAL_PROPERTY_SIZE_MISMATCH = new IdsStatusCode(
            -20, "SYNC_LOCAL_PROPERTY_SIZE_MISMATCH");

    /**
     * 同步过程中拉取到空的item.
     */
    public static final IdsStatusCode SYNC_EMPTY_ITEM = new IdsStatusCode( -21,
            "SYNC_EMPTY_ITEM");

    /**
     * 同步接口访问频次太高.
     */
    public static final IdsStatusCode SYNC_FREQUENCY_LIMIT = new IdsStatusCode( -22,
            "SYNC_FREQUENCY_LIMIT");

    /**
     * Cloud query接口访问频次太高.
     */
    public static final IdsStatusCode PUBLIC_QUERY_FREQUENCY_LIMIT = new IdsStatusCode(
            -35, "PUBLIC_QUERY_FREQUENCY_LIMIT");

    /* Resource相关错误 */

    /**
     * Resource查询失败
     */
    public static final IdsStatusCode RESOURCE_QUERY_ERROR = new IdsStatusCode(
            -101, "RESOURCE_QUERY_ERROR");

    /**
     * Resource资源下载后信息不匹配
     */
    public static final IdsStatusCode RESOURCE_NOT_MATCH_ERROR = new IdsStatusCode(
            -102, "RESOURCE_NOT_MATCH_ERROR");

    /**
     * 下载初始化错误
     */
    public static final IdsStatusCode DOWNLOAD_INIT_ERROR = new IdsStatusCode( -401,
            "DOWNLOAD_INIT_ERROR");

    /**
     * 下载连接错误
     */
    public static final IdsStatusCode DOWNLOAD_CONN_ERROR = new IdsStatusCode( -402,
            "DOWNLOAD_CONN_ERROR");

    /**
     * 停止下载不成功
     */
    public static final IdsStatusCode DOWNLOAD_STOP_ERROR = new IdsStatusCode( -403,
            "DOWNLOAD_STOP_ERROR");

    /**
     * 下载文件IO错误
     */
    public static final IdsStatusCode DOWNLOAD_FILE_IO_ERROR = new IdsStatusCode(
            -404, "DOWNLOAD_FILE_IO_ERROR");

    /**
     * 网络连接过程错误
     */
    public static final IdsStatusCode DOWNLOAD_NET_IO_ERROR = new IdsStatusCode(
            -405, "DOWNLOAD_NET_IO_ERROR");

    /**
     * 下载过程超过最大限制
     */
    public static final IdsStatusCode DOWNLOAD_SIZE_EXCEED_ERROR = new IdsStatusCode(
            -406, "DOWNLOAD_SIZE_EXCEED_ERROR");

    /* 内部错误 */
    /**
     * SHA256校验失败
     */
    public static final IdsStatusCode CHECK_SHA256_ERROR = new IdsStatusCode(
            -1900, "CHECK_SHA256_ERROR");

    /**
     * 数据库数据错误
     */
    public static final IdsStatusCode DATABASE_DATA_ERROR = new IdsStatusCode(
            -1910, "DATABASE_DATA_ERROR");

    /**
     * 文件解压失败
     */
    public static final IdsStatusCode FILE_UNZIP_ERROR = new IdsStatusCode( -2600,
            "FILE_UNZIP_ERROR");

    /**
     * 未知内部错误
     */
    public static final IdsStatusCode UNKNOWN_INNER_ERROR = new IdsStatusCode(
            -1000, "UNKNOWN_INNER_ERROR");

    /**
     * The error code.
     */
    private final int code;

    /**
     * The error message.
     */
    private final String message;
}
