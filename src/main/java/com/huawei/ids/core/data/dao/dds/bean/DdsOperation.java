/*
 * Names twelve store operations as plain constants, with no fields or methods.
 */
package com.huawei.ids.core.data.dao.dds.bean;

public enum DdsOperation {
    OPEN,
    SET_SYNC_RANGE,
    PUT,
    BATCH_PUT,
    GET,
    GET_ENTRIES,
    DELETE,
    BATCH_DELETE,
    CLOSE,
    DELETE_DB,
    SUBSCRIBE,
    SYNC

}
