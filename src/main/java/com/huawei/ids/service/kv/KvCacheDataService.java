/*
 * Answers key-value requests from the store looked up with "cache" and the request's data type,
 * using the response each store call returns directly. Each single-item method reads the
 * IdsRequestData parcel under "idsrequestdata" and stops early with an error_datatype bundle when
 * the extra, the parcel, its main data or the store is missing. It then calls the store with null
 * metadata and callback and converts the response through f.P. The batch query instead reads
 * "idsrequestdatabatch", runs each entry through a helper that yields a response object rather
 * than a bundle, and packs them all into one IdsResponseDataBatch.
 */
package com.huawei.ids.service.kv;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.hiai.pdk.dataservice.IdsRequestData;
import com.huawei.hiai.pdk.dataservice.IdsRequestDataBatch;
import com.huawei.hiai.pdk.dataservice.IdsResponseData;
import com.huawei.hiai.pdk.dataservice.IdsResponseDataBatch;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.b0;

import galnorix.hiaia.galnorix.galnorix.hiaic.a;
import galnorix.hiaia.galnorix.hiaic.b;
import galnorix.hiaia.galnorix.hiaii.f;

import java.util.List;
import java.util.Optional;

/**
 * kv cache类型实现类,一些本地离线操作通过此类进行
 */
public class KvCacheDataService implements IKvDataService {
    private static final String TAG = "KvCacheDataService";

    /**
     * Size bound checked by queryBatch: a list of 1 to 100 requests is processed, while 0 entries
     * or 101 and more are rejected before any store lookup.
     */
    private static final int BATCH_QUERY_MAXSIZE = 100;

    /**
     * Always returns a response object and never throws for bad input, so queryBatch can read its
     * return code and append it unconditionally. Invalid keys give retCode -2 and data type
     * error_datatype; otherwise the store's own response is returned.
     */
    private IdsResponseData getDatabusQueryResponse(IdsMainData idsMainData, IdsControls idsControls) {
        IdsResponseData idsResponseData = new IdsResponseData();
        // Each batch entry needs main data, databus keys and a non-empty key. A missing piece is
        // reported on this entry alone instead of failing the whole batch.
        if (idsMainData == null || idsMainData.getDatabusKeys() == null
                || TextUtils.isEmpty(idsMainData.getDatabusKeys().getKey())) {
            idsResponseData.setDataType("error_datatype");
            idsResponseData.setRetCode(-2);
            idsResponseData.setDescription("the params is invalid");
            return idsResponseData;
        }
        idsResponseData.setDataType(idsMainData.getDatabusKeys().getKey());

        // The store is chosen by the entry's data type, not by the databus key checked above. A
        // failed lookup yields f.N's response for this entry, and the batch goes on.
        Optional<a> optional = b.a("cache", idsMainData.getDataType());
        if (!optional.isPresent()) {
            HiAILog.e(TAG, "getDatabusQueryResponse getKvDataDao is null");
            return f.N("error_datatype");
        }

        // The entry's controls pass through unchanged. Metadata, callback and the last argument
        // are null, because the answer is taken from the return value.
        return optional.get().query(null, idsMainData, idsControls, null, null);
    }

    /**
     * 删除到离线缓存
     *
     * @param extra 请求参数
     * @return 删除结果
     */
    @Override
    public Bundle delete(Bundle extra) {
        HiAILog.i(TAG, "KvCacheDataService delete is called");
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return f.L("error_datatype");
        }

        // The request must be an IdsRequestData parcel under "idsrequestdata". Anything else gets
        // the same f.L result as a null extra; only the log line differs.
        Optional<IdsRequestData> idsRequestDataOptional = b0.b(extra, "idsrequestdata");
        if (!idsRequestDataOptional.isPresent()) {
            HiAILog.e(TAG, "idsRequestDataOptional is null");
            return f.L("error_datatype");
        }
        IdsMainData idsMainData = idsRequestDataOptional.get().getIdsMainData();
        if (idsMainData == null) {
            HiAILog.e(TAG, "idsMainData is null");
            return f.L("error_datatype");
        }

        // An unknown data type ends the same way as malformed input, with f.L("error_datatype").
        Optional<a> optional = b.a("cache", idsMainData.getDataType());
        if (!optional.isPresent()) {
            HiAILog.e(TAG, "delete getKvDataDao is null");
            return f.L("error_datatype");
        }

