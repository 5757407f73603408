package com.huawei.hianalytics;

public final class R {

    private R() {
        // This method is empty on purpose
    }

    /**
     * Defines the "array" resource ID.
     */
    public static final class array {
        /**
         * Array resource ID of the network service module.
         */
        public static final int huawei_module_network_services = 0x7f030000;

        private array() {
            // This method is empty on purpose
        }
    }

    /**
     * Defines the "color" resource ID.
     */
    public static final class color {
        /**
         * Resource ID of the level 1 gray color.
         */
        public static final int emui_color_gray_1 = 0x7f0600cb;

        /**
         * Resource ID of the level 10 gray color.
         */
        public static final int emui_color_gray_10 = 0x7f0600cc;

        /**
         * Resource ID of the level 7 gray color.
         */
        public static final int emui_color_gray_7 = 0x7f0600d2;

        private color() {
            // This method is empty on purpose
        }
    }

    /**
     * Defines the "id" resource ID.
     */
    public static final class id {

        /**
         * Resource ID of the enable service text
         */
        public static final int enable_service_text = 0x7f0a004c;

        private id() {
            // This method is empty on purpose
        }
    }

    /**
     * Defines the "layout" resource ID.
     */
    public static final class layout {
        /**
         * Resource ID of the enable/disable service activity layout
         */
        public static final int activity_endisable_service = 0x7f0d0000;

        private layout() {
            // This method is empty on purpose
        }
    }

    /**
     * Defines the "string" resource ID.
     */
    public static final class string {
        private string() {
            // This method is empty on purpose
        }

        public static final int hms_apk_not_installed_hints = 0x7f1000cc;
        public static final int hms_bindfaildlg_message = 0x7f1000cd;
        public static final int hms_bindfaildlg_title = 0x7f1000ce;
        public static final int hms_confirm = 0x7f1000cf;
        public static final int hms_is_spoof = 0x7f1000d0;
        public static final int hms_spoof_hints = 0x7f1000d2;

        public static final int networkkit_dnkeeper_domain = 0x7f1000ef;

        public static final int networkkit_httpdns_domain = 0x7f1000f0;

        public static final int spec_ip_0 = 0x7f100110;

        public static final int spec_ip_1 = 0x7f100111;

        public static final int spec_ip_2 = 0x7f100112;
    }

    /**
     * Defines the "style" resource ID.
     */
    public static final class style {
        private style() {
            // This method is empty on purpose
        }

        /**
         * Translucent style resource ID.
         */
        public static final int Base_Translucent = 0x7f110001;
    }

}
