/*
 * Screens URLs with three independent checks: urlBasicValid for scheme and host, and two pattern
 * checks. Each pattern runs on the URL as given and again after percent-decoding, so an encoded
 * fragment cannot slip past.
 */
package com.huawei.ids.core.base.utils;

import android.text.TextUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Optional;
import java.util.regex.Pattern;

/**
 * Checks of the URLs that the http and download parts send requests to.
 */
public class UrlUtil {
    /**
     * Matches a quote, a comment marker, a semicolon, or a listed keyword as a whole word followed
     * by whitespace; for example "select%20a" passes raw but decodes to "select a" and is found.
     */
    private static final Pattern SQL_PATTERN = Pattern.compile(
            "('|--|/\\*|\\*/|;|\\b(select|insert|update|delete|drop|union|exec)\\b\\s)", Pattern.CASE_INSENSITIVE);

    private static final Pattern XSS_PATTERN = Pattern.compile(
            "(<|>|\"|javascript:|vbscript:|onerror\\s*=|onload\\s*=)", Pattern.CASE_INSENSITIVE);

    private UrlUtil() {
    }

    /**
     * An absolute http or https URL with a host.
     *
     * @param url url
     * @return true when it is one
     */
    public static boolean urlBasicValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            if (scheme == null || TextUtils.isEmpty(uri.getHost())) {
                return false;
            }
            // Locale.ENGLISH keeps the case folding independent of the device locale, so HTTP or
            // Https also pass.
            String lower = scheme.toLowerCase(Locale.ENGLISH);
            return "http".equals(lower) || "https".equals(lower);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * No SQL fragment in the URL, plain or percent-encoded.
     *
     * @param url url
     * @return true when none is found
     */
    public static boolean urlSqlValid(String url) {
        if (url == null) {
            return false;
        }
        return !SQL_PATTERN.matcher(url).find() && !SQL_PATTERN.matcher(decode(url)).find();
    }

    /**
     * No markup or script in the URL, plain or percent-encoded.
     *
     * @param url url
     * @return the url to use, or empty when it carries script
     */
    public static Optional<String> urlXssValid(String url) {
        if (url == null || XSS_PATTERN.matcher(url).find() || XSS_PATTERN.matcher(decode(url)).find()) {
            return Optional.empty();
        }
        return Optional.of(url);
    }

    private static String decode(String url) {
        try {
            // URLDecoder also turns + into a space. A malformed escape such as a lone % throws,
            // and the raw url is returned, which leaves only the undecoded check.
            return java.net.URLDecoder.decode(url, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return url;
        }
    }
}
