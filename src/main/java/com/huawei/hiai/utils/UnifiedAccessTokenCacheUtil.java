/*
 * Caches network access tokens per access URL in credential-encrypted preferences. Each URL maps
 * to a key from its hashCode, which holds two entries: "<key>_token" with the token encrypted
 * under a keystore AES-GCM key, and "<key>_expiredTime" with a local expiry in epoch milliseconds.
 * getAccessToken tries the local entry first and otherwise fetches synchronously through
 * UnifiedAccessManager, then stores the result on a pool thread. The stored expiry is drawn at
 * random before the token's real expiry, and expired entries for all URLs are purged on each
 * store.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.hiaia.crypto.CryptoFacade;
import com.huawei.hiai.hiaia.crypto.KeyStoreManager;
import com.huawei.hiai.pdk.unifiedaccess.AccessInfo;
import com.huawei.ids.core.cloud.unifiedaccess.AuthTokenInfo;
import com.huawei.hiai.pdk.unifiedaccess.UnifiedAccessManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ThreadPoolManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.SecretKey;

/**
 * 网络鉴权Token相关 工具类
 */
public class UnifiedAccessTokenCacheUtil {
    /**
     * Name of the preferences file that holds every URL's token and expiry pair.
     */
    private static final String FILE_NAME = "unified_access_token_cache";

    private static final String TAG = "UnifiedAccessTokenCacheUtil";

    /**
     * The random part of the stored lifetime is drawn below this fraction of the remaining
     * validity.
     */
    private static final float TOKEN_REFRESH_RATE = 0.9f;

    /**
     * 清除sp中保存的accessToken
     *
     * @param context      上下文
     * @param accessUrl  访问地址
     */
    public static void clearAccessToken(Context context, String accessUrl) {
        // Removal runs on a pool thread, so the entries may still be present right after this
        // method returns.
        ThreadPoolManager.getInstance().fixedExecute(() -> {
            HiAILog.i(TAG, "token is invalid");
            String accessTokenKey = buildTokenKey(accessUrl);
            if (TextUtils.isEmpty(accessTokenKey)) {
                HiAILog.e(TAG, "accessTokenKey is invalid at clearExpiredToken");
                return;
            }
            List<String> keyList = new ArrayList<>();
            // Both entries of the pair are removed together, so no expiry is left behind without
            // its token.
            keyList.add(accessTokenKey + "_token");
            keyList.add(accessTokenKey + "_expiredTime");
            PreferencesUtil.removeCePrefs(context, FILE_NAME, keyList);
        });
    }

    /**
     * 获取AccessToken
     *
     * @param context 上下文
     * @param accessInfo 鉴权信息
     * @param accessUrl 访问地址
     * @return TokenInfo
     */
    public static Optional<AuthTokenInfo> getAccessToken(Context context, AccessInfo accessInfo, String accessUrl) {
        HiAILog.i(TAG, "getAccessToken");
        // 1. 尝试从本地获取AccessToken
        Optional<AuthTokenInfo> authTokenInfoOptional = getAccessTokenFromLocal(context, accessUrl);
        // A local hit is returned only if it is present and isTokenExpired is false; otherwise the
        // cloud is asked.
        if (authTokenInfoOptional.orElse(null) != null && !authTokenInfoOptional.get().isTokenExpired()) {
            HiAILog.i(TAG, "get token from sp");
            return authTokenInfoOptional;
        }

        // 2. 本地获取不到再从云侧获取AccessToken
        HiAILog.i(TAG, "get token from cloud");
        UnifiedAccessManager unifiedAccessManager = new UnifiedAccessManager(context);
        // This is a blocking network call, so getAccessToken should not be called on the UI
        // thread.
        Optional<AuthTokenInfo> token = unifiedAccessManager.getPkiAccessTokenSync(accessInfo);

        // 3. 获取到accessToken保存AccessToken到本地sp存储
        ThreadPoolManager.getInstance().fixedExecute(() -> storeAccessToken(context, accessInfo, token, accessUrl));
        // The token is returned without waiting for the background store, so a second call soon
        // after may still go to the cloud.
        return token;
    }

    /**
     * 从本地获取AccessToken
     *
     * @param context 上下文
     * @param accessUrl 访问地址
     * @return AuthTokenInfo
     */
    private static Optional<AuthTokenInfo> getAccessTokenFromLocal(Context context, String accessUrl) {
        // Filled in only after every check passes; each early exit returns empty, which makes
        // getAccessToken fetch from the cloud.
        AuthTokenInfo authTokenInfo = new AuthTokenInfo();
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return Optional.empty();
        }

