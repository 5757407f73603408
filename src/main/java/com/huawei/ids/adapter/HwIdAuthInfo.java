/*
 * Holds an account uid and access token, with a local expiry time fixed when the object is
 * constructed. The Gson annotations pin the JSON key of each field.
 */
package com.huawei.ids.adapter;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 华为账号鉴权信息
 */
public class HwIdAuthInfo {
    // AT 过期时间刷新时间为 50 分钟
    private static final int AT_EXPIRE_TIME = 50 * 60 * 1000;
    private static final String TAG = "HwIdAuthInfo";
    @SerializedName("uid") private String uid;
    @SerializedName("accessToken") private String accessToken;
    @SerializedName("atExpiredTime") private long atExpiredTime;

    public HwIdAuthInfo(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
        // 50 * 60 * 1000 = 3,000,000 ms. A token created at time T ms counts as expired only after
        // T + 3,000,000.
        this.atExpiredTime = System.currentTimeMillis() + AT_EXPIRE_TIME;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getAtExpireTime() {
        return atExpiredTime;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAtExpired() {
        long currentTime = System.currentTimeMillis();
        Logger.debug(TAG, "currentTime:%d expiredTime:%d", currentTime, atExpiredTime);
        // The comparison is strict, so at exactly atExpiredTime the token still counts as valid.
        return currentTime > atExpiredTime;
    }
}
