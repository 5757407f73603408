package com.huawei.ids.core.data.service.dds;

import com.huawei.ids.core.data.service.IService;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;

/**
 * Dds 处理类
 */
public interface IDdsDataService extends IService {

    /**
     * 删除一组数据
     *
     * @param params 数据绑定的关键字
     * @return 返回值
     * @throws IdsException 当params参数为null时抛出该异常
     */
    Params batchDelete(Params params) throws IdsException;

    /**
     * 插入一组数据
     *
     * @param params 数据绑定的关键字
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params batchPut(Params params) throws IdsException;

    /**
     * 关闭数据库
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params close(Params params) throws IdsException;

    /**
     * 删除数据
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params delete(Params params) throws IdsException;

    /**
     * 删除数据库
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params deleteDb(Params params) throws IdsException;

    /**
     * 查询数据
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params get(Params params) throws IdsException;

    /**
     * 根据storeId从数据库中获取所有数据
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params getEntries(Params params) throws IdsException;

    /**
     * 打开数据库
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params open(Params params) throws IdsException;

    /**
     * 插入数据
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当params为null或参数不正确时抛出该异常
     */
    Params put(Params params) throws IdsException;

    /**
     * 设置同步范围
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params setSyncRange(Params params) throws IdsException;

    /**
     * 订阅
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params subscribe(Params params) throws IdsException;

    /**
     * 同步数据
     *
     * @param params 参数
     * @return 返回值
     * @throws IdsException 当参数不正确时抛出该异常
     */
    Params sync(Params params) throws IdsException;

}
