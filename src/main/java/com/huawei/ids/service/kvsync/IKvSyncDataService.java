/*
 * Contract for key-value sync services that take and return Bundles, where sync and the two
 * property calls are optional.
 */
package com.huawei.ids.service.kvsync;

import android.os.Bundle;

import galnorix.hiaia.galnorix.hiaii.ResultUtils;

/***
 * 数据同步接口
 *
 */
public interface IKvSyncDataService {
    Bundle query(Bundle inBundle);

    Bundle queryAll(Bundle inBundle);

    Bundle update(Bundle inBundle);

    Bundle insert(Bundle inBundle);

    Bundle delete(Bundle inBundle);

    /**
     * Without an override, sync, setProperties and deleteProperties each answer with
     * ResultUtils.emptyBundle().
     */
    default Bundle sync(Bundle inBundle) {
        return ResultUtils.emptyBundle();
    }

    default Bundle setProperties(Bundle inBundle) {
        return ResultUtils.emptyBundle();
    }

    default Bundle deleteProperties(Bundle inBundle) {
        return ResultUtils.emptyBundle();
    }
}
