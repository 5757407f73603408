/*
 * Serves key-value requests from the cache DAO: query, batch query, update and delete are handled,
 * while insert and batch update throw NOT_SUPPORT_OPERATION. Each single request is unpacked from
 * Params as a KvRequestData and must have main data with a data type. It is then routed to the
 * cache DAO chosen by that type, and the resulting IdsKvResponseData is turned back into Params. A
 * batch query unpacks a list of requests, queries each in order, and returns all results in one
 * Bundle under a fixed key.
 */
package com.huawei.ids.core.data.service.kv;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.ids.core.data.dao.kv.IKvDataDao;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.GenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.AndroidParams;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.sdk.kv.IdsKvResponseData;
import com.huawei.ids.sdk.kv.IdsKvResponseDataBatch;
import com.huawei.ids.sdk.kv.KvControls;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;

/**
 * cache数据Service
 *
 */
public class KvCacheDataService implements IKvDataService {
    /**
     * Upper bound on requests per batch: 100 is accepted, 101 is rejected.
     */
    private static final int BATCH_QUERY_MAXSIZE = 100;

    private static final String TAG = "KvCacheDataService";

    private Params generateResponseParams(IdsKvResponseData responseData) {
        return GenerateResponseUtil.generateKvParams(responseData);
    }

    /**
     * Rejects a null, empty or oversized list with PARAM_INVALID; the entries themselves are not
     * checked here, unlike in getRequestData.
     */
    private List<KvRequestData> getBatchRequestData(Params params) {
        KvRequestDataBatch kvRequestDataBatch = (KvRequestDataBatch) Container.getCurrent()
                .getComponent(IParseParamsUtil.class).getPackable(params, "idsrequestdatabatch");
        List<KvRequestData> datas = kvRequestDataBatch.getRequestDataList();
        if (datas == null || datas.isEmpty() || datas.size() > BATCH_QUERY_MAXSIZE) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "batch request is null or size mismatch");
        }
        return datas;
    }

    /**
     * Looks up the factory on each call and picks the cache DAO by the request's data type.
     */
    private IKvDataDao getDao(KvRequestData kvRequestData) {
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        return (IKvDataDao) factory.getDao("cache", kvRequestData.getKvMainData().getDataType());
    }

    /**
     * Queries the cache DAO for one batch entry; kvMainData must carry non-null databus keys,
     * since their key is read before the query runs.
     */
    private IdsKvResponseData getDatabusQueryResponse(KvMainData kvMainData, KvControls kvControls) {
        IdsKvResponseData response = new IdsKvResponseData();
        response.setDataType(kvMainData.getDatabusKeys().getKey());
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        // Same cache DAO selection as getDao, keyed by the entry's data type.
        return ((IKvDataDao) factory.getDao("cache", kvMainData.getDataType()))
                .query(null, kvMainData, kvControls, null, null);
    }

    /**
     * Parses the single-request parcel and requires main data with a non-empty data type, because
     * getDao selects the DAO from that type; controls are not checked.
     */
    private KvRequestData getRequestData(Params params) {
        KvRequestData kvRequestData = (KvRequestData) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "idsrequestdata");
        if (kvRequestData.getKvMainData() == null || TextUtils.isEmpty(kvRequestData.getKvMainData().getDataType())) {
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }
        return kvRequestData;
    }

    @Override
    public Params delete(Params params) {
        Logger.info(TAG, "delete");
        KvRequestData kvRequestData = getRequestData(params);
        IKvDataDao kvDataDao = getDao(kvRequestData);
        // Main data and controls come straight from the request; each DAO call in this class
        // passes null for the other three arguments.
        IdsKvResponseData responseData = kvDataDao.delete(null, kvRequestData.getKvMainData(),
                kvRequestData.getKvControls(), null, null);
        return generateResponseParams(responseData);
    }

    @Override
    public Params insert(Params params) {
        // Cache entries cannot be inserted through this service; callers always get
        // NOT_SUPPORT_OPERATION.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support insert");
    }

    @Override
    public Params query(Params params) {
        Logger.info(TAG, "query");
        KvRequestData kvRequestData = getRequestData(params);
        IKvDataDao kvDataDao = getDao(kvRequestData);
        IdsKvResponseData responseData = kvDataDao.query(null, kvRequestData.getKvMainData(),
                kvRequestData.getKvControls(), null, null);
        return generateResponseParams(responseData);
    }

    @Override
    public Params queryBatch(Params params) {
        Logger.info(TAG, "queryBatch");
        List<KvRequestData> requestDatas = getBatchRequestData(params);
        IdsKvResponseDataBatch responseDatas = new IdsKvResponseDataBatch();
        // Entries are queried and appended in order, so the i-th response matches the i-th
        // request; an exception on any entry aborts the whole batch.
        for (KvRequestData requestData : requestDatas) {
            IdsKvResponseData responseData = getDatabusQueryResponse(requestData.getKvMainData(),
                    requestData.getKvControls());
            responseDatas.appendIdsResponseData(responseData);
        }

        // Unlike the single-request methods, the batch result is wrapped directly in an Android
        // Bundle under idsresponsedatabatch instead of going through GenerateResponseUtil.
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsresponsedatabatch", responseDatas);
        return new AndroidParams(bundle);
    }

    @Override
    public Params update(Params params) {
        Logger.info(TAG, "update");
        KvRequestData kvRequestData = getRequestData(params);
        IKvDataDao kvDataDao = getDao(kvRequestData);
        IdsKvResponseData responseData = kvDataDao.update(null, kvRequestData.getKvMainData(),
                kvRequestData.getKvControls(), null, null);
        return generateResponseParams(responseData);
    }

    @Override
    public Params updateBatch(Params params) throws IdsException {
        // Batch updates are always rejected by this service.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support update batch");
    }
}
