/*
 * Extends the auth header parameters with the fields a business request needs. setToAccessHead
 * first lets AuthInfo fill the common headers, then requires message name, receiver and token, and
 * adds them together with the user id.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_MESSAGENAME;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_PERSON;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_RECEIVER;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.ACCESS_TOKEN;
import static com.huawei.ids.core.cloud.unifiedaccess.AccessConstants.TOKEN_PREFIX;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

import java.util.Map;

/**
 * 与华为开放平台的通用信息
 *
 */
@Setter
@Getter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class AccessInfo extends AuthInfo {
    private static final String TAG = "AccessInfo";

    /**
     * 访问华为开放平台的后缀信息
     */
    private String suffixUrl;

    /**
     * 发送端业务
     */
    private String messageName;

    /**
     * token信息
     */
    private String token;

    /**
     * 用户id
     */
    private int person = 0;

    /**
     * fill Head by AccessInfo
     *
     * @param headParams head params
     */
    void setToAccessHead(Map<String, String> headParams) throws IdsException {
        Logger.info(TAG, "setToAccessHead");
        // Runs first, so its own checks (null map, blank device id) fire before these, and the map
        // already holds the common headers if the check below throws.
        super.setToAuthHead(headParams);
        if (StringUtils.isBlank(messageName)
                || StringUtils.isBlank(receiver)
                || StringUtils.isBlank(token)
        ) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "params check error");
        }
        headParams.put(ACCESS_MESSAGENAME, messageName);
        headParams.put(ACCESS_RECEIVER, receiver);
        // An unset person is written as "0".
        headParams.put(ACCESS_PERSON, String.valueOf(person));
        headParams.put(ACCESS_TOKEN, token);
    }

    /**
     * Only this setter adds the prefix; a token passed through the builder or the all-args
     * constructor is stored as given.
     */
    public void setToken(String token) {
        this.token = TOKEN_PREFIX + token;
    }
}
