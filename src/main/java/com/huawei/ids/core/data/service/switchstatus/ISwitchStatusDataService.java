package com.huawei.ids.core.data.service.switchstatus;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * 开关状态数据服务
 *
 */
public interface ISwitchStatusDataService extends IService {
    /**
     * 删除开关状态
     *
     * @param params 开关状态删除参数
     * @return 开关状态响应参数
     */
    Params delete(Params params) throws IdsException;

    /**
     * 查询开关状态
     *
     * @param params 开关状态查询参数
     * @return 开关状态响应参数
     */
    Params query(Params params) throws IdsException;

    /**
     * 更新开关状态
     *
     * @param params 开关状态更新参数
     * @return 开关状态响应参数
     */
    Params update(Params params) throws IdsException;
}
