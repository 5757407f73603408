package com.huawei.ids.core.data.service.kvsync;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;

/**
 * description: IKvSync Data Handler
 */
public interface IKvSyncDataService extends IService {

    /**
     * 同步数据至同步本地和同步云端
     *
     * @param params 数据
     * @return Params
     */
    default Params sync(Params params) throws IdsException {
        // Sync and the scope and property operations are optional. An implementation that does not
        // override them fails every call with NOT_SUPPORT_OPERATION, and the message names the
        // operation.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation sync");
    }

    /**
     * set sync properties
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    default Params setProperties(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation setProperties");
    }

    /**
     * add sync scope
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    default Params addSyncScope(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation addSyncScope");
    }

    /**
     * delete sync properties
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    default Params deleteProperties(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation deleteProperties");
    }

    /**
     * delete sync scope
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    default Params deleteSyncScope(Params params) throws IdsException {
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation deleteSyncScope");
    }

    /**
     * insert data use table
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    Params insert(Params params) throws IdsException;

    /**
     * delete data use table
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    Params delete(Params params) throws IdsException;

    /**
     * update data use table
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    Params update(Params params) throws IdsException;

    /**
     * query data use table
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    Params query(Params params) throws IdsException;

    /**
     * query all data
     *
     * @param params Params
     * @throws IdsException IdsException
     * @return Params
     */
    Params queryAll(Params params) throws IdsException;

}
