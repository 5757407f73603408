package com.huawei.ids.core.data.service.kvres;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * description: 数据服务接口
 */
public interface IKvResDataService extends IService {
    /**
     * 删除kvres数据
     *
     * @param params IDS指定的kvres数据格式
     * @return Params
     * @throws IdsException IdsException
     */
    Params delete(Params params) throws IdsException;

    /**
     * 更新kvres数据
     *
     * @param params IDS指定的kvres数据格式
     * @throws IdsException IdsException
     * @return Params
     */
    Params update(Params params) throws IdsException;
}