        // Unlike query and update, delete forwards no controls; only the main data reaches the
        // store.
        IdsResponseData idsResponseData = optional.get().delete(null, idsMainData, null, null, null);
        return f.P(idsResponseData);
    }

    /**
     * 不实现
     *
     * @param extra 不使用
     * @return 错误结果
     */
    @Override
    public Bundle insert(Bundle extra) {
        HiAILog.i(TAG, "KvCacheDataService insert is not implemented");
        return f.I("error_datatype");
    }

    /**
     * 从离线缓存查询
     *
     * @param extra 请求参数
     * @return 查询结果
     */
    @Override
    public Bundle query(Bundle extra) {
        HiAILog.i(TAG, "KvCacheDataService query is called");
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return f.L("error_datatype");
        }

        Optional<IdsRequestData> idsRequestDataOptional = b0.b(extra, "idsrequestdata");
        if (!idsRequestDataOptional.isPresent()) {
            HiAILog.e(TAG, "query idsRequestDataOptional is null");
            return f.L("error_datatype");
        }
        IdsRequestData idsRequestData = idsRequestDataOptional.get();
        IdsMainData idsMainData = idsRequestData.getIdsMainData();
        if (idsMainData == null) {
            HiAILog.e(TAG, "query idsMainData is null");
            return f.L("error_datatype");
        }

        IdsControls idsControls = idsRequestData.getIdsControls();

        Optional<a> optional = b.a("cache", idsMainData.getDataType());
        if (!optional.isPresent()) {
            HiAILog.e(TAG, "query getKvDataDao is null");
            return f.L("error_datatype");
        }

        // The query runs on the calling thread. Controls may be null and are passed unchecked; the
        // result gets the same f.P conversion as delete and update.
        IdsResponseData idsResponseData = optional.get().query(null, idsMainData, idsControls, null, null);
        return f.P(idsResponseData);
    }

    /**
     * 从离线缓存批量查询数据
     *
     * @param extra 请求参数
     * @return 批量查询结果
     */
    @Override
    public Bundle queryBatch(Bundle extra) {
        HiAILog.i(TAG, "KvCacheDataService queryBatch is called");
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            // Failures before the list is processed return f.c's result rather than the f.L result
            // the single-item methods use.
            return f.c("error_datatype");
        }

        Optional<IdsRequestDataBatch> idsRequestDataBatchOptional = b0.b(extra, "idsrequestdatabatch");
        if (!idsRequestDataBatchOptional.isPresent()) {
            HiAILog.e(TAG, "queryBatch idsRequestDataBatchOptional is null");
            return f.c("error_datatype");
        }
        IdsRequestDataBatch idsRequestDataBatch = idsRequestDataBatchOptional.get();
        List<IdsRequestData> idsRequestDataList = idsRequestDataBatch.getIdsRequestDataList();
        // An empty list counts as invalid, so a successful batch always carries at least one
        // response.
        if (idsRequestDataList == null || idsRequestDataList.isEmpty() || idsRequestDataList.size() > BATCH_QUERY_MAXSIZE) {
            HiAILog.e(TAG, "queryBatch idsRequestDataList or idsRequestDataList "
                + "or size exceed max is null");
            return f.c("error_datatype");
        }

        IdsResponseDataBatch idsResponseDataBatch = new IdsResponseDataBatch();
        // The overall result starts as 0 and "ok" and can only drop to -1 and "error". Every entry
        // is still processed and appended in request order. Example: with three entries where the
        // second lacks a databus key, the batch gets retCode -1, description "error" and three
        // responses, the second with retCode -2.
        int retCode = 0;
        String errorMsg = "ok";
        for (IdsRequestData idsRequestData : idsRequestDataList) {
            IdsMainData idsMainData = idsRequestData.getIdsMainData();
            IdsControls idsControls = idsRequestData.getIdsControls();
            IdsResponseData idsResponseData = getDatabusQueryResponse(idsMainData, idsControls);
            if (idsResponseData.getRetCode() != 0) {
                retCode = -1;
                errorMsg = "error";
            }
            idsResponseDataBatch.appendIdsResponseData(idsResponseData);
        }

        idsResponseDataBatch.setDescription(errorMsg);
        idsResponseDataBatch.setRetCode(retCode);
        Bundle bundle = new Bundle();
        // The batch is stored under "idsresponsedatabatch" directly instead of going through f.P.
        bundle.putParcelable("idsresponsedatabatch", idsResponseDataBatch);
        return bundle;
    }

    /**
     * 更新到离线缓存
     *
     * @param extra 请求参数
     * @return 更新结果
     */
    @Override
    public Bundle update(Bundle extra) {
        HiAILog.i(TAG, "KvCacheDataService update is called");
        if (extra == null) {
            HiAILog.e(TAG, "extra is null");
            return f.L("error_datatype");
        }

        Optional<IdsRequestData> idsRequestDataOptional = b0.b(extra, "idsrequestdata");
        if (!idsRequestDataOptional.isPresent()) {
            HiAILog.e(TAG, "update idsRequestDataOptional is null");
            return f.L("error_datatype");
        }
        IdsRequestData idsRequestData = idsRequestDataOptional.get();
        IdsMainData idsMainData = idsRequestData.getIdsMainData();
        if (idsMainData == null) {
            HiAILog.e(TAG, "idsMainData is null");
            return f.L("error_datatype");
        }
        // Unlike delete, update forwards the request's controls, which may be null, along with the
        // main data.
        IdsControls idsControls = idsRequestData.getIdsControls();

        Optional<a> optional = b.a("cache", idsMainData.getDataType());
        if (!optional.isPresent()) {
            HiAILog.e(TAG, "update getKvDataDao is null");
            return f.L("error_datatype");
        }

        IdsResponseData idsResponseData = optional.get().update(null, idsMainData, idsControls, null, null);
        return f.P(idsResponseData);
    }
}
