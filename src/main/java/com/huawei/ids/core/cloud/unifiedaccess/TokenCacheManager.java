/*
 * Caches access tokens per unified access URL in a named preference store, so repeated calls can
 * skip the cloud token request. getAccessToken reads the entry keyed by the URL's hash and
 * decrypts the token with an AES-GCM key from the keystore. When the entry is expired or reading
 * it fails, it falls back to IUnifiedAccess.getTokenInfo and writes the fresh token back on the
 * default thread pool. Each write first sweeps out expired entries, then stores an expiry
 * randomized between 5% and 95% of the token's remaining lifetime. clearExpiredToken removes one
 * URL's entry, also on the thread pool.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.security.EncryptAndDecryptCalculator;
import com.huawei.ids.core.base.security.KeyManagement;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.base.utils.ThreadPoolUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * access token 管理工具类
 */
public class TokenCacheManager {

    private static final String TAG = "TokenCacheManager";

    /**
     * Number of pieces a stored key splits into on '_': the URL hash and the field suffix.
     */
    private static final int KEY_SPLIT_SIZE = 2;

    private static final String UNDERLINE_KEY = "_";

    /**
     * Stored keys are '<hash>_token' for the encrypted token and '<hash>_expiredTime' for its
     * expiry in epoch milliseconds.
     */
    private static final String KEY_TOKEN = UNDERLINE_KEY + "token";

    private static final String KEY_EXPIRED_TIME = UNDERLINE_KEY + "expiredTime";

    private static final String PREFERENCES_NAME = "unified_access_token_cache";

    private static final String KEYSTORE_ALIAS = "access_token_keystore_secret";

    private static final int PERCENT = 100;

    /**
     * access token 5%~95%有效时间随机生命周期
     */
    private static final int MIN_RATIO = 5;

    private static final int MAX_RATIO = 95;

    /**
     * Preference helper, resolved once from the current Container at construction.
     */
    private final ISpUtil spUtil;

    public TokenCacheManager() {
        spUtil = Container.getCurrent().getComponent(ISpUtil.class);
    }

    /**
     * access token 缓存
     */
    private void cacheAccessToken(ContextHolder holder, AuthTokenInfo authTokenInfo, String accessUrl) {
        storeAccessToken(holder, authTokenInfo, accessUrl);
    }

    /**
     * 获取access token，先看本地存有没有，没有从云侧获取
     */
    public AuthTokenInfo getAccessToken(ContextHolder holder, AccessInfo accessInfo, String accessUrl) {
        // A local hit is returned only when the stored expiry is still ahead and isTokenExpired is
        // false. getAccessTokenFromLocal signals a passed stored expiry by throwing IdsException,
        // which is caught here so the cloud path runs instead.
        Logger.info(TAG, "getAccessToken");
        AuthTokenInfo authTokenInfo = null;
        try {
            authTokenInfo = getAccessTokenFromLocal(holder, accessUrl);
            if (authTokenInfo != null && !authTokenInfo.isTokenExpired()) {
                Logger.info(TAG, "get token from sp");
                return authTokenInfo;
            }
        } catch (IdsException exception) {
            Logger.info(TAG, "get token from sp failed:%s", exception.getStatusCode());
        }
        Logger.info(TAG, "get token from cloud");
        // Errors from the cloud request propagate to the caller, and nothing is cached in that
        // case.
        IUnifiedAccess unifiedAccess = Container.getCurrent().getComponent(IUnifiedAccess.class);
        authTokenInfo = unifiedAccess.getTokenInfo(accessInfo);
        // The lambda needs an effectively final variable, hence this copy. Because the write is
        // asynchronous, the caller gets the token without waiting for encryption and storage.
        AuthTokenInfo finalAuthTokenInfo1 = authTokenInfo;
        ThreadPoolUtil.getInstance().getDefaultThreadPool()
                .execute(() -> cacheAccessToken(holder, finalAuthTokenInfo1, accessUrl));
        return authTokenInfo;
    }

    /**
     * 清除本地过期的token
     */
    public void clearExpiredToken(ContextHolder holder, String accessUrl) {
        // 删除缓存失败不影响本次业务
        ThreadPoolUtil.getInstance().getDefaultThreadPool().execute(() -> removeAccessToken(accessUrl, holder));
    }

    /**
     * 删除过期token
     *
     * @param accessUrl 将accessUrl的Hash值作为唯一标识，即sp的key
     */
    private void removeAccessToken(String accessUrl, ContextHolder holder) {
        // 鉴权failed token需要删除
        Logger.info(TAG, "token is invalid");

        // A blank URL gives an empty key, and the method then returns without deleting anything.
        String accessTokenKey = getAccessTokenKey(accessUrl);
        if (StringUtils.isBlank(accessTokenKey)) {
            Logger.error(TAG, "accessTokenKey is invalid at clearExpiredToken");
            return;
        }

        // The token and its expiry are deleted in one call, so both fields of the entry go
        // together.
        List<String> preferenceKeyList = Arrays.asList(accessTokenKey + KEY_TOKEN, accessTokenKey + KEY_EXPIRED_TIME);
        spUtil.deletePrefFromSpecifiedSp(holder, PREFERENCES_NAME, preferenceKeyList);
    }

    /**
     * get sp accessToken
     */
    private AuthTokenInfo getAccessTokenFromLocal(ContextHolder holder, String accessUrl) {
        String accessTokenKey = getAccessTokenKey(accessUrl);

        String token = spUtil.getPrefFromSpecifiedSp(holder, accessTokenKey + KEY_TOKEN, PREFERENCES_NAME, "");
        token = decryptToken(token);
        // Without a stored expiry the default 0 is used; 0 is never in the future, so such an
        // entry is reported as expired.
        long expiredTime = spUtil.getPrefFromSpecifiedSp(holder, accessTokenKey + KEY_EXPIRED_TIME, PREFERENCES_NAME,
                0L);
        if (System.currentTimeMillis() >= expiredTime) {
            Logger.warn(TAG, "token is expired");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "token is expired");
        }

