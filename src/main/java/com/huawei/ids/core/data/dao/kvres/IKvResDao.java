package com.huawei.ids.core.data.dao.kvres;

import com.huawei.ids.core.data.dao.IDao;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;

/**
 * KvRes common dao
 */
public interface IKvResDao extends IDao {
    /**
     * delete data by one or more preset keys
     *
     * @param mainData main data of request
     * @param entitiesMetadata metadata with entities and keys
     * @param uri uri
     * @return IdsKvResponseData
     * @throws IdsException IdsException
     */
    IdsKvResponseData delete(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uri) throws IdsException;

    /**
     * get data by one or more preset keys
     *
     * @param mainData main data of request
     * @param entitiesMetadata metadata with entities and keys
     * @param controlParamValues control params:cursor and limit
     * @param isContainBusiness flag of containing business
     * @param uri uri
     * @return IdsKvResponseData
     * @throws IdsException IdsException
     */
    IdsKvResponseData query(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, KvControls controlParamValues,
        boolean isContainBusiness, String uri) throws IdsException;

    /**
     * update data by one or more preset keys
     *
     * @param mainData main data of request
     * @param entitiesMetadata metadata with entities and keys
     * @param uri uri
     * @return IdsKvResponseData
     * @throws IdsException IdsException
     */
    IdsKvResponseData update(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uri) throws IdsException;

    /**
     * save data
     *
     * @param mainData main data of request
     * @param entitiesMetadata metadata with entities and keys
     * @param uri uri
     * @return result code:failed(-1) or captured id(long id)
     * @throws IdsException IdsException
     */
    default long insert(KvMainData mainData, KvEntitiesMetadata entitiesMetadata, String uri) throws IdsException {
        // Implementations with no local insert fall back to this. Callers then get
        // NOT_SUPPORT_OPERATION thrown rather than the -1 result described above.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support insert");
    }

    /**
     * check data of remote is equal to local
     *
     * @param curResPonseData current query remote response
     * @param mainData main data of request
     * @param entitiesMetadata metadata with entities and keys
     * @return boolean
     */
    default boolean checkIdsDataIsEqual(IdsKvResponseData curResPonseData, KvMainData mainData, KvEntitiesMetadata
            entitiesMetadata) {
        // By default remote data is never treated as equal to local data. A dao that does not
        // override this always reports a difference.
        return false;
    }
}
