/*
 * Serves single and batch key-value requests that arrive as Bundles against a local data store.
 * Each public entry point unpacks the request, the entity metadata and the "protect_level" string
 * from the Bundle, then hands them to a private helper. The helper checks the data type, takes a
 * DataDao from DataDaoFactory for the "local" source and that data type, and wraps the DAO result
 * back into a Bundle. Updates are upserts: the helper queries first, then skips, updates or
 * inserts. Batch calls run the single-item helper for each entry and fold the outcomes into one
 * IdsResponseDataBatch, while a standalone insert is answered as unsupported.
 */
package com.huawei.ids.service.kv;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsRequestDataBatch;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.IdsResponseDataBatch;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.b0;

import galnorix.hiaia.galnorix.hiaic.DataDao;
import galnorix.hiaia.galnorix.hiaic.DataDaoFactory;
import galnorix.hiaia.galnorix.hiaii.ResultUtils;

import java.util.List;
import java.util.Optional;

/**
 * dao 接口本地实现类
 *
 */
public class KvLocalDataService implements IKvDataService {
    private static final String TAG = "KvLocalDataService";

    /**
     * Upper bound on entries in one batch request: a list of 500 is accepted and 501 is rejected
     * before any DAO call, as is an empty or null list.
     */
    private static final int ENTITY_BATCH_MAXSIZE = 500;

    /**
     * Returns the same "error_datatype" bundle for missing main data, an empty data type, or a
     * data type for which the factory has no local DAO. Otherwise the DAO's delete response
     * becomes the returned Bundle, with the extra DAO argument passed as null.
     */
    private Bundle deleteDataFromDao(
            IdsEntitiesMetadata idsEntitiesMetadata,
            IdsMainData idsMainData,
            IdsControls idsControls,
            String protectLevel) {
        if (idsMainData == null || TextUtils.isEmpty(idsMainData.getDataType())) {
            return ResultUtils.errorBundle("error_datatype");
        }

        Optional<DataDao> optionalKvDataDao = DataDaoFactory.get("local", idsMainData.getDataType());
        if (!optionalKvDataDao.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }

        return ResultUtils.responseToBundle(optionalKvDataDao.get().delete(idsEntitiesMetadata, idsMainData, idsControls,
                null, protectLevel));
    }

    /**
     * Sets the overall code and description on the batch object itself, which is changed in place,
     * then stores it under "idsresponsedatabatch", the key that batch callers read.
     */
    private Bundle getBatchResult(IdsResponseDataBatch idsResponseDataBatch, int retCode, String desc) {
        idsResponseDataBatch.setRetCode(retCode);
        idsResponseDataBatch.setDescription(desc);
        Bundle result = new Bundle();
        result.putParcelable("idsresponsedatabatch", idsResponseDataBatch);
        return result;
    }

    /**
     * A null Bundle yields an empty Optional at once, so callers need only the isPresent check.
     * The single request is looked up under "idsrequestdata".
     */
    private Optional<IdsRequestData> getIdsRequestData(Bundle inBundle) {
        if (inBundle == null) {
            return Optional.empty();
        }
        return b0.b(inBundle, "idsrequestdata");
    }

    /**
     * Same null guard as the single-request lookup, for the batch key "idsrequestdatabatch".
     */
    private Optional<IdsRequestDataBatch> getIdsRequestDataBatch(Bundle inBundle) {
        if (inBundle == null) {
            return Optional.empty();
        }
        return b0.b(inBundle, "idsrequestdatabatch");
    }

    /**
     * Counts as existing data only when the query succeeded with code 0 and returned at least one
     * value. A failed query is treated like no data, which sends the update path to insert.
     */
    private boolean hasDataInDatabase(IdsResponseData idsResponseData) {
        List<IdsMainData.IdsDataValues> idsDataValuesList = idsResponseData.getIdsDataValues();
        return idsResponseData.getRetCode() == 0 && !idsDataValuesList.isEmpty();
    }

    /**
     * Same validation and DAO selection as the delete helper, but returns the DAO's query
     * response.
     */
    private Bundle queryDataFromDao(IdsEntitiesMetadata idsEntitiesMetadata,
                                    IdsMainData idsMainData,
                                    IdsControls idsControls,
                                    String protectLevel) {
        if (idsMainData == null || TextUtils.isEmpty(idsMainData.getDataType())) {
            return ResultUtils.errorBundle("error_datatype");
        }

        Optional<DataDao> optionalKvDataDao = DataDaoFactory.get("local", idsMainData.getDataType());
        if (!optionalKvDataDao.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }

        return ResultUtils.responseToBundle(optionalKvDataDao.get().query(idsEntitiesMetadata, idsMainData,
                idsControls, null, protectLevel));
    }

