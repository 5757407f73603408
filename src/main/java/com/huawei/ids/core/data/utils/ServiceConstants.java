package com.huawei.ids.core.data.utils;

/**
 * service related constants
 *
 */
public class ServiceConstants {
    /**
     * ids adapter service
     */
    public static final String SERVICE_NAME = "com.huawei.ids.adapter.car.CarAdapterService";
    /**
     * ids adapter service hiai package name
     */
    public static final String HIAI_PACKAGE_NAME = "com.huawei.hiai";
    /**
     * ids file provider
     */
    public static final String IDS_FILE_PROVIDER = "idsFileprovider";
    /**
     * ids car file provider
     */
    public static final String IDS_CAR_FILE_PROVIDER = "idsCarFileprovider";
    /**
     * ids dds init intent
     */
    public static final String INTENT_DDS_INIT = "com.huawei.ids.car.intent.initDds";
    /**
     * ids auth info intent
     */
    public static final String INTENT_AUTH_INFO = "com.huawei.ids.car.intent.authInfo";
    /**
     * ids copy res intent
     */
    public static final String INTENT_COPY_RES = "com.huawei.ids.car.intent.copyRes";
    /**
     * ids hwid intent
     */
    public static final String INTENT_HWID = "com.huawei.ids.car.intent.hwid";
}
