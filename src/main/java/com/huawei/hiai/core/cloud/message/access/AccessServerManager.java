/*
 * Sends a request to the unified access server and returns the parsed response body.
 * postJsonResult wraps a JSON string and delegates to postRequestResult. postRequestResult
 * validates the ServerMessage, loads the secret key, and builds an AccessInfo from the message
 * plus device data. It then looks up the server URL and attaches any cached auth token before
 * sending the request through UnifiedAccessManager. If parsing yields an empty body, the cached
 * token is cleared. The response is always closed. The class is a lazily created singleton whose
 * constructor hands the CoreService binder to CloudStrategyManager.
 */
package com.huawei.hiai.core.cloud.message.access;

import android.os.IInterface;
import android.text.TextUtils;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.unifiedaccess.AccessInfo;
import com.huawei.ids.core.cloud.unifiedaccess.AuthTokenInfo;
import com.huawei.hiai.pdk.unifiedaccess.ParseResponse;
import com.huawei.hiai.pdk.unifiedaccess.UnifiedAccessManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.pdk.utils.SystemUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.UnifiedAccessTokenCacheUtil;
import com.huawei.nb.efs.DecryptKey;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AccessServerManager {
    private static final String TAG = "IntelligentAccessServerManager";

    /**
     * Content type used for every body built by postJsonResult.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static final String AK = "YOUR_ACCESS_KEY";

    private static final String CLOUD_TYPE_ROOT_URL = "master";

    private static final String CLOUD_TYPE_ROOT_DEV_URL = "dev";

    private static final String CLOUD_TYPE_INITIATIVE_SET_URL = "INITIATIVE_SET";

    /**
     * Maps the cloud types master, dev and INITIATIVE_SET to GRS service keys on home-vision
     * products; GRS_KEYS below serves every other product.
     */
    private static final Map<String, String> HOME_GRS_KEYS = new HashMap(2);

    private static final Map<String, String> GRS_KEYS = new HashMap(2);

    /**
     * Maps the product type string to the device category sent to the server; at the point of use,
     * an unlisted product type yields an empty string.
     */
    private static final Map<String, String> DEVICE_CATEGORIES = new HashMap(16);

    /**
     * Each instance builds its UnifiedAccessManager once, from the application context.
     */
    private UnifiedAccessManager accessManager = new UnifiedAccessManager(AppContextHolder.getAppContext());
    /**
     * volatile so that double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile AccessServerManager instance = null;

    static {
        HOME_GRS_KEYS.put(CLOUD_TYPE_ROOT_URL, "ROOTMASTERTV");
        HOME_GRS_KEYS.put(CLOUD_TYPE_ROOT_DEV_URL, "ROOTDEVTV");
        HOME_GRS_KEYS.put(CLOUD_TYPE_INITIATIVE_SET_URL, CLOUD_TYPE_INITIATIVE_SET_URL);
        DEVICE_CATEGORIES.put("default", "phone");
        DEVICE_CATEGORIES.put("watch", "intelligentWatch");
        DEVICE_CATEGORIES.put("tv", "hd");
        DEVICE_CATEGORIES.put("tablet", "pad");
        DEVICE_CATEGORIES.put("car", "builtinCar");
        GRS_KEYS.put(CLOUD_TYPE_ROOT_URL, "ROOT");
        GRS_KEYS.put(CLOUD_TYPE_ROOT_DEV_URL, "ROOTDEV");
        GRS_KEYS.put(CLOUD_TYPE_INITIATIVE_SET_URL, CLOUD_TYPE_INITIATIVE_SET_URL);
    }

    /**
     * Runs once, from getInstance, so CloudStrategyManager holds the core service binder before
     * this class sends any request.
     */
    private AccessServerManager() {
        HiAILog.i(TAG, "IntelligentAccessServerManager()");
        IInterface coreService = CoreService.getInstance(AppContextHolder.getAppContext());
        CloudStrategyManager.getInstance().setCoreService(coreService.asBinder());
    }

    /**
     * Logs and swallows close failures, so the finally block in postRequestResult never throws.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "close IOException");
            }
        }
    }

    /**
     * Returns null for a cloud type missing from both maps. Example: "dev" gives "ROOTDEVTV" on a
     * home-vision product and "ROOTDEV" elsewhere.
     */
    private String getGrsServiceKey(String cloudServiceKey) {
        HiAILog.i(TAG, "getGrsServiceKey:" + cloudServiceKey);
        if (ProductTypeUtil.isHomeVision()) {
            return HOME_GRS_KEYS.get(cloudServiceKey);
        }
        return GRS_KEYS.get(cloudServiceKey);
    }

    public static AccessServerManager getInstance() {
        // Double-checked locking: the unsynchronised check skips the lock once the instance
        // exists.
        if (instance == null) {
            synchronized (AccessServerManager.class) {
                if (instance == null) {
                    instance = new AccessServerManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the raw cloud type and maps it to a GRS key itself, so callers must not pass an
     * already mapped key.
     */
    public Optional<String> getAccessServerUrl(String cloudType) {
        HiAILog.i(TAG, "getAccessServerUrl");
        String grsServiceKey = getGrsServiceKey(cloudType);
        Optional<String> accessServerUrlOptional = accessManager.grsAccessUrl(grsServiceKey);
        if (!accessServerUrlOptional.isPresent()) {
            return Optional.empty();
        }
        return accessServerUrlOptional;
    }

    public Optional<String> postJsonResult(ServerMessage serverMessage, String json) {
        HiAILog.i(TAG, "IntelligentAccessServerManager postJsonResult with json");
        // A null JSON string yields an empty result without building a body or contacting the
        // server.
        if (json == null) {
            return Optional.empty();
        }
        RequestBody requestBody = RequestBody.create(JSON_TYPE, json);
        return postRequestResult(serverMessage, requestBody);
    }

    public Optional<String> postRequestResult(ServerMessage serverMessage, RequestBody requestBody) {
        HiAILog.i(TAG, "IntelligentAccessServerManager postJsonResult with requestBody");
        // Rejects a message with an empty url, messageName, sender or receiver, or a null body,
        // before any key loading or network work.
        if (!serverMessage.isValid() || requestBody == null) {
            HiAILog.i(TAG, "param check error");
            return Optional.empty();
        } else {
            // The secret key is loaded from the key file on every request, not cached in the
            // instance.
            DecryptKey decryptKey = new DecryptKey(TAG);
            String sk = decryptKey.loadKey("accessserver_info.dat", AppContextHolder.getAppContext());
            AccessInfo.Builder accessInfoBuilder = new AccessInfo.Builder();
            accessInfoBuilder.setUrl(serverMessage.getUrl())
                    .setSender(serverMessage.getSender())
                    .setReceiver(serverMessage.getReceiver())
                    .setMessageName(serverMessage.getMessageName())
                    .setGrsServiceKey(getGrsServiceKey(serverMessage.getGrsServiceKey()))
                    .setDeviceCategory(DEVICE_CATEGORIES.getOrDefault(ProductTypeUtil.getProductType(), ""))
                    .setDeviceId(SystemUtil.getDeviceId())
                    .setAk(AK)
                    .setSk(sk)
                    .setLocate(SystemUtil.getSystemLocation())
                    .setAppVersion(String.valueOf(AppUtil.getVersionCode(AppContextHolder.getAppContext())))
                    .setAppName("com.huawei.hiai");

            // The URL may be null when lookup fails; it is passed on unchanged to the token cache
            // and later used to clear that cache.
            String accessServerUrl = getAccessServerUrl(serverMessage.getGrsServiceKey()).orElse(null);
            // Built before a token is set, so the token lookup sees every field except the token;
            // the builder is built again after setToken for the real request.
            Optional<AuthTokenInfo> authTokenOptional =
                    UnifiedAccessTokenCacheUtil.getAccessToken(AppContextHolder.getAppContext(), accessInfoBuilder.build(), accessServerUrl);
            AuthTokenInfo authTokenInfo = authTokenOptional.orElse(null);
            // Without a cached or fetched token, the request is still sent, just without a token.
            if (authTokenInfo != null) {
                accessInfoBuilder.setToken(authTokenInfo.getToken());
            }
            Optional<Response> optionalResponse = Optional.empty();
            try {
                optionalResponse =
                        accessManager.getPkiAccessResponseSync(accessInfoBuilder.build(), requestBody);
                if (optionalResponse.isPresent()) {
                    String response =
                            ParseResponse.getInstance().parseResponse(optionalResponse.get(), serverMessage.getUrl(), null);
                    // An empty parsed body drops the cached token for this server URL, so the next
                    // request fetches a new one.
                    if (TextUtils.isEmpty(response)) {
                        UnifiedAccessTokenCacheUtil.clearAccessToken(AppContextHolder.getAppContext(), accessServerUrl);
                        return Optional.empty();
                    }
                    return Optional.of(response);
                } else {
                    HiAILog.e(TAG, "postJsonResult error");
                    return Optional.empty();
                }
            } catch (IOException e) {
                HiAILog.e(TAG, "IOException error");
            } finally {
                // Runs on every exit path, including the returns inside try, so the response is
                // closed whether parsing succeeded or not.
                if (optionalResponse != null && optionalResponse.isPresent()) {
                    closeQuietly(optionalResponse.get());
                }
            }
            // Reached only after an IOException, since every non-throwing path in the try returns.
            HiAILog.e(TAG, "postJsonResult error");
            return Optional.empty();
        }
    }
}
