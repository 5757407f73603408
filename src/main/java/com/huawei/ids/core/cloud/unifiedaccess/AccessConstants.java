/*
 * Collects the string keys, defaults and paths shared by the unified-access request code, mostly
 * names of HTTP header fields that AuthInfo and AccessInfo write into a header map.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

public class AccessConstants {
    /**
     * Service keys for address lookup; AuthInfo.getGrsServiceKey falls back to ROOT, or to
     * ROOTMASTERTV when the product-type component reports a home-vision device.
     */
    public static final String GRS_ACCESS_SERVICE_KEY_INITIATIVE = "INITIATIVE_SET";
    public static final String GRS_ACCESS_SERVICE_KEY_ROOT = "ROOT";

    /**
     * grs服务名字
     */
    public static final String GRS_SERVICE_NAME = "unifiedAccessService";

    /**
     * Header name under which AccessInfo places the token, which already carries TOKEN_PREFIX by
     * then.
     */
    public static final String ACCESS_TOKEN = "token";

    /**
     * 默认的参数
     */
    public static final String DEFAULT_SENDER = "pdk";

    /**
     * 默认的参数
     */
    public static final String DEFAULT_APP_VERSION = "11-1";

    public static final String DEFAULT_LOCATE = "CN";

    public static final String GRS_ACCESS_SERVICE_KEY_ROOTDEV = "ROOTDEV";

    public static final String GRS_ACCESS_SERVICE_KEY_ROOTDEVTV = "ROOTDEVTV";

    public static final String GRS_ACCESS_SERVICE_KEY_ROOTMASTERTV = "ROOTMASTERTV";

    // 通用接口适配，鉴权和业务分别采用仅一个接口url
    public static final String AUTH_URL = "/auth/v3/generateToken";
    public static final String IDS_URL = "/hiai/v3/ids";

    /**
     * http请求的header项
     */
    // 请求id
    public static final String ACCESS_INTERACTIONID = "interactionId";
    // 发送端业务
    public static final String ACCESS_MESSAGENAME = "messageName";

    // 发送端
    public static final String ACCESS_SENDER = "sender";

    // 消息接收方
    public static final String ACCESS_RECEIVER = "receiver";

    // 用户id
    public static final String ACCESS_PERSON = "person";

    // 区域信息
    public static final String ACCESS_LOCATE = "locate";

    // 应用名称
    public static final String ACCESS_APP_NAME = "appName";
    public static final int AS_TOKEN_EXPIRED = 40002;
    public static final String AUTH_MESSAGE_NAME = "generateToken";

    // 业务版本号
    public static final String AUTH_APP_VERSION = "appVersion";
    // 默认的消息接收方
    public static final String AUTH_RECEIVER = "AS";
    // 认证服务返回的错误码
    public static final String ERROR_CODE_NAME = "errorCode";
    // 认证服务返回的错误信息
    public static final String ERROR_MESSAGE_NAME = "errorMsg";
    // token有效时间
    public static final String EXPIRE_TIME = "expireTime";
    /**
     * Includes a trailing space, so AccessInfo.setToken("abc") stores "Bearer abc".
     */
    public static final String TOKEN_PREFIX = "Bearer ";
    /**
     * Values for the device-category header; AuthInfo copies its deviceCategory field as given,
     * without checking it against these.
     */
    public static final String ACCESS_PHONE_DEVICE = "phone";
    public static final String ACCESS_TV_DEVICE = "hd";
    public static final String ACCESS_PAD_DEVICE = "pad";
    public static final String ACCESS_CAR_DEVICE = "builtinCar";
    public static final String ACCESS_INTELLIGENT_WATCH_DEVICE = "intelligentWatch";

    /**
     * 设备id
     */
    public static final String ACCESS_DEVICEID = "deviceId";

    // 设备类型
    public static final String ACCESS_DEVICE_CATEGORY = "deviceCategory";

    // 会话id
    public static final String ACCESS_SESSIONID = "sessionId";

    // 语言类型
    public static final String ACCESS_LANGUAGE = "language";
    // 访问token的名字
    public static final String ACCESSTOKEN_NAME = "accessToken";
    public static final String ACCESS_CONTENT_TYPE = "content-type";
    /**
     * The boundary named in this value must match the delimiter used in any multipart body sent
     * with this header.
     */
    public static final String ACCESS_CONTENT_TYPE_VALUE = "multipart/form-data; boundary=hivoice-boundary";
}
