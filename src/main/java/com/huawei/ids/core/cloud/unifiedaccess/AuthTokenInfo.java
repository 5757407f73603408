/*
 * Pairs a token with its expiry in epoch milliseconds and reports whether the current clock time
 * has passed it.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import com.huawei.intelligence.utils.log.Logger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 当前token信息
 *
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AuthTokenInfo {
    private static final String TAG = "AuthTokenInfo";

    /**
     * token
     */
    private String token;

    /**
     * expired millis
     */
    private long expiredTime;

    /**
     * check token expired or not
     *
     * @return token is expired
     */
    public boolean isTokenExpired() {
        final long currentTime = System.currentTimeMillis();
        Logger.info(TAG, "check token,current time:%d expireTime:%d", currentTime, expiredTime);
        // Strictly greater, so a token still counts as valid at the exact expiry millisecond; an
        // unset expiredTime of 0 reports expired.
        return currentTime > expiredTime;
    }
}