        String accessTokenKey = buildTokenKey(accessUrl);
        if (TextUtils.isEmpty(accessTokenKey)) {
            HiAILog.e(TAG, "accessTokenKey is invalid at getAccessTokenFromLocal");
            return Optional.empty();
        }

        // 检查本地存储的accessToken
        String encryptedToken = PreferencesUtil.getCePrefString(context, FILE_NAME, accessTokenKey + "_token", "");
        // A missing entry reads as the "" default, which means nothing is cached for this URL.
        if (TextUtils.isEmpty(encryptedToken)) {
            HiAILog.w(TAG, "encryptedToken is invalid at getAccessTokenFromLocal");
            return Optional.empty();
        }

        // accessToken进行解密
        String accessToken = decryptToken(encryptedToken);
        // An empty result covers both a missing keystore key and a failed decryption.
        if (TextUtils.isEmpty(accessToken)) {
            HiAILog.e(TAG, "decryptedToken is invalid");
            return Optional.empty();
        }

        // 检查本地token是否过期
        long expiredTime = PreferencesUtil.getCePrefLong(context, FILE_NAME,
            accessTokenKey + "_expiredTime", 0L);
        // The stored expiry is the randomized local one, not the server's; a missing value reads
        // as 0, which counts as expired.
        if (System.currentTimeMillis() >= expiredTime) {
            HiAILog.w(TAG, "token is expired");
            return Optional.empty();
        }
        authTokenInfo.setToken(accessToken);
        authTokenInfo.setExpiredTime(expiredTime);
        HiAILog.i(TAG, "getAccessTokenFromLocal end");
        return Optional.of(authTokenInfo);
    }

    /**
     * 构建Sp的key值
     *
     * @param accessUrl 访问地址
     * @return key值
     */
    private static String buildTokenKey(String accessUrl) {
        if (TextUtils.isEmpty(accessUrl)) {
            HiAILog.e(TAG, "accessUrl is invalid");
            return "";
        }
        // The key is the decimal hashCode, which may be negative, for example "-1234". URLs with
        // equal hashCode values share one cache slot.
        return String.valueOf(accessUrl.hashCode());
    }

    /**
     * 保存AccessToken到sp
     *
     * @param context                上下文
     * @param accessInfo            鉴权信息
     * @param authTokenInfoOptional AuthTokenInfo
     * @param accessUrl            访问地址
     */
    private static void storeAccessToken(Context context, AccessInfo accessInfo,
                                         Optional<AuthTokenInfo> authTokenInfoOptional, String accessUrl) {
        HiAILog.i(TAG, "storeAccessToken start");
        // After this null check, expired entries for every URL are purged, even if the token
        // passed in later fails validation.
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return;
        }

        // 移除过期Key
        removeExpiredTokens(context);

        if (accessInfo == null) {
            HiAILog.e(TAG, "accessInfo is null");
            return;
        }

        if (!authTokenInfoOptional.isPresent()) {
            HiAILog.e(TAG, "authTokenInfoOptional is invalid");
            return;
        }

        // 校验AccessToken是否有效
        AuthTokenInfo authTokenInfo = authTokenInfoOptional.get();
        // Tokens that are empty or already expired are not cached.
        if (TextUtils.isEmpty(authTokenInfo.getToken()) || authTokenInfo.isTokenExpired()) {
            HiAILog.e(TAG, "authTokenInfo is invalid");
            return;
        }

        // AccessToken进行加密
        String encryptedToken = encryptToken(authTokenInfo.getToken());
        if (TextUtils.isEmpty(encryptedToken)) {
            HiAILog.e(TAG, "encryptedToken is invalid at storeAccessToken");
            return;
        }

        // 获取tokenKey值
        String accessTokenKey = buildTokenKey(accessUrl);
        if (TextUtils.isEmpty(accessTokenKey)) {
            HiAILog.e(TAG, "accessTokenKey is invalid at storeAccessToken");
            return;
        }

        // Token有效时间
        long validTimeMillis = authTokenInfo.getExpiredTime() - System.currentTimeMillis();
        // validTimeMillis is the time left until the server-given expiry; no time left means
        // nothing is stored.
        if (validTimeMillis <= 0) {
            HiAILog.e(TAG, "validTime is invalid");
            return;
        }
        // Clamped to Integer.MAX_VALUE (about 24.8 days) so the int arithmetic below cannot
        // overflow.
        int validTime = validTimeMillis > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) validTimeMillis;

        // 分散在过期时间前90%时间刷新
        int offsetTime = (int) (1 - TOKEN_REFRESH_RATE) * validTime;
        SecureRandom random = new SecureRandom();
        // The bound is 90% of validTime, for example 3,240,000 ms for a token valid for 3,600,000
        // ms. nextInt picks from 0 up to but not including that bound.
        int randomOffsetTime = random.nextInt((int) (TOKEN_REFRESH_RATE * validTime));
        // The stored lifetime therefore ends before the real expiry, so cached copies drop out at
        // spread-out times before the server rejects them.
        int realValidTime = offsetTime + randomOffsetTime;

        // The token is written before its expiry entry. If a read happens between the two writes,
        // the missing expiry reads as 0 and the entry counts as expired.
        PreferencesUtil.storeCePrefString(context, FILE_NAME, accessTokenKey + "_token", encryptedToken);
        PreferencesUtil.storeCePrefLong(context, FILE_NAME, accessTokenKey + "_expiredTime",
            System.currentTimeMillis() + realValidTime);
        HiAILog.i(TAG, "storeAccessToken end");
    }

    /**
     * 加密Token，使用AES GCM 加密
     *
     * @param token 加密前的Token
     * @return 加密后的Token
     */
    private static String encryptToken(String token) {
        // The same keystore alias is used in decryptToken, so tokens only round-trip while that
        // key exists.
        Optional<SecretKey> secretKey = KeyStoreManager.getSecretKey2("access_token_keystore_secret", null);
        if (!secretKey.isPresent()) {
            HiAILog.e(TAG, "secretKey is invalid at encryptToken");
            return "";
        }

        return CryptoFacade
            .encrypt(token, secretKey.get(), CryptoFacade.CryptoMode.AES_GCM_NO_PADDING)
            .orElse("");
    }

    /**
     * 解密Token
     *
     * @param encryptedToken 加密后的Token
     * @return 解密后的Token
     */
    private static String decryptToken(String encryptedToken) {
        Optional<SecretKey> secretKey = KeyStoreManager.getSecretKey2("access_token_keystore_secret", null);
        if (!secretKey.isPresent()) {
            HiAILog.e(TAG, "secretKey is invalid at decryptToken");
            return "";
        }

        String decryptedToken = "";
        try {
            // An IllegalArgumentException raised while decrypting is logged and turns into an
            // empty string, which callers treat as a cache miss.
            decryptedToken = CryptoFacade.decrypt(encryptedToken, secretKey.get(),
                CryptoFacade.CryptoMode.AES_GCM_NO_PADDING).orElse("");
        } catch (IllegalArgumentException exception) {
            HiAILog.e(TAG, "decryptToken occur IllegalArgumentException");
        }
        return decryptedToken;
    }

    /**
     * 清除过期的tokenKey
     *
     * @param context 上下文
     */
    private static void removeExpiredTokens(Context context) {
        Map<String, ?> allCePrefs = PreferencesUtil.getAllCePrefs(context, FILE_NAME);
        List<String> expirationKeys = new ArrayList<>();

        for (Map.Entry<String, ?> entry : allCePrefs.entrySet()) {
            String key = entry.getKey();
            // Only expiry entries are examined, and their prefix identifies the pair to remove.
            if (TextUtils.isEmpty(key) || !key.contains("_expiredTime")) {
                continue;
            }

            Object value = entry.getValue();
            if (value instanceof Long && (Long) value <= System.currentTimeMillis()) {
                // A key such as "-1234_expiredTime" splits into {"-1234", "expiredTime"}, and the
                // first part is the URL key.
                String[] split = key.split("_");
                if (split == null || split.length != 2) {
                    continue;
                }
                expirationKeys.add(split[0]);
            }
        }
        List<String> allKeys = new ArrayList<>();
        for (String expirationKey : expirationKeys) {
            allKeys.add(expirationKey + "_token");
            allKeys.add(expirationKey + "_expiredTime");
        }
        if (allKeys.size() == 0) {
            return;
        }
        // The removal is skipped when nothing has expired, and otherwise deletes the token and
        // expiry of each expired pair.
        PreferencesUtil.removeCePrefs(context, FILE_NAME, allKeys);
    }
}
