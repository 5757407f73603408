/*
 * Declares the key-value contract of one Bundle in and one Bundle out for four operations, with
 * batch query and batch update answering error_datatype unless overridden.
 */
package com.huawei.ids.service.kv;

import android.os.Bundle;

import galnorix.hiaia.galnorix.hiaii.f;

public interface IKvDataService {
    Bundle insert(Bundle bundle);

    Bundle delete(Bundle bundle);

    Bundle update(Bundle bundle);

    Bundle query(Bundle bundle);

    default Bundle queryBatch(Bundle extra) {
        return f.I("error_datatype");
    }

    default Bundle updateBatch(Bundle extra) {
        return f.I("error_datatype");
    }

}
