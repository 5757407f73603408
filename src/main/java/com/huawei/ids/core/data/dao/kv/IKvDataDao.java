package com.huawei.ids.core.data.dao.kv;

import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.core.local.common.CoreCallback;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;

/**
 * IK-V类型数据库操作
 *
 */
public interface IKvDataDao extends IDao {
    /**
     * 更新
     *
     * @param meta 待更新行元数据
     * @param mainData 待更新行主数据
     * @param ctrl 更新控制
     * @param cb 回调函数
     * @param token token
     * @return 更新结果
     * @throws IdsException 异常
     */
    IdsKvResponseData update(KvEntitiesMetadata meta, KvMainData mainData, KvControls ctrl, CoreCallback cb,
            String token)
            throws IdsException;

    /**
     * 删除
     *
     * @param meta 待删除行元数据
     * @param mainData 待删除行主数据
     * @param ctrl 删除控制
     * @param cb 回调函数
     * @param token token
     * @return 删除结果
     * @throws IdsException 异常
     */
    IdsKvResponseData delete(KvEntitiesMetadata meta, KvMainData mainData, KvControls ctrl, CoreCallback cb,
            String token)
            throws IdsException;

    /**
     * 查询
     *
     * @param meta 待查询行元数据
     * @param mainData 待查询行主数据
     * @param ctrl 查询控制
     * @param cb 回调函数
     * @param token token
     * @return 返回结果
     * @throws IdsException 异常
     */
    IdsKvResponseData query(KvEntitiesMetadata meta, KvMainData mainData, KvControls ctrl, CoreCallback cb,
            String token)
            throws IdsException;

    /**
     * 查询所有数据
     *
     * @return 所有数据
     */
    default IdsKvResponseData queryAll() {
        // The default returns an empty response rather than null. DAOs that can list their rows
        // override it.
        return new IdsKvResponseData();
    }

    /**
     * 判断需要插入的数据是否已存在数据库中
     *
     * @param responseData 查询结果
     * @param meta 要插入的元数据
     * @param mainData 要插入的主数据
     * @return 判断结果，false：数据不存在；true：数据已存在
     */
    default boolean checkIdsDataIsEqual(IdsKvResponseData responseData, KvEntitiesMetadata meta, KvMainData mainData) {
        // By default this always returns false, which reports the data as not yet stored.
        // Implementations must override it to detect an existing equal row.
        return false;
    }

    /**
     * 插入
     *
     * @param meta 待插入行元数据
     * @param mainData 待插入行主数据
     * @param ctrl 插入控制
     * @param cb 回调函数
     * @param token token
     * @return 返回插入行号
     * @throws IdsException 异常
     */
    default long insert(KvEntitiesMetadata meta, KvMainData mainData, KvControls ctrl, CoreCallback cb, String token)
            throws IdsException {
        // Insert is opt-in. A DAO that does not override this always fails with
        // NOT_SUPPORT_OPERATION instead of quietly storing nothing.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support insert");
    }

}
