/*
 * Translates legacy method names into the current KV and ORM method names.
 * convertKvAndStandardMethod picks a delete, update or query family from the legacy name. It then
 * picks a local, cloud or cache variant from the type string. For updates and queries it adds a
 * batch suffix when the extras carry a batch request. Databus calls also set the data type
 * "databus" on the KvMainData read from the extras before the name is resolved, so the call
 * changes request data as well as returning a name.
 */
package com.huawei.ids.adapter;

import android.os.Bundle;

import com.huawei.ids.sdk.orm.bean.operator.IdsOrmMethod;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.ParamUtil2;
import com.huawei.ids.sdk.kv.KvMainData;
import com.huawei.ids.sdk.kv.KvRequestData;
import com.huawei.ids.sdk.kv.KvRequestDataBatch;

import java.util.List;
import java.util.Optional;

/**
 * 针对旧接口的调用，在adapter中转换方法名为新方法名
 *
 */
public class MethodAdapter {
    private static final String TAG = "MethodAdapter";

    private static final String LOG_METHOD_IS_CALLED = " method is called";

    private static final String IDS_KV_CACHE_DELETE = "ids_kv_cache_delete";

    private static final String IDS_KV_CACHE_QUERY = "ids_kv_cache_query";

    private static final String IDS_KV_CACHE_UPDATE = "ids_kv_cache_update";

    private static final String IDS_KV_LOCAL_DELETE = "ids_kv_local_delete";

    private static final String IDS_KV_LOCAL_QUERY = "ids_kv_local_query";

    private static final String IDS_KV_LOCAL_UPDATE = "ids_kv_local_update";

    /**
     * Matches what convertMethod derives: IDS_KV_LOCAL_QUERY plus IDS_KV_BATCH_SUFFIX gives
     * exactly this value.
     */
    private static final String IDS_KV_LOCAL_QUERY_BATCH = "ids_kv_local_queryBatch";

    private static final String IDS_KV_LOCAL_UPDATE_BATCH = "ids_kv_local_updateBatch";

    private static final String IDS_KV_CACHE_QUERY_BATCH = "ids_kv_cache_queryBatch";

    private static final String IDS_KV_CLOUD_UPDATE = "ids_kv_cloud_update";

    private static final String IDS_KV_CLOUD_DELETE = "ids_kv_cloud_delete";

    private static final String IDS_KV_BATCH_SUFFIX = "Batch";

    private static final String IDS_ORM_LOCAL_UPDATE = "ids_orm_local_update";

    private static final String IDS_ORM_LOCAL_DELETE = "ids_orm_local_delete";

    private static final String IDS_ORM_LOCAL_INSERT = "ids_orm_local_insert";

    private static final String IDS_ORM_LOCAL_QUERY_COUNT = "ids_orm_local_queryCount";

    private static final String IDS_ORM_LOCAL_QUERY_LIST = "ids_orm_local_queryList";

    /**
     * Returned in place of a method name on every failure path of this class.
     */
    private static final String IDS_METHOD_ERROR_CODE = "";

    /**
     * Private so the class is used only through its static methods.
     */
    private MethodAdapter() {
    }

    /**
     * 转换调用的方法名，返回新的方法名
     *
     * @param method 调用的方法名
     * @param type 调用的方法名对应的类别
     * @param extras 调用时的参数
     * @return 转换后的方法
     */
    public static String convertKvAndStandardMethod(String method, String type, Bundle extras) {
        HiAILog.i(TAG, method + LOG_METHOD_IS_CALLED);
        // Checked before the switch because every legacy branch reads request parcelables from
        // extras; with null extras even a name that is not legacy gets the error code instead of
        // passing through.
        if (extras == null) {
            HiAILog.i(TAG, "extras is null");
            return IDS_METHOD_ERROR_CODE;
        }
        switch (method) {
            case "ids_databus_delete":
                // Runs before the type is checked, so the data type is set to databus even when
                // the type later proves unsupported and the error code is returned.
                if (isSetDatabusDataTypeFail(extras)) {
                    return IDS_METHOD_ERROR_CODE;
                }
                return convertKvDeleteMethod(type);
            case "ids_entities_delete":
                return convertKvDeleteMethod(type);
            case "ids_entities_unregister":
                return convertKvDeleteMethod(type);
            case "ids_entities_register":
                return convertKvUpdateMethod(type, extras);
            case "ids_entities_update":
                return convertKvUpdateMethod(type, extras);
            case "ids_databus_update":
                // Uses the batch-aware check: a batch parcelable has every entry tagged, otherwise
                // it falls back to the single-request check.
                if (isSetDatabusBatchDataTypeFail(extras)) {
                    return IDS_METHOD_ERROR_CODE;
                }
                return convertKvUpdateMethod(type, extras);
            case "ids_entities_query":
                return convertKvQueryMethod(type, extras);
            case "ids_databus_query":
                if (isSetDatabusBatchDataTypeFail(extras)) {
                    return IDS_METHOD_ERROR_CODE;
                }
                return convertKvQueryMethod(type, extras);
            // Names that are not legacy come back unchanged; for example ids_kv_local_query is
            // returned as is.
            default:
                HiAILog.i(TAG, method + " do not match old type");
                return method;
        }
    }

