package com.huawei.ids.core.resource.utils;

import com.huawei.ids.core.data.provider.Contract;
import com.huawei.ids.core.local.provider.IUri;

/**
 * Provide Constants
 */
public class ResourceConstants {
    /**
     * JSON content type
     */
    public static final String JSON_CONTENT_TYPE = "application/json";

    /**
     * The message name of the server resource query
     */
    public static final String IDS_ACCESS_SERVER_RESOURCE_QUERY_MESSAGE_NAME =
            "resourceQuery";

    /**
     * The path for resource package download
     */
    public static final String RES_PACKAGE_DOWNLOAD_PATH = "/respackage/";

    /**
     * One of the sub-paths of the resource download path
     */
    public static final String RES_PACKAGE_DOWNLOAD_ONE_PATH = "path1/";

    /**
     * Two of the sub-paths of the resource download path
     */
    public static final String RES_PACKAGE_DOWNLOAD_ALTER_PATH = "path2/";

    /**
     * Constants of MetaData table in database
     */
    public static final class ResMetaData {
        /**
         * The name of the metadata table
         */
        public static final String TABLE_NAME = "t_entities_origin_datas";

        /**
         * The column name of the unique identifier of a piece of raw data
         */
        public static final String ORIGIN_ID = "origin_id";

        /**
         * The domian of the current original data
         */
        public static final String DOMAIN = "domain";

        /**
         * The resource ID, which is an aggregation of multiple original data units for a category of data
         */
        public static final String RES_ID = "res_id";

        /**
         * The content of the raw data
         */
        public static final String RES_VALUE = "res_value";

        /**
         * res path value
         */
        public static final String RES_PATH = "res_path";

        /**
         * res uri value
         */
        public static final String RES_URI = "res_uri";

        /**
         * encrypt mode value
         */
        public static final String ENCRYPT_MODE = "encrypt_mode";

        /**
         * The data version corresponding to the current origin data
         */
        public static final String DATA_VERSION = "data_version";
    }

    /**
     * The definition of the SupportMobileDownload table
     */
    public static final class SupportMobileDownload {
        /**
         * package name
         */
        public static final String PACKAGE_NAME = "packageName";

        /**
         * The domian of the current original data list
         */
        public static final String DOMAIN = "domain";

        /**
         * The resource ID, which is an aggregation of multiple original data units for a category of data
         */
        public static final String RES_ID = "res_id";

        /**
         * The name of the supported mobile downloadable table
         */
        public static final String TABLE_NAME = "t_entities_support_mobile_download";
    }

    /**
     * The definition of the ResPackage table
     */
    public static final class ResPackage {
        /**
         * The domian of the current original data list
         */
        public static final String DOMAIN = "domain";

        /**
         * The resource ID, which is an aggregation of multiple original data units for a category of data
         */
        public static final String RES_ID = "res_id";

        /**
         * region
         */
        public static final String DISTRICT = "district";

        /**
         * device type
         */
        public static final String DEVICE_TYPE = "deviceType";

        /**
         * product name
         */
        public static final String PRODUCT_NAME = "productName";

        /**
         * rom version
         */
        public static final String ROM_VERSION = "romVersion";

        /**
         * os version
         */
        public static final String OS_VERSION = "osVersion";

        /**
         * version
         */
        public static final String VERSION = "version";

        /**
         * support sub resource
         */
        public static final String SUPPORT_SUB_RESOURCE = "supportSubRes";

        /**
         * sub resource name
         */
        public static final String SUB_RESOURCE_NAME = "subResName";

        /**
         * sub resource version
         */
        public static final String SUB_RESOURCE_VERSION = "subResVersion";

        /**
         * The name of the table
         */
        public static final String TABLE_NAME = "t_entities_res_datas";
    }

    /**
     * Gets the URI of the specified table
     *
     * @param tableName The name of the specified table
     * @return URI of the specified table
     */
    public static IUri getContentUri(String tableName) {
        // Every table URI used by ResDatabaseUtil is built here, so all of its queries, inserts,
        // updates and deletes reach Contract with the same second argument. The table name is
        // passed through unchanged, so it must be one of the TABLE_NAME constants above, and the
        // column constants of each nested class must match the columns of the table it names.
        return Contract.getUri(tableName, "DE");
    }

    /**
     * terminal UDID constants
     */
    public static final String UDID_ANONYMOUS_REPLACE_STRING = "****";

    /**
     * top part UDID max length
     */
    public static final Integer UDID_TOP_PART = 3;

    /**
     * last part UDID most length
     */
    public static final Integer UDID_LAST_PART = 5;
}