    /**
     * Upsert for one item. Besides a data type, the main data must carry data values with a
     * non-empty value string, and any failed check returns "error_datatype".
     */
    private Bundle updateDataFromDao(IdsEntitiesMetadata idsEntitiesMetadata,
                                     IdsMainData idsMainData,
                                     IdsControls idsControls,
                                     String protectLevel) {
        if (idsMainData == null || TextUtils.isEmpty(idsMainData.getDataType()) ||
                idsMainData.getIdsDataValues() == null || TextUtils.isEmpty(idsMainData.getIdsDataValues().getValue())) {
            return ResultUtils.errorBundle("error_datatype");
        }

        Optional<DataDao> optionalKvDataDao = DataDaoFactory.get("local", idsMainData.getDataType());
        if (!optionalKvDataDao.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }

        // The request is serialised up front. The success and failure results built below carry
        // this JSON rather than DAO output.
        String initRequestData = ResultUtils.toJsonString(idsMainData);
        // 查本地, 有数据更新无数据插入
        IdsResponseData queryIdsResponseData = optionalKvDataDao.get().query(idsEntitiesMetadata, idsMainData, idsControls,
                null, protectLevel);
        IdsResponseData idsResponseData;
        // 本地有数据更新, 本地无数据插入
        if (hasDataInDatabase(queryIdsResponseData)) {
            // Equal data skips the write and reports success, so repeating the same update changes
            // nothing. Only the update branch returns the DAO's own response.
            if (optionalKvDataDao.get().checkIdsDataIsEqual(queryIdsResponseData, idsEntitiesMetadata, idsMainData)) {
                HiAILog.i(TAG, "data equal, do not need update");
                idsResponseData = ResultUtils.successBundleResult(initRequestData);
            } else {
                HiAILog.i(TAG, "data not equal, update data");
                idsResponseData = optionalKvDataDao.get().update(idsEntitiesMetadata, idsMainData,
                        idsControls, null, protectLevel);
            }
        } else {
            HiAILog.i(TAG, "local update need to insert");
            // The insert result counts as failure only at -1 or below. For example, 0 or 3 is
            // reported as success and -1 as failure.
            if (optionalKvDataDao.get().insert(idsEntitiesMetadata, idsMainData, idsControls,
                    null, protectLevel) <= -1) {
                HiAILog.i(TAG, "local insert error");
                idsResponseData = ResultUtils.failureBundleResult(initRequestData);
            } else {
                idsResponseData = ResultUtils.successBundleResult(initRequestData);
            }
        }

        return ResultUtils.responseToBundle(idsResponseData);
    }

    /**
     * Returns "error_datatype" only when the request itself is absent. Missing entity metadata is
     * not an error and is passed on as null.
     */
    @Override
    public Bundle delete(Bundle inBundle) {
        HiAILog.i(TAG, "KvLocalDataService delete called");
        Optional<IdsRequestData> optionalIdsRequestData = getIdsRequestData(inBundle);
        if (!optionalIdsRequestData.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }
        IdsRequestData idsRequestData = optionalIdsRequestData.get();
        IdsEntitiesMetadata idsEntitiesMetadata =
                (IdsEntitiesMetadata) b0.b(inBundle, "idsentitiesmetadata").orElse(null);
        IdsMainData idsMainData = idsRequestData.getIdsMainData();
        IdsControls idsControls = idsRequestData.getIdsControls();
        return deleteDataFromDao(idsEntitiesMetadata, idsMainData, idsControls,
                inBundle.getString("protect_level"));
    }

    /**
     * No standalone insert is served here. Inserts happen only through the update path, when no
     * local data exists.
     */
    @Override
    public Bundle insert(Bundle inBundle) {
        return ResultUtils.unsupportedBundle("error_datatype");
    }

    @Override
    public Bundle query(Bundle inBundle) {
        HiAILog.i(TAG, "KvLocalDataService query called");
        Optional<IdsRequestData> optionalIdsRequestData = getIdsRequestData(inBundle);
        if (!optionalIdsRequestData.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }
        IdsRequestData idsRequestData = optionalIdsRequestData.get();
        IdsEntitiesMetadata idsEntitiesMetadata =
                (IdsEntitiesMetadata) b0.b(inBundle, "idsentitiesmetadata").orElse(null);
        IdsMainData idsMainData = idsRequestData.getIdsMainData();
        IdsControls idsControls = idsRequestData.getIdsControls();
        return queryDataFromDao(idsEntitiesMetadata, idsMainData, idsControls,
                inBundle.getString("protect_level"));
    }

