/*
 * Sends GET and POST requests through one OkHttpClient kept in a static volatile field, so every
 * instance of this component shares the same client. createOkHttpClient builds that client from
 * the JVM's default trust manager, a TLSv1.2 context wrapped in the project's socket factory, the
 * three static timeouts and a NetworkMeterEventListener; if TLS setup fails it returns a plain
 * default client instead. Run doInit or getOkHttpClient before getResponse or either post method,
 * because those read the field without creating it. setTimeoutList changes the static timeouts and
 * builds a new shared client.
 */
package com.huawei.ids.core.cloud.http;

import com.huawei.ids.core.base.utils.UrlUtil;
import com.huawei.ids.core.cloud.http.cetificate.HuaweiOpenSslSocketFactory;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.AbstractInitializableComponent;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 用于向指定URL的发送GET和POST请求．
 */
public class HttpInstance extends AbstractInitializableComponent {
    /**
     * 构建过程中临时使用的变量
     */
    private static final String MULTIPART_HEADER = "form-data; name=\"";
    /**
     * Closing quote for the part name; MULTIPART_HEADER + JSON_NAME + this gives the
     * Content-Disposition value form-data; name="json".
     */
    private static final String MULTIPART_HEADER_MESSAGE = "\"";
    private static final String JSON_NAME = "json";
    private static final String BOUNDARY = "hivoice-boundary";
    private static final String CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * Post Json type
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 华为证书需指定协议支持的协议版本作为参数
     */
    private static final String PROTOCOL_NAME = "TLSv1.2";
    /**
     * createOkHttpClient accepts the default trust managers only when there is exactly this many
     * and the first one is an X509TrustManager.
     */
    private static final int TRUST_MANAGERS_LENGTH = 1;

    /**
     * shared http client
     */
    private static volatile OkHttpClient sOkHttpClient;

    /**
     * timeoutList 的长度，list 为 connect + read + write 的超时时间 (毫秒)
     */
    private static final int TIME_OUT_LIST_SIZE = 3;
    /**
     * default ConnectionTimeOut
     */
    private static long sConnectionTimeOut = 500;

    /**
     * default ReadTimeOut
     */
    private static long sReadTimeOut = 2000;

    /**
     * default WriteTimeOut
     */
    private static long sWriteTimeOut = 2000;

    private static final String TAG = "HttpInstance";

    /**
     * Builds the shared client only when none exists yet; a client already made by getOkHttpClient
     * or setTimeoutList is kept.
     */
    @Override
    protected void doInit() {
        if (sOkHttpClient == null) {
            sOkHttpClient = createOkHttpClient();
        }
    }

    @Override
    public Object[] keysOfDependentComponentsOnInit() {
        return new Object[0];
    }

