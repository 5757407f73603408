/*
 * Declares a Bundle-in, Bundle-out contract for relational data access: four row operations, plus
 * querying, granting and revoking authority.
 */
package com.huawei.ids.service.rdb;

import android.os.Bundle;

public interface IRdbDataService {
    public Bundle query(Bundle extra);

    public Bundle insert(Bundle extra);

    public Bundle update(Bundle extra);

    public Bundle delete(Bundle extra);

    public Bundle queryAuthority(Bundle extra);

    public Bundle grantAuthority(Bundle extra);

    public Bundle depriveAuthority(Bundle extra);
}
