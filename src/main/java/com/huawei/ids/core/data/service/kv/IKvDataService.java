package com.huawei.ids.core.data.service.kv;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;

/**
 * Kv数据Service
 *
 */
public interface IKvDataService extends IService {
    /**
     * 查询数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params query(Params params) throws IdsException;

    /**
     * 批量查询数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params queryBatch(Params params) throws IdsException;

    /**
     * 获取所有数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    default Params queryAll(Params params) throws IdsException {
        // Optional operation. Implementations that do not override it reject every call with
        // NOT_SUPPORT_OPERATION, while the other methods must be implemented.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION);
    }

    /**
     * 插入数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params insert(Params params) throws IdsException;

    /**
     * 更新数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params update(Params params) throws IdsException;

    /**
     * 批量更新数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params updateBatch(Params params) throws IdsException;

    /**
     * 删除数据
     *
     * @param params 查询数据 Form参数
     * @return 返回数据参数
     * @throws IdsException 信法层业务异常
     */
    Params delete(Params params) throws IdsException;
}