        return new AuthTokenInfo.AuthTokenInfoBuilder().token(token).expiredTime(expiredTime).build();
    }

    /**
     * 将accessUrl的Hash值作为唯一标识，即sp的key
     */
    private String getAccessTokenKey(String accessUrl) {
        // String.hashCode gives an int that may be negative, e.g. "-123". The minus sign does not
        // clash with the '_' separator that deleteExpiredToken splits on.
        if (StringUtils.isBlank(accessUrl)) {
            Logger.error(TAG, "accessUrl is invalid");
            return "";
        }
        return String.valueOf(accessUrl.hashCode());
    }

    /**
     * Runs on the thread pool via cacheAccessToken. The sweep runs before validation, so expired
     * entries are cleared even when the new token is rejected.
     */
    private void storeAccessToken(ContextHolder holder, AuthTokenInfo authTokenInfo, String accessUrl) {
        Logger.info(TAG, "storeAccessToken start");

        // 清除本地过期token
        deleteExpiredToken(holder);

        if (StringUtils.isBlank(authTokenInfo.getToken()) || authTokenInfo.isTokenExpired()) {
            Logger.error(TAG, "authTokenInfo is invalid");
            return;
        }

        String accessTokenKey = getAccessTokenKey(accessUrl);
        if (StringUtils.isBlank(accessTokenKey)) {
            Logger.error(TAG, "accessTokenKey is invalid at storeAccessToken");
            return;
        }
        // validTime is the remaining lifetime in milliseconds. Capping it at Integer.MAX_VALUE
        // keeps the int arithmetic below in range: 21474836 * 90 still fits in an int.
        long validTime = authTokenInfo.getExpiredTime() - System.currentTimeMillis();
        if (validTime <= 0) {
            Logger.error(TAG, "validTime is invalid");
            return;
        }
        validTime = validTime > Integer.MAX_VALUE ? Integer.MAX_VALUE : validTime;
        int cacheValidTime = (int) validTime / PERCENT;
        // The stored lifetime falls in [5%, 95%) of the remaining time. With 3,600,000 ms left,
        // cacheValidTime is 36,000 and randomValidTime is 180,000 plus a value below 3,240,000, so
        // between 3 and just under 57 minutes. The cached copy therefore lapses before the token's
        // own expiry.
        int randomValidTime = cacheValidTime * MIN_RATIO + new SecureRandom().nextInt(cacheValidTime * (MAX_RATIO - MIN_RATIO));

        // 存入sp
        spUtil.storePrefToSpecifiedSp(holder, accessTokenKey + KEY_TOKEN, encryptToken(authTokenInfo.getToken()),
                PREFERENCES_NAME);
        spUtil.storePrefToSpecifiedSp(holder, accessTokenKey + KEY_EXPIRED_TIME,
                System.currentTimeMillis() + randomValidTime, PREFERENCES_NAME);

        Logger.info(TAG, "storeAccessToken end");
    }

    /**
     * Encryption and decryption use the same keystore alias and AES-GCM mode; changing either in
     * only one of them makes stored tokens unreadable.
     */
    private String encryptToken(String token) {
        // 使用AES加密
        return EncryptAndDecryptCalculator.encryptMsg(token,
                KeyManagement.getSecretKeyFromKeyStore(KEYSTORE_ALIAS, null),
                EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING);
    }

    private String decryptToken(String token) {
        // 使用AES解密
        return EncryptAndDecryptCalculator.decryptMsg(token,
                KeyManagement.getSecretKeyFromKeyStore(KEYSTORE_ALIAS, null),
                EncryptAndDecryptCalculator.EncryptMode.AES_GCM_NO_PADDING);
    }

    /**
     * 删除过期的 access token
     */
    private void deleteExpiredToken(ContextHolder holder) {
        // Scans every entry of the store. Only '_expiredTime' keys whose Long value is at or
        // before now mark a URL for deletion. For '123_expiredTime' the split gives ['123',
        // 'expiredTime'], so '123_token' and '123_expiredTime' are both queued.
        Map<String, ?> accessTokenOldMap = spUtil.getAllDataFromSpecifiedSp(holder, PREFERENCES_NAME);
        List<String> oldTokenKeyList = new ArrayList<>();
        for (Map.Entry<String, ?> entry : accessTokenOldMap.entrySet()) {
            String key = entry.getKey();
            if (StringUtils.isBlank(key) || !key.contains(KEY_EXPIRED_TIME)) {
                continue;
            }
            Object value = entry.getValue();
            // 缓存的过期时间都为long，如不为long属于错误值
            if (value instanceof Long && (long) value <= System.currentTimeMillis()) {
                String[] split = key.split(UNDERLINE_KEY);
                if (split != null && split.length == KEY_SPLIT_SIZE) {
                    oldTokenKeyList.add(split[0]);
                }
            }
        }

        List<String> deleteOldTokenKeyList = new ArrayList<>();
        for (String oldAccessTokenKey : oldTokenKeyList) {
            deleteOldTokenKeyList.add(oldAccessTokenKey + KEY_TOKEN);
            deleteOldTokenKeyList.add(oldAccessTokenKey + KEY_EXPIRED_TIME);
        }

        spUtil.deletePrefFromSpecifiedSp(holder, PREFERENCES_NAME, deleteOldTokenKeyList);
    }
}
