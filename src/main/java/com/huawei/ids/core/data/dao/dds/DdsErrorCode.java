package com.huawei.ids.core.data.dao.dds;

import com.huawei.ids.core.sdk.IdsStatusCode;

/**
 * Status codes for the dds layer, fixed at -30 and -31.
 */
public class DdsErrorCode {
    /**
     * code: init the ddsManager failed
     */
    public static final IdsStatusCode DDS_INIT_FAILED = new IdsStatusCode(-30, "init the dds manager failed");

    /**
     * code: the kvStore not open
     */
    public static final IdsStatusCode DDS_NOT_OPEN = new IdsStatusCode(-31, "the kvStore not open");
}
