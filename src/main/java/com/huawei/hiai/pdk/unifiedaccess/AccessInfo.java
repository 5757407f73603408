/*
 * Collects named string values for one access call in a map and can be built only through Builder,
 * since the constructor is private. Each Builder setter stores its value under a fixed key, build
 * copies the map into an AccessInfo, and get reads a value back by that key. toHeaders turns the
 * values into a header map without the url, grsServiceKey, ak and sk entries.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import java.util.HashMap;
import java.util.Map;

/**
 * What one unified-access call carries: the suffix url, the routing names and the caller's identity.
 */
public class AccessInfo {
    private final Map<String, String> values;

    private AccessInfo(Map<String, String> values) {
        this.values = values;
    }

    public String get(String name) {
        return values.get(name);
    }

    Map<String, String> toHeaders() {
        // Works on a copy, so removing the four keys leaves values untouched and later get calls
        // still find them. For example, values holding url, sender and token give headers with
        // only sender and token.
        Map<String, String> headers = new HashMap<>(values);
        headers.remove("url");
        headers.remove("grsServiceKey");
        headers.remove("ak");
        headers.remove("sk");
        return headers;
    }

    public static class Builder {
        private final Map<String, String> values = new HashMap<>();

        private Builder put(String name, String value) {
            // A null value is skipped rather than stored, so calling a setter with null keeps any
            // earlier value for that key; a later non-null call overwrites it.
            if (value != null) {
                values.put(name, value);
            }
            return this;
        }

        public Builder setUrl(String url) {
            return put("url", url);
        }

        public Builder setSender(String sender) {
            return put("sender", sender);
        }

        public Builder setReceiver(String receiver) {
            return put("receiver", receiver);
        }

        public Builder setMessageName(String messageName) {
            return put("messageName", messageName);
        }

        public Builder setGrsServiceKey(String grsServiceKey) {
            return put("grsServiceKey", grsServiceKey);
        }

        public Builder setDeviceCategory(String deviceCategory) {
            return put("deviceCategory", deviceCategory);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setAk(String ak) {
            return put("ak", ak);
        }

        public Builder setSk(String sk) {
            return put("sk", sk);
        }

        public Builder setLocate(String locate) {
            return put("locate", locate);
        }

        public Builder setAppVersion(String appVersion) {
            return put("appVersion", appVersion);
        }

        public Builder setAppName(String appName) {
            return put("appName", appName);
        }

        public Builder setToken(String token) {
            // The Bearer prefix is added here, so get("token") and the token header both return
            // the prefixed text, not the raw token.
            return put("token", "Bearer " + token);
        }

        public AccessInfo build() {
            // Copies the map so setters called on this Builder after build do not change
            // AccessInfo objects already built; one Builder can therefore build several.
            return new AccessInfo(new HashMap<>(values));
        }
    }
}
