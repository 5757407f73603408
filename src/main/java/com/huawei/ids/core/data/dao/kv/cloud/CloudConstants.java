/*
 * Shared keys, messages, request type codes and time spans for the cloud key-value daos.
 */
package com.huawei.ids.core.data.dao.kv.cloud;

/**
 * Constants
 *
 */
public class CloudConstants {
    public static final String KEY_UPDATE = "update";
    public static final String KEY_DELETE = "delete";

    /**
     * BaseKvCloudDao passes these codes to buildRequestJson and getMessageName. The subclasses
     * compare against REQUEST_TYPE_DELETE and REQUEST_TYPE_QUERY to choose message names and to
     * decide whether a data value is required.
     */
    public static final int REQUEST_TYPE_UPDATE = 0;
    public static final int REQUEST_TYPE_DELETE = 1;
    public static final int REQUEST_TYPE_QUERY = 2;
    public static final String KEY_ENCRYPTED_CODE = "encryptedCode";
    public static final String KEY_ENCRYPTED_TYPE = "encryptedType";
    public static final String KEY_ORIGINAL_CODE = "originalCode";
    public static final String INVALID_TYPE_DESCRIPTION = "error, invalid type, please select the correct business "
        + "type";
    public static final String INVALID_URL_DESCRIPTION = "error, URL is null";
    public static final String REQUEST_INFO_DESCRIPTION = "error, request message is empty";
    /**
     * Sent together with a SUCCEED status code when update skips an upload, so callers receive it
     * as a success, not as an error code.
     */
    public static final String UPLOAD_SAME_DATA_DESCRIPTION =
        "error, During the update cycle,the data is the same as the last uploaded data";
    public static final String KEY_OPERATION_TYPE = "operation_type";
    public static final String KEY_RESULT_CODE = "retCode";
    public static final String KEY_DESCRIPTION_CODE = "description";
    public static final String CONTENT_TYPE = "json";
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_DEV_FAKE_ID = "devFakeId";
    public static final String PRIVACY_FILE_NAME = "privacyfile.dat";
    public static final String IDS_GRS_SERVICE_KEY = "ROOT";
    public static final String IDS_GRS_SERVICE_NAME = "intelligenceDataService";
    public static final int FAILED_RESULT = -1;
    public static final int SUCCEED_RESULT = 0;
    public static final int ARRAY_LIST_INIT_CAPACITY = 7;

    //default update period time 30 days
    public static final long UPDATE_PERIOD_TIME_CHINA = 2592000000L;
    //default update period time 15 days
    public static final long UPDATE_PERIOD_TIME_OVERSEA = 1296000000L;
    //one day is much less than data update period time
    public static final long TIME_A_DAY = 86400000L;
    //one month = 30 days
    public static final long TIME_A_MONTH = 86400000L * 30L;

    public static final String LAST_UPDATE_HASHCODE = "last_hashcode";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    /**
     * key of the last update flag
     */
    public static final String LAST_UPDATE_FLAG = "update_flag";
    /**
     * When this key is present in the KvControls extension JSON, BaseKvCloudDao switches to the
     * "INITIATIVE_SET" environment and registers its value as that environment's server URL.
     */
    public static final String ACCESS_URL = "access_url";

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private CloudConstants() {
    }
}
