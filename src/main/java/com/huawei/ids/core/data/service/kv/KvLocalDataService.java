/*
 * Serves key-value requests against the local data access object, selected per request by data
 * type from the "kv" factory under "local". Every DAO call gets a null callback and the
 * "protectLevel" string from params, and its response is wrapped synchronously by
 * GenerateResponseUtil. Update is a query followed by either nothing (data equal), an update, or
 * an insert. The batch operations accept 1 to 500 requests, process them in order and return all
 * responses in an IdsKvResponseDataBatch under "idsresponsedatabatch". Insert always throws
 * NOT_SUPPORT_OPERATION.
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
import com.huawei.ids.sdk.kv.KvEntitiesMetadata;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.util.List;

/**
 * kv local data service
 */
public class KvLocalDataService implements IKvDataService {
    private static final String TAG = "KvLocalDataService";

    /**
     * Upper bound on the number of requests in one batch; 500 is accepted and 501 is rejected.
     */
    private static final int ENTITY_BATCH_MAXSIZE = 500;

    private Params generateResponseParams(IdsKvResponseData idsKvResponseData) {
        return GenerateResponseUtil.generateKvParams(idsKvResponseData);
    }

    /**
     * Throws PARAM_INVALID for a null, empty or oversized list, so the batch loops always see
     * between 1 and 500 entries.
     */
    private List<KvRequestData> getBatchRequestData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        List<KvRequestData> requestDataList =
                ((KvRequestDataBatch) parseParamsUtil.getPackable(params, "idsrequestdatabatch")).getRequestDataList();
        if (requestDataList == null || requestDataList.isEmpty() ||
                requestDataList.size() > ENTITY_BATCH_MAXSIZE) {
            Logger.error(TAG, "getBatchRequestData: batch request is null or size mismatch");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "batch request is null or size mismatch");
        }
        return requestDataList;
    }

    /**
     * Stores the whole batch as one parcelable under "idsresponsedatabatch", the key batch callers
     * read.
     */
    private Params getBatchResult(IdsKvResponseDataBatch batch) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsresponsedatabatch", batch);
        return new AndroidParams(bundle);
    }

    /**
     * Expects non-null main data; the request-data helpers below validate it before this is
     * called.
     */
    private IKvDataDao getDao(KvRequestData requestData) {
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        return (IKvDataDao) factory.getDao("local",
                requestData.getKvMainData().getDataType());
    }

    private KvEntitiesMetadata getEntitiesMetaData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        return (KvEntitiesMetadata) parseParamsUtil.getPackable(params, "idsentitiesmetadata");
    }

    /**
     * Query and delete only need a data type to pick the DAO, so values are not required here,
     * unlike getUpdateRequestData.
     */
    private KvRequestData getQueryOrDeleteRequestData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvRequestData requestData = (KvRequestData) parseParamsUtil.getPackable(params, "idsrequestdata");
        if (requestData.getKvMainData() == null || TextUtils.isEmpty(requestData.getKvMainData().getDataType())) {
            Logger.error(TAG, "getQueryOrDeleteRequestData: main data invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }
        return requestData;
    }

    /**
     * Update also needs something to write: data values must be present and their value must not
     * be rejected by StringUtils.isBlank, otherwise PARAM_INVALID is thrown.
     */
    private KvRequestData getUpdateRequestData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        KvRequestData requestData = (KvRequestData) parseParamsUtil.getPackable(params, "idsrequestdata");
        if (requestData.getKvMainData() == null
                || TextUtils.isEmpty(requestData.getKvMainData().getDataType())
                || requestData.getKvMainData().getIdsDataValues() == null
                || StringUtils.isBlank(requestData.getKvMainData().getIdsDataValues().getValue())) {
            Logger.error(TAG, "getUpdateRequestData: main data invalid");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
        }
        return requestData;
    }

    /**
     * Counts as existing data only when the query succeeded with code 0 and returned at least one
     * value; a non-zero code sends queryAndUpdate down the insert path.
     */
    private boolean hasDataInDatabase(IdsKvResponseData idsKvResponseData) {
        List<KvMainData.IdsDataValues> idsDataValues = idsKvResponseData.getIdsDataValues();
        return idsKvResponseData.getRetCode() == 0 && !idsDataValues.isEmpty();
    }

    /**
     * Avoids redundant writes: existing equal data returns SUCCEED without touching storage,
     * differing data is updated and the DAO's update response returned, and missing data is
     * inserted.
     */
    private Params queryAndUpdate(IKvDataDao dao, KvEntitiesMetadata entitiesMetadata, KvMainData mainData,
            KvControls controls, String protectLevel) {
        IdsKvResponseData queryResult = dao.query(entitiesMetadata, mainData, controls, null, protectLevel);
        if (hasDataInDatabase(queryResult)) {
            if (dao.checkIdsDataIsEqual(queryResult, entitiesMetadata, mainData)) {
                Logger.info(TAG, "data equal, do not need update");
                return generateResponseParams(new IdsKvResponseData(IdsStatusCode.SUCCEED));
            } else {
                Logger.info(TAG, "data not equal, update data");
                return generateResponseParams(
                        dao.update(entitiesMetadata, mainData, controls, null, protectLevel));
            }
        } else {
            Logger.info(TAG, "local update need to insert");
            // Insert reports a long result where -1 or lower means failure, raising
            // DATABASE_EXCEPTION; any other value, such as row id 7, falls through to SUCCEED.
            if (dao.insert(entitiesMetadata, mainData, controls, null, protectLevel) <= -1L) {
                Logger.error(TAG, "queryAndUpdate: local insert error");
                throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION);
            }
        }
        return generateResponseParams(new IdsKvResponseData(IdsStatusCode.SUCCEED));
    }

    @Override
    public Params delete(Params params) throws IdsException {
        KvRequestData requestData = getQueryOrDeleteRequestData(params);
        IdsKvResponseData idsKvResponseData = getDao(requestData).delete(getEntitiesMetaData(params),
                requestData.getKvMainData(), requestData.getKvControls(), null,
                params.getString("protectLevel"));
        return generateResponseParams(idsKvResponseData);
    }

    @Override
    public Params insert(Params params) throws IdsException {
        Logger.error(TAG, "insert: not support insert");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support insert");
    }

    @Override
    public Params query(Params params) throws IdsException {
        KvRequestData requestData = getQueryOrDeleteRequestData(params);
        IdsKvResponseData idsKvResponseData = getDao(requestData).query(getEntitiesMetaData(params),
                requestData.getKvMainData(), requestData.getKvControls(), null,
                params.getString("protectLevel"));
        return generateResponseParams(idsKvResponseData);
    }

    @Override
    public Params queryAll(Params params) throws IdsException {
        KvRequestData requestData = getQueryOrDeleteRequestData(params);
        // Only the data type is used here, to pick the DAO; queryAll receives none of the
        // request's metadata, main data or controls.
        IdsKvResponseData idsKvResponseData = getDao(requestData).queryAll();
        return generateResponseParams(idsKvResponseData);
    }

    @Override
    public Params queryBatch(Params params) throws IdsException {
        List<KvRequestData> requestDataList = getBatchRequestData(params);
        KvEntitiesMetadata entitiesMetadata = getEntitiesMetaData(params);
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        IdsKvResponseDataBatch batch = new IdsKvResponseDataBatch(IdsStatusCode.SUCCEED);
        // One DAO per entry, chosen by its own data type; responses are appended in request order
        // and the batch status stays SUCCEED, so each entry's own code must be checked.
        for (KvRequestData requestData : requestDataList) {
            IKvDataDao dao = (IKvDataDao) factory.getDao("local",
                    requestData.getKvMainData().getDataType());
            IdsKvResponseData idsKvResponseData = dao.query(entitiesMetadata, requestData.getKvMainData(),
                    requestData.getKvControls(), null, params.getString("protectLevel"));
            batch.appendIdsResponseData(idsKvResponseData);
        }
        return getBatchResult(batch);
    }

    @Override
    public Params update(Params params) throws IdsException {
        KvRequestData requestData = getUpdateRequestData(params);
        IKvDataDao dao = getDao(requestData);
        return queryAndUpdate(dao, getEntitiesMetaData(params), requestData.getKvMainData(),
                requestData.getKvControls(), params.getString("protectLevel"));
    }

    @Override
    public Params updateBatch(Params params) throws IdsException {
        List<KvRequestData> requestDataList = getBatchRequestData(params);
        KvEntitiesMetadata entitiesMetadata = getEntitiesMetaData(params);
        DaoFactory factory = DaoFactory.getDaoFactory("kv");
        String protectLevel = params.getString("protectLevel");
        // Validates every entry before any write, so an invalid entry anywhere rejects the whole
        // batch with nothing stored.
        for (KvRequestData requestData : requestDataList) {
            KvMainData mainData = requestData.getKvMainData();
            if (mainData == null || TextUtils.isEmpty(mainData.getDataType())
                    || mainData.getIdsDataValues() == null
                    || StringUtils.isBlank(mainData.getIdsDataValues().getValue())) {
                Logger.error(TAG, "updateBatch: main data invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "main data invalid");
            }
        }
        IdsKvResponseDataBatch batch = new IdsKvResponseDataBatch(IdsStatusCode.SUCCEED);
        // Writes happen one by one, so if queryAndUpdate throws on an insert failure, entries
        // earlier in the list have already been written.
        for (KvRequestData requestData : requestDataList) {
            IKvDataDao dao = (IKvDataDao) factory.getDao("local",
                    requestData.getKvMainData().getDataType());
            Params result = queryAndUpdate(
                    dao, entitiesMetadata, requestData.getKvMainData(), requestData.getKvControls(), protectLevel);
            // This relies on queryAndUpdate's params being AndroidParams that hold the response
            // under "idsresponsedata", where GenerateResponseUtil puts it.
            Assert.isTrue(result instanceof AndroidParams, "should be android params");
            IdsKvResponseData idsKvResponseData = (IdsKvResponseData) ((AndroidParams) result)
                .getBundle().getParcelable("idsresponsedata");
            batch.appendIdsResponseData(idsKvResponseData);
        }
        return getBatchResult(batch);
    }
}
