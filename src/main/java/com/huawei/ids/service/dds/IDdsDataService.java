package com.huawei.ids.service.dds;

import android.os.Bundle;

/**
 * Dds data service interface.
 *
 */
public interface IDdsDataService {
    /**
     * Batch delete data
     *
     * @param bundle bundle data
     * @return batch delete result
     */
    Bundle batchDelete(Bundle bundle);

    /**
     * batch put data to data cloud
     *
     * @param bundle bundle data
     * @return batch put result
     */
    Bundle batchPut(Bundle bundle);

    /**
     * Close db
     *
     * @param bundle bundle data
     * @return close db result
     */
    Bundle close(Bundle bundle);

    /**
     * Delete data
     *
     * @param bundle bundle data
     * @return delete data result
     */
    Bundle delete(Bundle bundle);

    /**
     * Delete db
     *
     * @param bundle bundle data
     * @return delete db result
     */
    Bundle deleteDb(Bundle bundle);

    /**
     * Get data from data cloud
     *
     * @param bundle data need get from data cloud
     * @return data get from data cloud
     */
    Bundle get(Bundle bundle);

    /**
     * Get entries from data cloud
     *
     * @param bundle bundle data
     * @return entry data
     */
    Bundle getEntries(Bundle bundle);

    /**
     * Open db
     *
     * @param bundle bundle data
     * @return open db result
     */
    Bundle open(Bundle bundle);

    /**
     * put data to data cloud.
     *
     * @param bundle bundle data
     * @return return put result
     */
    Bundle put(Bundle bundle);

    /**
     * Set sync range
     *
     * @param bundle bundle data
     * @return set sync range result
     */
    Bundle setSyncRange(Bundle bundle);

    /**
     * Subscribe data update of data cloud
     *
     * @param bundle bundle data
     * @return subscribe result
     */
    Bundle subscribe(Bundle bundle);

    /**
     * Sync data cloud
     *
     * @param bundle bundle data
     * @return sync result
     */
    Bundle sync(Bundle bundle);
}
