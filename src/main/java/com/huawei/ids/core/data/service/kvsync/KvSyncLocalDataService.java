/*
 * Serves the local key-value operations (insert, delete, query, queryAll, update). It unpacks the
 * request's KvCallingData, turns it into a KvData, and passes that with the request's protectLevel
 * to the local kvSync DAO chosen by table name. Each public method only logs and calls
 * getResponseBundle with its operation name, and that name selects both the converter and the DAO
 * call. Update reads before it writes: it queries first and then updates, inserts or does nothing.
 * Before insert or update, any missing updateTime is filled in, and every DAO result is turned
 * into Params by the container's response utility.
 */
package com.huawei.ids.core.data.service.kvsync;

import com.huawei.ids.core.data.dao.kvsync.IKvSyncDao;
import com.huawei.ids.core.data.dao.kvsync.bean.KvData;
import com.huawei.ids.core.data.factory.DaoFactory;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.kvsync.KvCallingData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;

/**
 * Local KvSync Data Service
 */
public class KvSyncLocalDataService implements IKvSyncDataService {
    private static final String TAG = "KvSyncLocalDataService";

    /**
     * getResponseBundle receives these operation names from the public methods and uses them to
     * pick both the converter and the DAO method.
     */
    private static final String QUERYALL = "queryAll";

    private static final String QUERY = "query";

    private static final String INSERT = "insert";

    private static final String DELETE = "delete";

