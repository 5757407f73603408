/*
 * Sends requests to the unified access cloud service and returns the parsed JSON reply. A call
 * first resolves its base URL from the service key through GRS, caching the result in a static
 * map. It then obtains a token from an in-memory per-key cache or from the generateToken endpoint.
 * Finally it posts the body with generated session headers through HttpInstance and parses the
 * multipart reply with ResponseParser. When the reply carries errorCode 40002, getAccessResponse
 * fetches a fresh token and posts once more. The URL map, token map and interaction counter are
 * static, so every instance shares them.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.ids.core.cloud.grs.GrsManager;
import com.huawei.ids.core.cloud.http.HttpInstance;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Response;

public class UnifiedAccessManager implements IUnifiedAccess {
    private static final String TAG = "UnifiedAccessManager";

    /**
     * Modulus for the interaction counter, which keeps interactionId values within 0..32765.
     */
    private static final short INTERACTION_ID_TURN = 32766;

    /**
     * Base URLs keyed by service name, filled by getAccessUrl and setAccessUrl; entries are only
     * ever added or replaced.
     */
    private static final Map<String, String> CACHED_GRS_URL_MAP = new ConcurrentHashMap<>(2);

    /**
     * Last token fetched per GRS service key; a later fetch for the same key replaces it.
     */
    private static final Map<String, AuthTokenInfo> CACHED_AUTH_TOKEN_MAP = new ConcurrentHashMap<>(2);

    /**
     * Held while getAccessResponse and its retry read or refresh the token, so those callers never
     * run token fetches at the same time.
     */
    private static final Object AUTH_TOKEN_LOCK = new Object();

    /**
     * Advanced for every header map built; see getBasicAccessHead.
     */
    private static short sInteractionId = 1;

    @Override
    public String getAccessResponse(AccessInfo accessInfo, String requestBody) throws IOException, IdsException {
        // Arguments are checked before any network call and the token is obtained before the post.
        // The reply is inspected for errorCode 40002 only afterwards.
        Logger.info(TAG, "getAccessResponse");
        checkAccessInfo(accessInfo, requestBody);
        String accessToken;
        synchronized (AUTH_TOKEN_LOCK) {
            accessToken = getTokenInfo(accessInfo).getToken();
        }
        String accessUrl = getAccessUrl(accessInfo.getGrsServiceKey());
        String result = postImpl(accessToken, accessInfo, accessUrl, requestBody);
        return handleTokenExpireError(result, accessInfo, requestBody);
    }

    @Override
    public String getAccessResponseWithToken(AccessInfo accessInfo, String requestBody) throws IOException,
            IdsException {
        // Skips the token lookup and posts with the headers accessInfo contributes. There is no
        // expired-token retry on this path.
        Logger.info(TAG, "getAccessResponseWithToken");
        checkAccessInfo(accessInfo, requestBody);
        Map<String, String> headers = getBasicAccessHead();
        accessInfo.setToAccessHead(headers);

        String accessUrl = getAccessUrl(accessInfo.getGrsServiceKey());
        if (StringUtils.isBlank(accessUrl)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "accessUrl is empty");
        }
        // The final URL is the base URL followed by the suffix path from accessInfo.
        accessUrl += accessInfo.getSuffixUrl();
        Response response = Container.getCurrent()
                .getComponent(HttpInstance.class).post(accessUrl, requestBody, headers);
        // "/hiai/v3/ids" is only a label for ResponseParser: it makes the parser read retCode and
        // description when the reply has no errorCode.
        return ResponseParser.getInstance().parseResponse(response, "/hiai/v3/ids");
    }

    private String handleTokenExpireError(final String result, AccessInfo accessInfo, String requestBody)
            throws IOException {
        // A reply with errorCode 40002 is retried once with a fresh token, and the retry's reply
        // is returned unchecked, so there is no loop. A reply without errorCode reads as 0 and is
        // returned unchanged.
        final JSONObject jsonResult = JSON.parseObject(result);
        int errorCode = jsonResult.getIntValue("errorCode");
        if (errorCode == 40002) {
            return getNewTokenAndAccess(accessInfo, requestBody);
        }
        return result;
    }

    private String getNewTokenAndAccess(AccessInfo accessInfo, String requestBody) throws IOException, IdsException {
        Logger.info(TAG, "token expired, getNewTokenAndAccess");
        checkAccessInfo(accessInfo, requestBody);
        AuthTokenInfo tokenInfo;
        synchronized (AUTH_TOKEN_LOCK) {
            // Bypasses the in-memory cache, so the rejected token is replaced in
            // CACHED_AUTH_TOKEN_MAP.
            tokenInfo = getTokenFromCloud(accessInfo);
        }
        String accessUrl = getAccessUrl(accessInfo.getGrsServiceKey());
        return postImpl(tokenInfo.getToken(), accessInfo, accessUrl, requestBody);
    }

    private void checkAccessInfo(AccessInfo accessInfo, String requestBody) throws IdsException {
        // A null accessInfo or body, and a blank suffix path, are all rejected with PARAM_INVALID
        // before any request is made.
        if (accessInfo == null || requestBody == null) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "accessInfo or requestBody is null");
        }
        if (StringUtils.isBlank(accessInfo.getSuffixUrl())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "suffix url is empty");
        }
    }

    private String postImpl(String token, AccessInfo accessInfo, String accessUrl, String requestBody)
            throws IOException {
        Map<String, String> headers = getBasicAccessHead();
        // The token is set on accessInfo before setToAccessHead is given the header map.
        accessInfo.setToken(token);
        accessInfo.setToAccessHead(headers);
        String url = accessUrl + accessInfo.getSuffixUrl();
        Response response = Container.getCurrent().getComponent(HttpInstance.class).post(url, requestBody, headers);
        return ResponseParser.getInstance().parseResponse(response, "/hiai/v3/ids");
    }

    @Override
    public AuthTokenInfo getTokenInfo(AuthInfo authInfo) throws IdsException {
        Logger.info(TAG, "getTokenInfo");
        // A cached token is reused until isTokenExpired reports it expired. A miss or an expired
        // entry goes to the cloud and refreshes the cache.
        AuthTokenInfo cachedTokenInfo = CACHED_AUTH_TOKEN_MAP.get(authInfo.getGrsServiceKey());
        if (cachedTokenInfo != null && !cachedTokenInfo.isTokenExpired()) {
            Logger.info(TAG, "no need to update token");
            return cachedTokenInfo;
        }
        return getTokenFromCloud(authInfo);
    }

    private AuthTokenInfo getTokenFromCloud(AuthInfo authInfo) {
        Logger.info(TAG, "getTokenFromCloud");
        Response response = getAccessTokenSync(authInfo);
        // Parsing throws IdsException for a non-zero errorCode or an empty reply, and in that case
        // nothing is cached.
        final AuthTokenInfo tokenInfo = ResponseParser.getInstance().parseAuthTokenFromResponse(response,
                "/auth/v3/generateToken");
        CACHED_AUTH_TOKEN_MAP.put(authInfo.getGrsServiceKey(), tokenInfo);
        return tokenInfo;
    }

    private Response getAccessTokenSync(AuthInfo authInfo) {
        Logger.info(TAG, "getAccessToken return response");
        // Validates authInfo, builds the auth headers, serializes the ak and sk pair with Gson and
        // posts it to the base URL plus "/auth/v3/generateToken". An IOException from the post is
        // rethrown as IdsException IO_EXCEPTION.
        if (!authInfo.checkParaIsValid()) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "authInfo input parameter invalid");
        }
        final Map<String, String> headers = getBasicAuthHead();
        authInfo.setToAuthHead(headers);
        final AuthBody body = new AuthBody(authInfo.getAk(), authInfo.getSk());
        String url = getAccessUrl(authInfo.getGrsServiceKey());
        url += "/auth/v3/generateToken";
        Response response;
        try {
            response = Container.getCurrent().getComponent(HttpInstance.class)
                    .post(url, GsonUtil.getGson().toJson(body), headers);
        } catch (IOException exception) {
            Logger.error(TAG, "get access token IOException");
            throw new IdsException(IdsStatusCode.IO_EXCEPTION, "get access token IOException");
        }
        return response;
    }

    private Map<String, String> getBasicAccessHead() {
        final Map<String, String> headers = new HashMap<>();
        // A fresh random UUID per header map gives each request its own sessionId.
        final String sessionId = UUID.randomUUID().toString();
        Logger.info(TAG, "auth head request uuid:%s", sessionId);
        headers.put("sessionId", sessionId);
        // Starting from 1, the first call sends 2. After 32765 comes 32766 % 32766 = 0, then 1
        // again.
        sInteractionId = (short) ((sInteractionId + 1) % INTERACTION_ID_TURN);
        headers.put("interactionId", String.valueOf(sInteractionId));
        // Requests are declared multipart with the fixed boundary 'hivoice-boundary'.
        headers.put("content-type",
                "multipart/form-data; boundary=hivoice-boundary");
        return headers;
    }

    private Map<String, String> getBasicAuthHead() {
        // Token requests reuse the access headers, so they also advance the interaction counter.
        // They then add the message name and receiver.
        final Map<String, String> headers = getBasicAccessHead();
        headers.put("messageName", "generateToken");
        headers.put("receiver", "AS");
        return headers;
    }

    @Override
    public String getAccessUrl(String serviceName) throws IdsException {
        // The cache is checked with the name as passed. 'INITIATIVE_SET' is replaced afterwards by
        // one of two literal keys chosen by product type, and the GRS result is stored under the
        // replaced name.
        Logger.info(TAG, "getAccessUrl");
        if (StringUtils.isBlank(serviceName)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "serviceKey empty");
        }
        if (CACHED_GRS_URL_MAP.containsKey(serviceName)) {
            Logger.info(TAG, "url exist");
            return CACHED_GRS_URL_MAP.get(serviceName);
        }
        if (serviceName.equals("INITIATIVE_SET")) {
            serviceName = getDefaultServiceKey();
        }
        GrsManager grsManager = Container.getCurrent().getComponent(GrsManager.class);
        // GRS is queried synchronously for this service's unifiedAccessService entry in the
        // device's country. A blank result throws PARAM_INVALID and is not cached.
        String countryCode = grsManager.grsGetCountryCode();
        String grsUrl = grsManager.grsSyncQueryUrl(countryCode, "unifiedAccessService", serviceName);
        if (StringUtils.isBlank(grsUrl)) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "grsUrl is empty");
        }
        CACHED_GRS_URL_MAP.put(serviceName, grsUrl);
        return grsUrl;
    }

    private String getDefaultServiceKey() {
        return Container.getCurrent().getComponent(IProductTypeUtil.class).isHomeVision() ? "ROOTMASTERTV" : "ROOT";
    }

    @Override
    public void setAccessUrl(String suffix, String grsUrl) {
        // Puts a URL into the map getAccessUrl reads, so a later getAccessUrl with this key
        // returns it without a GRS query. Blank arguments are ignored, and the parameter named
        // suffix serves as the service-name key.
        Logger.info(TAG, "setAccessUrl");
        if (StringUtils.isBlank(suffix) || StringUtils.isBlank(grsUrl)) {
            Logger.info(TAG, "params empty");
            return;
        }
        CACHED_GRS_URL_MAP.put(suffix, grsUrl);
    }
}
