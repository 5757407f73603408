package com.huawei.ids.core.data.service.orm;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * Orm service
 */
public interface IOrmDataService extends IService {
    /**
     * Insert data to database
     *
     * @param params insert params
     * @return insert response
     * @throws IdsException exception
     */
    Params insert(Params params) throws IdsException;

    /**
     * Query database
     *
     * @param params query params
     * @return query list data
     * @throws IdsException exception
     */
    Params queryList(Params params) throws IdsException;

    /**
     * Delete data in database
     *
     * @param params delete params
     * @return delete result params
     * @throws IdsException exception
     */
    Params delete(Params params) throws IdsException;

    /**
     * Update data in database
     *
     * @param params update params
     * @return update result
     * @throws IdsException exception
     */
    Params update(Params params) throws IdsException;

    /**
     * Query table count
     *
     * @param params query params
     * @return query count
     * @throws IdsException exception
     */
    Params queryCount(Params params) throws IdsException;
}