    /**
     * Each entry is queried on its own, with the shared metadata and protect level, and a failing
     * entry does not stop the loop.
     */
    @Override
    public Bundle queryBatch(Bundle inBundle) {
        HiAILog.i(TAG, "batch query");
        Optional<IdsRequestDataBatch> optionalIdsRequestDataBatch = getIdsRequestDataBatch(inBundle);
        if (!optionalIdsRequestDataBatch.isPresent()) {
            return ResultUtils.errorBatchBundle("error_datatype");
        }

        List<IdsRequestData> idsRequestDataList = optionalIdsRequestDataBatch.get().getIdsRequestDataList();
        if (idsRequestDataList == null || idsRequestDataList.isEmpty() || idsRequestDataList.size() > ENTITY_BATCH_MAXSIZE) {
            return ResultUtils.errorBatchBundle("error_datatype");
        }

        // Both start as success, and any failing entry flips them to -1 and "error" for the whole
        // batch. For example, entries with codes 0, 5 and 0 give -1 overall, while all three
        // responses stay in the batch in request order.
        int retCode = 0;
        String desc = "ok";

        IdsResponseDataBatch idsResponseDataBatch = new IdsResponseDataBatch();

        // 批量调用
        IdsResponseData idsResponseData;
        String protectLevel = inBundle.getString("protect_level");
        Optional<IdsEntitiesMetadata> idsEntitiesMetadata = b0.b(inBundle, "idsentitiesmetadata");
        for (IdsRequestData idsRequestData : idsRequestDataList) {
            Bundle result = queryDataFromDao(idsEntitiesMetadata.orElse(null), idsRequestData.getIdsMainData(),
                    idsRequestData.getIdsControls(), protectLevel);
            // A null here counts as a failed entry, just like a non-zero code.
            idsResponseData = result.getParcelable("idsresponsedata");

            // 判断结果
            if (idsResponseData == null || idsResponseData.getRetCode() != 0) {
                HiAILog.e(TAG, "queryBatch idsResponseData is null or retCode is not successful");
                retCode = -1;
                desc = "error";
            }

            idsResponseDataBatch.appendIdsResponseData(idsResponseData);
        }

        return getBatchResult(idsResponseDataBatch, retCode, desc);
    }

    /**
     * Single-item upsert that returns the helper's Bundle as is, so the outcome is in
     * single-response form rather than batch form.
     */
    @Override
    public Bundle update(Bundle inBundle) {
        HiAILog.i(TAG, "KvLocalDataService update called");
        Optional<IdsRequestData> optionalIdsRequestData = getIdsRequestData(inBundle);
        if (!optionalIdsRequestData.isPresent()) {
            return ResultUtils.errorBundle("error_datatype");
        }
        IdsRequestData idsRequestData = optionalIdsRequestData.get();
        IdsMainData idsMainData = idsRequestData.getIdsMainData();
        IdsControls idsControls = idsRequestData.getIdsControls();
        IdsEntitiesMetadata idsEntitiesMetadata =
                (IdsEntitiesMetadata) b0.b(inBundle, "idsentitiesmetadata").orElse(null);
        return updateDataFromDao(idsEntitiesMetadata, idsMainData, idsControls, inBundle.getString("protect_level"));
    }

    /**
     * Uses the same size limits and failure folding as queryBatch, but each entry goes through the
     * upsert helper. Entries are therefore updated, inserted or skipped as equal independently,
     * and earlier writes stay in place when a later entry fails.
     */
    @Override
    public Bundle updateBatch(Bundle inBundle) {
        HiAILog.i(TAG, "batch update");
        Optional<IdsRequestDataBatch> optionalIdsRequestDataBatch = getIdsRequestDataBatch(inBundle);
        if (!optionalIdsRequestDataBatch.isPresent()) {
            return ResultUtils.errorBatchBundle("error_datatype");
        }

        List<IdsRequestData> idsRequestDataList = optionalIdsRequestDataBatch.get().getIdsRequestDataList();
        if (idsRequestDataList == null || idsRequestDataList.isEmpty() || idsRequestDataList.size() > ENTITY_BATCH_MAXSIZE) {
            return ResultUtils.errorBatchBundle("error_datatype");
        }
        IdsResponseData idsResponseData;
        int retCode = 0;
        String desc = "ok";

        // 批量调用
        IdsResponseDataBatch idsResponseDataBatch = new IdsResponseDataBatch();
        String protectLevel = inBundle.getString("protect_level");
        Optional<IdsEntitiesMetadata> idsEntitiesMetadata = b0.b(inBundle, "idsentitiesmetadata");
        for (IdsRequestData idsRequestData : idsRequestDataList) {
            IdsMainData idsMainData = idsRequestData.getIdsMainData();
            IdsControls idsControls = idsRequestData.getIdsControls();
            Bundle result = updateDataFromDao(idsEntitiesMetadata.orElse(null), idsMainData, idsControls, protectLevel);
            idsResponseData = result.getParcelable("idsresponsedata");

            // 判断结果
            if (idsResponseData == null || idsResponseData.getRetCode() != 0) {
                HiAILog.e(TAG, "updateBatch idsResponseData is null or retCode is not successful");
                retCode = -1;
                desc = "error";
            }

            // 保存返回结果
            idsResponseDataBatch.appendIdsResponseData(idsResponseData);
        }

        // 输出结果
        idsResponseDataBatch.setRetCode(retCode);
        // Builds the same shape as getBatchResult: code, then description, then the batch under
        // "idsresponsedatabatch".
        idsResponseDataBatch.setDescription(desc);
        Bundle result = new Bundle();
        result.putParcelable("idsresponsedatabatch", idsResponseDataBatch);
        return result;
    }
}