    private static String convertKvDeleteMethod(String type) {
        // Deletes never take the batch suffix, so extras are not read here; any other type,
        // including null, yields the error code.
        if ("local".equals(type)) {
            return IDS_KV_LOCAL_DELETE;
        }
        if ("cloud".equals(type)) {
            return IDS_KV_CLOUD_DELETE;
        }
        if ("cache".equals(type)) {
            return IDS_KV_CACHE_DELETE;
        }
        return IDS_METHOD_ERROR_CODE;
    }

    private static String convertKvQueryMethod(String type, Bundle extras) {
        String methodName;

        if ("local".equals(type)) {
            methodName = IDS_KV_LOCAL_QUERY;
        } else if ("cache".equals(type)) {
            methodName = IDS_KV_CACHE_QUERY;
        } else {
            // 不支持对cloud的查询
            return IDS_METHOD_ERROR_CODE;
        }
        return convertMethod(methodName, extras);
    }

    /**
     * Unlike queries, updates accept cloud; the chosen base name then gets the batch suffix if
     * extras hold a batch request.
     */
    private static String convertKvUpdateMethod(String type, Bundle extras) {
        String methodName;

        if ("local".equals(type)) {
            methodName = IDS_KV_LOCAL_UPDATE;
        } else if ("cloud".equals(type)) {
            methodName = IDS_KV_CLOUD_UPDATE;
        } else if ("cache".equals(type)) {
            methodName = IDS_KV_CACHE_UPDATE;
        } else {
            return IDS_METHOD_ERROR_CODE;
        }
        return convertMethod(methodName, extras);
    }

    private static String convertMethod(String methodName, Bundle extras) {
        // Only the presence of the idsrequestdatabatch parcelable matters, not its content; for
        // example ids_kv_cloud_update becomes ids_kv_cloud_updateBatch.
        Optional<?> idsRequestDataBatch = ParamUtil2.getParcelableOptional(extras, "idsrequestdatabatch");
        if (idsRequestDataBatch.isPresent()) {
            methodName += IDS_KV_BATCH_SUFFIX;
        }
        return methodName;
    }

    /**
     * 转换ORM方法名为新的ORM方法名
     *
     * @param ormOperator 操作
     * @return 新的ORM方法
     */
    public static String convertOrmMethod(String ormOperator) {
        HiAILog.i(TAG, "ormOperator:" + ormOperator);
        // Each supported ORM operator maps to a local-store method; any other enum value logs an
        // error and yields the error code.
        switch (IdsOrmMethod.getEnumByMethodString(ormOperator)) {
            case INSERT:
                return IDS_ORM_LOCAL_INSERT;
            case DELETE:
                return IDS_ORM_LOCAL_DELETE;
            case UPDATE:
                return IDS_ORM_LOCAL_UPDATE;
            case QUERY_LIST:
                return IDS_ORM_LOCAL_QUERY_LIST;
            case QUERY_COUNT:
                return IDS_ORM_LOCAL_QUERY_COUNT;
            default:
                HiAILog.e(TAG, "unsupported orm method");
                return IDS_METHOD_ERROR_CODE;
        }
    }

    private static boolean isSetDatabusBatchDataTypeFail(Bundle extras) {
        // Without a batch parcelable the single idsrequestdata must be present instead, so a
        // databus update or query needs one of the two.
        Optional<?> idsRequestDataBatch = ParamUtil2.getParcelableOptional(extras, "idsrequestdatabatch");
        if (!idsRequestDataBatch.isPresent()) {
            return isSetDatabusDataTypeFail(extras);
        }
        List<KvRequestData> idsRequestDataList = ((KvRequestDataBatch) idsRequestDataBatch.get()).getRequestDataList();
        // Entries are tagged in order and the loop stops at the first null main data, so earlier
        // entries keep the databus type even though failure is reported; an empty list reports
        // success.
        for (KvRequestData kvRequestData : idsRequestDataList) {
            KvMainData kvMainData = kvRequestData.getKvMainData();
            if (kvMainData == null) {
                HiAILog.e(TAG, "set databus queryBatch DataType, mainData is null");
                return true;
            }
            kvMainData.setDataType("databus");
        }
        return false;
    }

    private static boolean isSetDatabusDataTypeFail(Bundle extras) {
        // Fails when the parcelable is missing or has no main data; the data type is set only when
        // both are present.
        Optional<?> idsRequestData = ParamUtil2.getParcelableOptional(extras, "idsrequestdata");
        if (!idsRequestData.isPresent()) {
            HiAILog.e(TAG, "convertKvAndStandardMethod get idsRequestData is null");
            return true;
        }
        KvMainData kvMainData = ((KvRequestData) idsRequestData.get()).getKvMainData();
        if (kvMainData == null) {
            HiAILog.e(TAG, "convertKvAndStandardMethod get IdsMainData is null");
            return true;
        }
        kvMainData.setDataType("databus");
        return false;
    }
}
