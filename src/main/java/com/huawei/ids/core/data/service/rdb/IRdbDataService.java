package com.huawei.ids.core.data.service.rdb;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * DataService interface
 */
public interface IRdbDataService extends IService {
    /**
     * Query Data Interface
     *
     * @param params Request Params
     * @return Response Params
     * @throws IdsException IdsException
     */
    Params query(Params params) throws IdsException;

    /**
     * Insert Data Interface
     *
     * @param params Request Params
     * @return Response Params
     * @throws IdsException IdsException
     */
    Params insert(Params params) throws IdsException;

    /**
     * Delete Data Interface
     *
     * @param params Request Params
     * @return Response Params
     * @throws IdsException IdsException
     */
    Params delete(Params params) throws IdsException;

    /**
     * Update Data Interface
     *
     * @param params Request Params
     * @return Response Params
     * @throws IdsException IdsException
     */
    Params update(Params params) throws IdsException;

    /**
     * Grant authority interface
     *
     * @param params params
     * @return response params
     * @throws IdsException exception
     */
    Params grantAuthority(Params params) throws IdsException;

    /**
     * Deprive authority interface
     *
     * @param params params
     * @return response params
     * @throws IdsException exception
     */
    Params depriveAuthority(Params params) throws IdsException;

    /**
     * Query authority interface
     *
     * @param params params
     * @return response params
     * @throws IdsException exception
     */
    Params queryAuthority(Params params) throws IdsException;
}
