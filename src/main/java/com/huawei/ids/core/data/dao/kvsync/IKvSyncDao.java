package com.huawei.ids.core.data.dao.kvsync;

import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;

/**
 * Operations on KV configuration tables. Each method takes the caller as its own argument, apart
 * from the caller field inside KvData. queryAll returns only the permitted caller's rows,
 * queryAllWithoutCheckPermission skips that check, and queryWholeTable is addressed by table name
 * alone.
 */
public interface IKvSyncDao extends IDao {
    /**
     * 插入配置数据
     *
     * @param kvData KV配置参数
     * @param caller 调用者
     * @return 插入配置结果
     * @throws IdsException 自定义异常
     */
    CommonResponseData insert(KvData kvData, String caller) throws IdsException;

    /**
     * 更新配置数据
     *
     * @param kvData KV配置参数
     * @param caller 调用者
     * @return 更新配置结果
     * @throws IdsException 自定义异常
     */
    CommonResponseData update(KvData kvData, String caller) throws IdsException;


    /**
     * 删除KV配置
     *
     * @param kvData KV配置参数信息
     * @param caller 调用者
     * @return 删除KV配置结果
     * @throws IdsException 自定义异常
     */
    CommonResponseData delete(KvData kvData, String caller) throws IdsException;

    /**
     * 查询KV配置
     *
     * @param kvData KV配置参数信息
     * @param caller 调用者
     * @return KV配置查询结果
     * @throws IdsException 自定义异常
     */
    CommonResponseData query(KvData kvData, String caller) throws IdsException;

    /**
     * 查询数据库整表
     *
     * @param tableName 表名
     * @param caller 调用者
     * @return 查询结果
     */
    CommonResponseData queryWholeTable(String tableName, String caller) throws IdsException;

    /**
     * 查询数据库整表信息并检查调用者的权限
     *
     * @param kvData 配置信息
     * @param caller 调用者
     * @return 当前调用者的数据行封装结果数据
     */
    CommonResponseData queryAll(KvData kvData, String caller) throws IdsException;

    /**
     * 查询数据库多行中的所有的数据，并且不检查调用者的权限
     *
     * @param kvData 配置信息
     * @param caller 调用者
     * @return 数据库中的所有数据
     */
    CommonResponseData queryAllWithoutCheckPermission(KvData kvData, String caller) throws IdsException;

    /**
     * 按键前缀删除KV配置
     *
     * @param kvData KV配置参数信息
     * @param caller 调用者
     * @return 删除KV配置结果
     * @throws IdsException 自定义异常
     */
    CommonResponseData deleteKeyPrefix(KvData kvData, String caller) throws IdsException;
}
