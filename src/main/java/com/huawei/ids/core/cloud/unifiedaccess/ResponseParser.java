/*
 * Reads a multipart HTTP response from the okhttp client and returns the JSON text found in its
 * parts. parseResponse takes the boundary from the response content-type header and walks the
 * parts with commons-fileupload's MultipartStream. For each part, handlePart reads the headers and
 * the body; when the part's content-type contains application/json, it hands the text to
 * handleJsonData, which logs the status fields and re-serializes the object.
 * parseAuthTokenFromResponse builds on parseResponse to turn a token reply into an AuthTokenInfo.
 * The single shared instance keeps no mutable state.
 */
package com.huawei.ids.core.cloud.unifiedaccess;

import com.huawei.ids.core.base.utils.IoUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;

public class ResponseParser {
    private static final String TAG = "ResponseParser";

    private static final String JSON = "application/json";

    private static final String CONTENT_TYPE = "content-type";

    private static final String BOUNDARY_NAME = "boundary";

    /**
     * Buffer size handed to MultipartStream: 160 * 1024 = 163840 bytes.
     */
    private static final int BUFFER_SIZE = 160 * 1024;

    private static final String ACCESS_RETCODE = "retCode";

    private static final String ACCESS_DESCRIPTION = "description";

    /**
     * Substring looked for in the path label passed to handleJsonData. "/hiai/v3/ids" contains it,
     * but "/auth/v3/generateToken" does not.
     */
    private static final String URL_COMPONENT_IDS = "ids";

    private static final String ERROR_CODE_NAME = "errorCode";

    private static final String ERROR_MESSAGE_NAME = "errorMsg";

    private static final int SECONDS_TO_MILLISECONDS = 1000;

    /**
     * The only errorCode a token reply may carry to be accepted.
     */
    private static final int AS_TOKEN_SUCCEED = 0;

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization guarantees that happens once.
     */
    private static final class InstanceHolder {
        private static final ResponseParser INSTANCE = new ResponseParser();
    }