    private static final String UPDATE = "update";

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete called");
        return getResponseBundle(params, DELETE);
    }

    @Override
    public Params insert(Params params) throws IdsException {
        Logger.info(TAG, "insert called");
        return getResponseBundle(params, INSERT);
    }

    @Override
    public Params queryAll(Params params) throws IdsException {
        Logger.info(TAG, "queryAll called");
        return getResponseBundle(params, QUERYALL);
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "query called");
        return getResponseBundle(params, QUERY);
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update called");
        return getResponseBundle(params, UPDATE);
    }

    /**
     * Params are parsed first because the table name inside them picks the DAO. queryAll uses the
     * lenient converter, while every other operation needs values or batch values and fails with
     * PARAM_INVALID otherwise. The default branch runs only for a name outside the five constants.
     * IdsException is thrown here with no throws clause, so it is an unchecked exception.
     */
    private Params getResponseBundle(Params params, String operateType) {
        KvCallingData kvCallingData = (KvCallingData) Container.getCurrent().getComponent(IParseParamsUtil.class)
                .getPackable(params, "idskvcommondata");

        KvData kvData = QUERYALL.equals(operateType) ? convertKvCommonQueryAllData(kvCallingData)
                : convertKvCommonData(kvCallingData);

        IKvSyncDao kvSyncDao = (IKvSyncDao) DaoFactory.getDaoFactory("kvSync")
                .getDao("local", kvCallingData.getTableName());
        String protectLevel = params.getString("protectLevel");

        switch (operateType) {
            case INSERT:
                // Only insert and update fill in updateTime; delete, query and queryAll pass the
                // data through unchanged.
                checkUpdateTime(kvData);
                return generateResponseParams(kvSyncDao.insert(kvData, protectLevel));
            case DELETE:
                return generateResponseParams(kvSyncDao.delete(kvData, protectLevel));
            case QUERYALL:
                return generateResponseParams(kvSyncDao.queryAll(kvData, protectLevel));
            case UPDATE:
                return queryAndUpdate(kvSyncDao, kvData, protectLevel);
            case QUERY:
                return generateResponseParams(kvSyncDao.query(kvData, protectLevel));
            default:
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "getResponseBundle param invalid");
        }
    }

    /**
     * A query whose status is not SUCCEED, or one that returns no rows, leads to an insert, so
     * update also acts as an upsert. When rows exist and every compared field matches, nothing is
     * written and SUCCEED is returned directly.
     */
    private Params queryAndUpdate(IKvSyncDao kvSyncDao, KvData kvData, String protectLevel) {
        CommonResponseData queryResult = kvSyncDao.query(kvData, protectLevel);
        if (hasDataInDatabase(queryResult)) {
            if (!checkIdsDataIsEqual(queryResult, kvData)) {
                Logger.info(TAG, "data not equal, update data");
                // updateTime is filled in only after the comparison. A fresh timestamp added
                // earlier would differ from the stored row's updateTime, so the data would never
                // compare equal and every update would write.
                checkUpdateTime(kvData);
                return generateResponseParams(kvSyncDao.update(kvData, protectLevel));
            } else {
                Logger.info(TAG, "data equal, do not need update");
                return generateResponseParams(new CommonResponseData(IdsStatusCode.SUCCEED));
            }
        } else {
            Logger.info(TAG, "local update need to insert");
            checkUpdateTime(kvData);
            return generateResponseParams(kvSyncDao.insert(kvData, protectLevel));
        }
    }

    /**
     * Checks every returned row against the first input map only, comparing values as strings and
     * only on keys the input map has. For example, stored {k:"a", v:1, extra:2} against input
     * {k:"a", v:"1"} counts as equal: String.valueOf gives "1" for both, and extra is ignored. The
     * first mismatched key returns false at once.
     */
    private boolean checkIdsDataIsEqual(CommonResponseData responseData, KvData kvData) {
        List<Map<String, Object>> resultValues = responseData.getDataValues();
        boolean isResultEqual = false;
        for (Map<String, Object> value : resultValues) {
            // only keys present in the input are compared
            for (Entry<String, Object> entry : value.entrySet()) {
                if (kvData.getValue().get(0).containsKey(entry.getKey())) {
                    if (String.valueOf(kvData.getValue().get(0).get(entry.getKey()))
                            .equals(String.valueOf(entry.getValue()))) {
                        continue;
                    }
                    isResultEqual = false;
                    return isResultEqual;
                }
            }
        }
        isResultEqual = true;
        return isResultEqual;
    }

    /**
     * Batch values win whenever their list is non-empty, even if single values are also set.
     * Otherwise the single values map becomes a one-element list.
     */
    private KvData convertKvCommonData(KvCallingData kvCallingData) {
        KvData kvData = new KvData();
        Map<String, Object> values = kvCallingData.getValues();
        KvCallingData.BatchValues batchValues = kvCallingData.getBatchValues();
        if (isValuesEmpty(values) && isBatchValuesEmpty(batchValues)) {
            Logger.error(TAG, "kvCommonData is empty");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "kvCommonData is empty");
        }
        kvData.setTableName(kvCallingData.getTableName());
        // Example: batch values of two maps plus a non-empty values map give a KvData that holds
        // the two maps, and the values map is dropped.
        if (batchValues != null && batchValues.getBatchValues() != null && !batchValues.getBatchValues().isEmpty()) {
            kvData.setValue(batchValues.getBatchValues());
        } else {
            kvData.addValueToList(values);
        }
        kvData.setCaller(kvCallingData.getCaller());
        return kvData;
    }

    /**
     * Without values the result has only a table name and an empty value list. Unlike the other
     * operations, it never throws for empty input.
     */
    private KvData convertKvCommonQueryAllData(KvCallingData kvCallingData) {
        if (kvCallingData.getValues() == null || kvCallingData.getValues().isEmpty()) {
            return KvData.builder()
                    .tableName(kvCallingData.getTableName())
                    .build();
        }
        return KvData.builder()
                .tableName(kvCallingData.getTableName())
                .value(Collections.singletonList(kvCallingData.getValues()))
                .build();
    }

    /**
     * A status other than SUCCEED counts as no data, so queryAndUpdate inserts rather than
     * updates.
     */
    private boolean hasDataInDatabase(CommonResponseData responseData) {
        // status code is SUCCEED and dataValues is not empty
        return IdsStatusCode.SUCCEED.equals(responseData.getStatusCode()) && !responseData.getDataValues().isEmpty();
    }

    private boolean isValuesEmpty(Map<String, Object> values) {
        return values == null || values.isEmpty();
    }

    /**
     * If the list has any null or empty map, the whole batch counts as empty. The null check runs
     * first, and anyMatch stops at the first null, so Map::isEmpty is never called on a null
     * entry.
     */
    private boolean isBatchValuesEmpty(KvCallingData.BatchValues batchValues) {
        return batchValues == null
                || batchValues.getBatchValues() == null
                || batchValues.getBatchValues().stream().anyMatch(Objects::isNull)
                || batchValues.getBatchValues().stream().anyMatch(Map::isEmpty);
    }

    private Params generateResponseParams(CommonResponseData response) {
        IGenerateResponseUtil responseUtil = Container.getCurrent().getComponent(IGenerateResponseUtil.class);
        return responseUtil.generateParams(response);
    }

    /**
     * Gives each value map a String updateTime. A missing one is set to the current epoch
     * milliseconds as a string, and a present non-String value, such as a Long, fails the request
     * with PARAM_INVALID. The maps are changed in place, so maps earlier in the list may already
     * be filled in when a later one throws.
     */
    private void checkUpdateTime(KvData kvData) {
        for (Map<String, Object> map : kvData.getValue()) {
            Object value = map.get("updateTime");
            if (value == null) {
                map.put("updateTime", String.valueOf(System.currentTimeMillis()));
            } else if (!(value instanceof String)) {
                Logger.error(TAG, "input updateTime data type invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "input updateTime data type invalid");
            }
        }
    }
}
