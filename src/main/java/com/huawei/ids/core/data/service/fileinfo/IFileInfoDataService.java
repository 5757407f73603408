package com.huawei.ids.core.data.service.fileinfo;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * 索引服务接口
 *
 */
public interface IFileInfoDataService extends IService {

    /**
     * 删除索引数据
     *
     * @param params 索引数据绑定的删除关键字
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params delete(Params params) throws IdsException;

    /**
     * 查询索引数据
     *
     * @param params 索引数据绑定的查询关键字
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params search(Params params) throws IdsException;

    /**
     * 更新索引数据
     *
     * @param params 插入索引数据
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params update(Params params) throws IdsException;

}