    public static ResponseParser getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Parses the token reply through parseResponse and rejects any errorCode other than 0 with
     * PARAM_INVALID. It then turns the relative expireTime, in seconds, into an absolute expiry in
     * epoch milliseconds.
     */
    AuthTokenInfo parseAuthTokenFromResponse(Response response, String url) throws IdsException {
        Logger.info(TAG, "parseAuthTokenFromResponse");
        String jsonResult = parseResponse(response, url);
        JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(jsonResult);

        int code = jsonObject.getIntValue("errorCode");
        if (code != AS_TOKEN_SUCCEED) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "token response code failed:%d", code);
        } else {
            Logger.info(TAG, "get token succeed");
        }

        final AuthTokenInfo tokenInfo = new AuthTokenInfo();
        final int expireTime = jsonObject.getIntValue("expireTime");
        // Casting to long before multiplying keeps large second counts from overflowing int. For
        // example, expireTime 3600 gives now + 3,600,000 ms.
        final long expiredTime = (long) expireTime * SECONDS_TO_MILLISECONDS + System.currentTimeMillis();
        tokenInfo.setExpiredTime(expiredTime);
        tokenInfo.setToken(jsonObject.getString("accessToken"));
        return tokenInfo;
    }

    /**
     * Throws ACCESS_SERVER_ERROR when there is no response or body, or when the parts yield no
     * non-blank text. Parse and I/O errors inside the loop are logged and swallowed, so they
     * surface only as that empty-result error.
     */
    public String parseResponse(Response response, String url) throws IdsException {
        if (response == null || response.body() == null) {
            Logger.error(TAG, "response is null");
            throw new IdsException(IdsStatusCode.ACCESS_SERVER_ERROR, "response is null");
        }

        // getBoundary returns an empty string when content-type is missing or has no boundary
        // parameter.
        final String boundary = getBoundary(response);
        final MultipartStream multipartStream = new MultipartStream(response.body().byteStream(),
                boundary.getBytes(StandardCharsets.UTF_8), BUFFER_SIZE, null);

        // Each part overwrites this, so the value from the last part read wins. That includes the
        // empty string returned for a part that is not JSON.
        String response1 = "";
        try {
            // skipPreamble moves past any text before the first boundary and reports whether a
            // part follows. readBoundary then reports whether another part comes after the current
            // one.
            boolean hasNextPart = multipartStream.skipPreamble();
            while (hasNextPart) {
                response1 = handlePart(multipartStream, url);
                hasNextPart = multipartStream.readBoundary();
            }
        } catch (StreamResetException | JSONException exception1) {
            Logger.error(TAG, "streamResetException or json exception");
        } catch (IOException exception2) {
            Logger.error(TAG, "IOException");
        } finally {
            // The response is closed in every case, whether all parts were consumed or an
            // exception stopped the loop.
            IoUtil.closeStream(response);
        }
        if (StringUtils.isBlank(response1)) {
            Logger.error(TAG, "parse response is empty");
            throw new IdsException(IdsStatusCode.ACCESS_SERVER_ERROR, "parse response is empty");
        }
        return response1;
    }

    private String getBoundary(Response response) {
        final String contentType = response.header(CONTENT_TYPE);
        return getHeaderParameter(contentType, BOUNDARY_NAME);
    }

    /**
     * Splits the header on ';' and takes the first trimmed segment that starts with paramName. For
     * 'multipart/form-data; boundary="abc"', the segment 'boundary="abc"' yields 'abc': the name
     * and '=' are skipped, then one leading and one trailing quote are stripped. A null header or
     * name, or no match, returns an empty string.
     */
    private String getHeaderParameter(String header, String paramName) {
        String valueClean = null;
        if (null != header && null != paramName) {
            String[] arr = header.split(";");
            for (String str : arr) {
                String str1 = str.trim();
                if (str1.startsWith(paramName)) {
                    valueClean = str1.substring(paramName.length() + 1).replaceAll("(^\")|(\"$)", "").trim();
                    break;
                }
            }
        }
        return valueClean != null ? valueClean : "";
    }

    /**
     * Returns the JSON text for a JSON part and an empty string otherwise. A part whose headers
     * map is empty also gives an empty string. A read error on the body is logged and leaves an
     * empty byte array in place.
     */
    private String handlePart(MultipartStream multipartStream, String url) throws IOException, JSONException {
        Map<String, String> headers = getPartHeaders(multipartStream, url);
        if (headers.isEmpty()) {
            Logger.warn(TAG, "headers is null or empty");
            return "";
        }

        byte[] data = new byte[0];
        try {
            data = getPartBytes(multipartStream);
        } catch (IOException ioe) {
            Logger.error(TAG, "handlePart io error");
        }
        if (isPartJson(headers)) {
            return handleJsonData(new String(data, StandardCharsets.UTF_8), url);
        } else {
            return "";
        }
    }

    /**
     * Reads the header block of the current part. Each 'Name: value' line is split at its first
     * colon, so values that contain colons stay whole. The trimmed value is stored under the
     * lower-cased name; lines without a colon are ignored, and a repeated name keeps its last
     * value.
     */
    private Map<String, String> getPartHeaders(MultipartStream multipartStream, String url) throws IOException {
        final String headerPart = multipartStream.readHeaders();
        final LineIterator lineIterator = new LineIterator(new StringReader(headerPart));
        final Map<String, String> allHeaders = new HashMap<>(1);
        try {
            while (lineIterator.hasNext()) {
                String line = lineIterator.next();
                line = line.trim();
                if (!isBlank(line) && line.contains(":")) {
                    final int pos = line.indexOf(":");
                    String headerName = line.substring(0, pos).trim();
                    String headerValue = line.substring(pos + 1).trim();
                    // Lower-casing with Locale.ENGLISH keeps names independent of the device
                    // locale and matches the lookup in getMultipartHeaderValue.
                    allHeaders.put(headerName.toLowerCase(Locale.ENGLISH), headerValue);
                }
            }
        } finally {
            lineIterator.close();
        }
        return allHeaders;
    }

    /**
     * True for null, empty, or all-whitespace text, as judged by Character.isWhitespace.
     */
    private boolean isBlank(final CharSequence charSequence) {
        final int strLen = length(charSequence);
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(charSequence.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private int length(final CharSequence cs) {
        return cs == null ? 0 : cs.length();
    }

    /**
     * readBodyData copies the current part's body, up to the next boundary, into the in-memory
     * stream.
     */
    private byte[] getPartBytes(MultipartStream multipartStream) throws IOException {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        multipartStream.readBodyData(outputStream);
        return outputStream.toByteArray();
    }

    /**
     * A part counts as JSON when its content-type contains application/json anywhere, so
     * 'application/json; charset=UTF-8' matches. A part without a content-type yields null here
     * and therefore false.
     */
    private boolean isPartJson(Map<String, String> headersMap) {
        String headName = getMultipartHeaderValue(headersMap, CONTENT_TYPE);
        return contains(headName, JSON);
    }

    private boolean contains(final CharSequence str, final CharSequence searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        return indexOf(str, searchStr, 0) >= 0;
    }

    /**
     * Returns -1 when either argument is null; otherwise it defers to String.indexOf from start.
     */
    private int indexOf(final CharSequence cs, final CharSequence searchChar, final int start) {
        if (cs == null || searchChar == null) {
            return -1;
        }
        return cs.toString().indexOf(searchChar.toString(), start);
    }

    private String getMultipartHeaderValue(Map<String, String> headersMap, final String headerNameArg) {
        String value = headersMap.get(headerNameArg.toLowerCase(Locale.ENGLISH));
        return value;
    }

    /**
     * Parses the part text and returns it re-serialized from the parsed object; non-zero status
     * codes are only logged, never thrown. The path label decides which fields are read. An 'ids'
     * path whose text lacks the errorCode name reads retCode and description; every other case
     * reads errorCode and errorMsg.
     */
    private String handleJsonData(String jsonStr, String url) throws JSONException {
        final JSONObject jsonObj = com.alibaba.fastjson.JSON.parseObject(jsonStr);
        if (jsonObj == null) {
            Logger.error(TAG, "jsonObject parse error");
            return "";
        }

        if (url.contains(URL_COMPONENT_IDS) && !jsonStr.contains(ERROR_CODE_NAME)) {
            // fastjson's getIntValue yields 0 when the field is absent, so a reply without retCode
            // is logged as 0 and raises no error log.
            int errorCode = jsonObj.getIntValue(ACCESS_RETCODE);
            Logger.debug(TAG, "retCode:%d", errorCode);
            Logger.debug(TAG, "description:%s", jsonObj.getString(ACCESS_DESCRIPTION));
            if (errorCode != 0) {
                Logger.error(TAG, "json result error");
            }
            return jsonObj.toString();
        }

        int errorCode = jsonObj.getIntValue(ERROR_CODE_NAME);
        Logger.info(TAG, "errorCode:%d", errorCode);
        Logger.info(TAG, "errorMsg:%s", jsonObj.getString(ERROR_MESSAGE_NAME));
        if (errorCode != 0) {
            Logger.error(TAG, "json result error");
        }
        return jsonObj.toString();
    }
}
