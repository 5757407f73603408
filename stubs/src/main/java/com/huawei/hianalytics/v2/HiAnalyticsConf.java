/*
 * Stand-in for the HiAnalytics SDK configuration builder: it keeps the settings it is given.
 */
package com.huawei.hianalytics.v2;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HiAnalyticsConf {
    public static class Builder {
        private final Context context;
        private final Map<Integer, String> collectUrls = new HashMap<>();
        private boolean enableImei;
        private boolean enableAndroidId;
        private boolean enableUuid;
        private int autoReportThreshold;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCollectURL(int channel, String url) {
            collectUrls.put(channel, url);
            return this;
        }

        public Builder setEnableImei(boolean enable) {
            enableImei = enable;
            return this;
        }

        public Builder setEnableAndroidID(boolean enable) {
            enableAndroidId = enable;
            return this;
        }

        public Builder setEnableUUID(boolean enable) {
            enableUuid = enable;
            return this;
        }

        public Builder setAutoReportThreshold(int threshold) {
            autoReportThreshold = threshold;
            return this;
        }

        /**
         * In this stub create sets nothing up; the SDK's create applies these settings to its
         * analytics instance.
         */
        public void create() {
        }
    }
}
