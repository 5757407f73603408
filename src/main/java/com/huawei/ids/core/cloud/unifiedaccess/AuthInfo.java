/*
 * Holds the device and client parameters sent when requesting a token, and writes them as HTTP
 * headers into a caller's map. Sender, locate and app version get defaults when built without
 * them. Only grsServiceKey, ak and sk have accessors here, so the other fields are set through the
 * builder or the all-args constructor. The subclass AccessInfo calls setToAuthHead before adding
 * its own headers.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_APP_NAME;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_DEVICEID;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_DEVICE_CATEGORY;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_LANGUAGE;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_LOCATE;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_RECEIVER;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_SENDER;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.AUTH_APP_VERSION;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.DEFAULT_APP_VERSION;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.DEFAULT_LOCATE;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.DEFAULT_SENDER;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOT;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.GRS_ACCESS_SERVICE_KEY_ROOTMASTERTV;

import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import java.util.Map;

/**
 * 客户端鉴权请求参数
 *
 */
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class AuthInfo {
    private static final String TAG = "AuthInfo";

    /**
     * 消息接收方
     */
    protected String receiver;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 发送端
     */
    @Builder.Default
    private String sender = DEFAULT_SENDER;

    /**
     * 区域信息
     */
    @Builder.Default
    private String locate = DEFAULT_LOCATE;

    /**
     * 业务版本号
     */
    @Builder.Default
    private String appVersion = DEFAULT_APP_VERSION;

    /**
     * 语言类型
     */
    private String language;

    /**
     * 应用名称
     */
    private String appName;

    /**
     * 设备类型
     */
    private String deviceCategory;

    @Setter
    private String grsServiceKey;

    /**
     * access key
     */
    @Getter
    @Setter
    private String ak;

    /**
     * security key
     */
    @Getter
    @Setter
    private String sk;

    /**
     * 扩展头信息
     */
    private Map<String, String> extensionHeadMap;

    /**
     * True only when deviceId, ak and sk are all non-blank; receiver and the other header fields
     * are not checked here.
     */
    boolean checkParaIsValid() {
        return !(StringUtils.isBlank(deviceId)
                || StringUtils.isBlank(sk)
                || StringUtils.isBlank(ak)
        );
    }

    /**
     * Resolves lazily and caches the result: the first call with a blank key asks the product-type
     * component, stores ROOTMASTERTV or ROOT, and later calls return that stored value; a key set
     * through the setter is kept as is.
     */
    public String getGrsServiceKey() {
        if (StringUtils.isBlank(grsServiceKey)) {
            boolean isHomeVision = Container.getCurrent().getComponent(IProductTypeUtil.class).isHomeVision();
            grsServiceKey = isHomeVision ? GRS_ACCESS_SERVICE_KEY_ROOTMASTERTV : GRS_ACCESS_SERVICE_KEY_ROOT;
        }
        return grsServiceKey;
    }

    /**
     * fill Head by AuthInfo
     *
     * @param headParams head params
     */
    void setToAuthHead(Map<String, String> headParams) throws IdsException {
        // Both checks run before any put, so either failure leaves the map unchanged.
        if (headParams == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "headMap is null");
        }

        if (StringUtils.isBlank(deviceId)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "deviceId is empty");
        }
        headParams.put(ACCESS_DEVICEID, deviceId);

        // Optional headers are skipped only when null; an empty string is still written.
        if (sender != null) {
            headParams.put(ACCESS_SENDER, sender);
        }
        // receiver has no default, so it is absent from the map unless set; AccessInfo later
        // requires it.
        if (receiver != null) {
            headParams.put(ACCESS_RECEIVER, receiver);
        }

        if (locate != null) {
            headParams.put(ACCESS_LOCATE, locate);
        }
        if (appVersion != null) {
            headParams.put(AUTH_APP_VERSION, appVersion);
        }

        if (language != null) {
            headParams.put(ACCESS_LANGUAGE, language);
        }
        if (appName != null) {
            headParams.put(ACCESS_APP_NAME, appName);
        }
        if (deviceCategory != null) {
            headParams.put(ACCESS_DEVICE_CATEGORY, deviceCategory);
        }
        // Extension entries go in last and overwrite any same-named header above, so an entry
        // mapping locate to US replaces the default CN.
        if (extensionHeadMap != null && extensionHeadMap.isEmpty() == false) {
            headParams.putAll(extensionHeadMap);
        }
    }
}
