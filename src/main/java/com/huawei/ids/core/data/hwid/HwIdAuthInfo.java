package com.huawei.ids.core.data.hwid;

import com.google.gson.annotations.SerializedName;
import com.huawei.intelligence.utils.log.Logger;

/**
 * DTO, stands for HWID access token info
 */
public class HwIdAuthInfo {
    private static final String TAG = "HwIdAuthInfo";
    /*
     * access token expiration time, in milliseconds
     */
    private static final int AT_EXPIRE_TIME = 3000000;
    @SerializedName("uid")
    private String uid;
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("atExpiredTime")
    private long atExpiredTime;

    HwIdAuthInfo(String uid, String accessToken) {
        this.uid = uid;
        this.accessToken = accessToken;
        // Expiry is counted from when this object is built, not from when the token was issued.
        // 3,000,000 ms is 50 minutes, so an object built at time t reports expired after t +
        // 3,000,000.
        this.atExpiredTime = System.currentTimeMillis() + AT_EXPIRE_TIME;
    }

    /**
     * Get accessToken
     *
     * @return accessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Get atExpiredTime
     *
     * @return atExpiredTime
     */
    public long getAtExpiredTime() {
        return atExpiredTime;
    }

    /**
     * Get uid
     *
     * @return uid
     */
    public String getUid() {
        return uid;
    }

    /**
     * token is expired
     *
     * @return true, expired
     */
    public boolean isAtExpired() {
        long currentTime = System.currentTimeMillis();
        Logger.debug(TAG, "currentTime:%d expiredTime:%d", currentTime, atExpiredTime);
        // Strictly greater, so at exactly the expiry millisecond the token still counts as valid.
        return currentTime > atExpiredTime;
    }

}