    /**
     * create a OKHttpClient
     *
     * @return a new OkHttpClient
     */
    private OkHttpClient createOkHttpClient() {
        // If any of the three caught exceptions occurs, or the trust manager array is unexpected,
        // the result is a default OkHttpClient. That client has no custom socket factory, none of
        // the configured timeouts, no retry setting and no event listener.
        try {
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the JVM's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != TRUST_MANAGERS_LENGTH || !(trustManagers[0] instanceof X509TrustManager)) {
                Logger.error(TAG, "Unexpected default trust managers:%s", Arrays.toString(trustManagers));
                return new OkHttpClient.Builder().build();
            }

            X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
            SSLContext sslContext = SSLContext.getInstance(PROTOCOL_NAME);
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            // The same trust manager goes to OkHttp together with the socket factory, as the
            // sslSocketFactory(factory, trustManager) overload requires.
            HuaweiOpenSslSocketFactory sslSocketFactory = new HuaweiOpenSslSocketFactory(sslContext);

            OkHttpClient.Builder builder = new OkHttpClient.Builder().
                    sslSocketFactory(sslSocketFactory, trustManager);

            // The timeouts are read from the static fields at build time, so a change to those
            // fields has no effect until a new client is built, as setTimeoutList does.
            OkHttpClient okHttpClient =
                    builder.connectTimeout(sConnectionTimeOut, TimeUnit.MILLISECONDS)
                            .readTimeout(sReadTimeOut, TimeUnit.MILLISECONDS)
                            .writeTimeout(sWriteTimeOut, TimeUnit.MILLISECONDS)
                            .retryOnConnectionFailure(true)
                            .eventListener(new NetworkMeterEventListener())
                            .build();
            return okHttpClient;
        } catch (NoSuchAlgorithmException e) {
            Logger.error(TAG, "NoSuchAlgorithmException");
        } catch (KeyStoreException e) {
            Logger.error(TAG, "KeyStoreException");
        } catch (KeyManagementException e) {
            Logger.error(TAG, "KeyManagementException");
        }
        return new OkHttpClient.Builder().build();
    }

    /**
     * 获取 OkHttpClient
     * getter
     *
     * @return OkHttpClient info
     */
    public OkHttpClient getOkHttpClient() {
        // Double-checked locking: because the field is volatile, the unsynchronized first read
        // sees a fully built client, and the second check inside the lock stops two threads from
        // both building one.
        if (sOkHttpClient == null) {
            synchronized (HttpInstance.class) {
                if (sOkHttpClient == null) {
                    sOkHttpClient = createOkHttpClient();
                }
                return sOkHttpClient;
            }
        }
        return sOkHttpClient;
    }

    /**
     * 向指定的URL通过get方法，请求相应
     *
     * @param url    the URI of file
     * @param header Request headers
     * @return An Object represents https response
     */
    public Response getResponse(String url, Map<String, String> header) throws IOException, IdsException {
        // A client must already exist. A null client, or a URL that fails the basic, SQL or XSS
        // check (an empty Optional from urlXssValid), ends in PARAM_INVALID.
        if (sOkHttpClient == null || !UrlUtil.urlBasicValid(url) || !UrlUtil.urlSqlValid(url)
                || !UrlUtil.urlXssValid(url).isPresent()) {
            Logger.error(TAG, "get response fail");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "response param invalid");
        }

        Request.Builder builder = new Request.Builder();
        if (header != null && !header.isEmpty()) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        // The request goes to the string that urlXssValid returns, not to the raw argument.
        Request request = builder.url(UrlUtil.urlXssValid(url).get()).build();

        // Runs synchronously on the caller's thread. The returned Response holds the connection
        // open, and the caller must close it.
        Response response = sOkHttpClient.newCall(request).execute();
        Logger.debug(TAG, "get response success");
        return response;
    }

    /**
     * get okhttp cur timeoutmillis configuration
     *
     * @return a list of timeout configuration
     */
    public List<Integer> getTimeoutList() {
        if (sOkHttpClient == null) {
            Logger.warn(TAG, "OkHttpClient is null");
            return Collections.emptyList();
        }
        // Reads the live client rather than the static fields, so after a fallback build it
        // reports OkHttp's defaults. The order is connect, read, write, the same order
        // setTimeoutList expects.
        return Arrays.asList(sOkHttpClient.connectTimeoutMillis(),
                sOkHttpClient.readTimeoutMillis(),
                sOkHttpClient.writeTimeoutMillis());
    }

    /**
     * @param url       Destination address of Post request
     * @param content   Main body of Post request
     * @param headerMap Header of Post request
     * @return a response data of post
     */
    public Response post(String url, String content, Map<String, String> headerMap) throws IOException, IdsException {
        // Validation runs before the body is built; the content is sent as an application/json
        // body with UTF-8 charset.
        checkUrl(url);
        checkPostContent(content, headerMap);
        RequestBody requestBody = RequestBody.create(JSON, content);
        return post(url, requestBody, headerMap);
    }

    /**
     * @param url       Destination address of Post request
     * @param content   Main body of Post request
     * @param headerMap Header of Post request
     * @return a response data such as mutibody content
     */
    public Response postMultiBody(String url, String content, Map<String, String> headerMap)
            throws IOException, IdsException {
        checkUrl(url);
        checkPostContent(content, headerMap);
        RequestBody requestBody = RequestBody.create(JSON, content);
        // The JSON body becomes the only part of a multipart/form-data body, with
        // Content-Disposition form-data; name="json".
        MultipartBody.Builder builder = new MultipartBody.Builder(BOUNDARY).setType(MultipartBody.FORM);
        builder.addPart(Headers.of(CONTENT_DISPOSITION, MULTIPART_HEADER + JSON_NAME
                + MULTIPART_HEADER_MESSAGE), requestBody);
        return post(url, builder.build(), headerMap);
    }

    /**
     * set timelist configuration
     *
     * @param timeOutList timeoutlist
     */
    public void setTimeoutList(List<Integer> timeOutList) {
        // Needs exactly three positive, non-null millisecond values in connect, read, write order;
        // for example, [500, 2000, 2000] restores the defaults. Any other list is only logged, and
        // nothing changes.
        if (timeOutList == null || timeOutList.size() != TIME_OUT_LIST_SIZE || timeOutList.stream()
                .anyMatch(p -> p == null || p <= 0)) {
            Logger.error(TAG, "setTimeoutList param invalid");
            return;
        }

        sConnectionTimeOut = timeOutList.get(0).longValue();
        sReadTimeOut = timeOutList.get(1).longValue();
        sWriteTimeOut = timeOutList.get(2).longValue();
        // Replaces the shared field with a new client so the new timeouts take effect.
        sOkHttpClient = createOkHttpClient();
    }

    private void checkPostContent(String content, Map<String, String> headerMap) throws IdsException {
        // Both post paths need non-blank content and at least one header. A null or empty map is
        // rejected here, and the private post relies on that when it iterates the map.
        if (StringUtils.isBlank(content) || headerMap == null || headerMap.isEmpty()) {
            Logger.error(TAG, "post content invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "post content invalid");
        }
    }

    private void checkUrl(String url) throws IdsException {
        // Only the basic and SQL checks run here; the URL string is passed to the request
        // unchanged.
        if (!UrlUtil.urlBasicValid(url) || !UrlUtil.urlSqlValid(url)) {
            Logger.error(TAG, "url invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "url invalid");
        }
    }

    /**
     * Headers that OkHttp rejects with IllegalArgumentException are logged and dropped, and the
     * request is still sent with the remaining headers.
     */
    private Response post(String url, RequestBody requestBody, Map<String, String> headerMap) throws IOException {
        Request.Builder builder = new Request.Builder()
                .url(url);
        for (Map.Entry<String, String> entry : headerMap.entrySet()) {
            try {
                builder.addHeader(entry.getKey(), entry.getValue());
            } catch (IllegalArgumentException e) {
                Logger.error(TAG, "post IllegalArgumentException occurs");
            }
        }
        Request request = builder.post(requestBody)
                .build();
        Response response = sOkHttpClient.newCall(request).execute();
        Logger.debug(TAG, "POST complete, return value");
        return response;
    }
}
