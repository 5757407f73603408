/*
 * Runs key-value sync operations against a local SyncDao, which SyncDaoFactory selects by the
 * request's table name. Each public operation passes its name to getResponseBundle, which unpacks
 * the request, converts it to SyncData, picks the DAO and dispatches on the operation. Inserts and
 * updates give an "updateTime" to rows that lack one before writing. Update is an upsert that
 * queries first and skips the write when the stored values already match.
 */
package com.huawei.ids.service.kvsync;

import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsKvCommonData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.b0;

import galnorix.hiaia.galnorix.galnorix.hiaid.SyncDao;
import galnorix.hiaia.galnorix.galnorix.hiaid.hiaia.SyncData;
import galnorix.hiaia.galnorix.hiaic.SyncDaoFactory;
import galnorix.hiaia.galnorix.hiaii.ValueConverter;
import galnorix.hiaia.galnorix.hiaii.ResultUtils;

import java.util.Map;
import java.util.Optional;

/**
 * 同步数据实现类
 *
 */
public class KvSyncLocalDataService implements IKvSyncDataService {
    private static final String TAG = "KvSyncLocalDataService";

    /**
     * Operation names, used only as switch labels inside getResponseBundle.
     */
    private static final String QUERY = "query";

    private static final String QUERYALL = "queryAll";

    private static final String DELETE = "delete";

    private static final String INSERT = "insert";

    private static final String UPDATE = "update";

    /**
     * 比较结果是否相同
     *
     * @param localData   从数据库中查询的数据
     * @param inSyncData 请求中的数据
     * @return 是否相同
     */
    private boolean checkIdsDataIsEqual(IdsCommonResponseData localData, SyncData inSyncData) {
        // Every stored row is checked only against the first incoming row, and only on keys that
        // row contains, so stored keys it lacks are ignored. For example, stored {a, b, c} against
        // incoming {a, b} compares a and b only. Values are compared as text from
        // ValueConverter.asText, an empty stored list gives true, and at least one incoming row is
        // expected.
        for (Map<String, Object> dataValue : localData.getDataValues()) {
            for (Map.Entry<String, Object> entry : dataValue.entrySet()) {
                String entryKey = entry.getKey();

                if (inSyncData.getRows().get(0).containsKey(entryKey)) {
                    String localValue =
                            ValueConverter.asText(inSyncData.getRows().get(0).get(entryKey));
                    String inputValue = ValueConverter.asText(entry.getValue());

                    if (localValue.equals(inputValue)) {
                        continue;
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 检查更新update时间,如果没有更新时间,没有此字段则添加
     *
     * @param inSyncData 入参
     * @return true: 添加成功
     */
    private boolean checkUpdateTime(SyncData inSyncData) {
        // Rows are changed in place. A missing or null updateTime gets the current time in
        // milliseconds as a string, and a present value must already be a String, or the check
        // fails and the caller returns invalid-param without writing.
        for (Map<String, Object> row : inSyncData.getRows()) {
            Object updateTimeObj = row.get("updateTime");
            if (updateTimeObj == null) {
                row.put("updateTime", String.valueOf(System.currentTimeMillis()));
                continue;
            }
            if (!(updateTimeObj instanceof String)) {
                HiAILog.e(TAG, "input updateTime data type invalid");
                return false;
            }
        }
        return true;
    }

    /**
     * 将入参转化成 syncData
     *
     * @param inData 入参
     * @return 转化后 SyncData
     */
    private Optional<SyncData> convertIdsKvCommonData(IdsKvCommonData inData) {
        // Returns empty only when both the single values and the batch values are empty. When both
        // are given, the batch list wins and the single map is dropped.
        SyncData syncData = new SyncData();
        Map<String, Object> values = inData.getValues();
        IdsKvCommonData.BatchValues batchValues = inData.getBatchValues();

        // 校验入参是否为空
        if (isValuesEmpty(values) && isBatchValuesEmpty(batchValues)) {
            HiAILog.e(TAG, "idsKvCommonData is empty");
            return Optional.empty();
        }

        syncData.setTableName(inData.getTableName());
        // 批量数据转换
        if (!isBatchValuesEmpty(batchValues)) {
            syncData.setBatchValues(batchValues.getBatchValues());
        } else {
            syncData.setValues(values);
        }
        return Optional.of(syncData);
    }

    /**
     * Checks run in order: the request is present, it converts to SyncData, and a local DAO exists
     * for its table. Each failure gives invalid-param before any DAO call, and the DAO is chosen
     * by the same table name that is copied into the SyncData.
     */
    private Bundle getResponseBundle(Bundle inBundle, String operationType) {
        Optional<IdsKvCommonData> idsKvCommonData = b0.b(inBundle, "idskvcommondata");
        if (!idsKvCommonData.isPresent()) {
            return ResultUtils.invalidParamBundle();
        }

        Optional<SyncData> syncData = convertIdsKvCommonData(idsKvCommonData.get());
        if (!syncData.isPresent()) {
            return ResultUtils.invalidParamBundle();
        }

        Optional<SyncDao> optionalSynchronizeDao = SyncDaoFactory.get("local", idsKvCommonData.get().getTableName());
        if (!optionalSynchronizeDao.isPresent()) {
            HiAILog.e(TAG, "KvDataDao not present");
            return ResultUtils.invalidParamBundle();
        }

        String protectLevel = inBundle.getString("protect_level");

        // 根据不同的操作调用不同的接口
        switch (operationType) {
            case QUERY:
                return ResultUtils.commonResponseToBundle(optionalSynchronizeDao.get().query(syncData.get(), protectLevel));
            case QUERYALL:
                return ResultUtils.commonResponseToBundle(optionalSynchronizeDao.get().queryAll(syncData.get(), protectLevel));
            case INSERT:
                // Insert adds missing updateTime values first, and a non-String updateTime stops
                // the insert.
                if (!checkUpdateTime(syncData.get())) {
                    return ResultUtils.invalidParamBundle();
                }
                return ResultUtils.commonResponseToBundle(optionalSynchronizeDao.get().insert(syncData.get(), protectLevel));
            case UPDATE:
                return queryAndUpdate(optionalSynchronizeDao.get(), syncData.get(), protectLevel);
            case DELETE:
                return ResultUtils.commonResponseToBundle(optionalSynchronizeDao.get().delete(syncData.get(), protectLevel));
            default:
                HiAILog.e(TAG, "not support this operation");
                return ResultUtils.invalidParamBundle();
        }
    }

    /**
     * 查看本地表中是否有数据
     *
     * @param idsCommonResponseData 查询结果
     * @return true:有数据  false:无数据
     */
    private boolean hasDataInDatabase(IdsCommonResponseData idsCommonResponseData) {
        // Data counts as present only for a successful query with code 0 and at least one row, so
        // a failed query leads to an insert.
        return idsCommonResponseData.getRetCode() == 0
                && !idsCommonResponseData.getDataValues().isEmpty();
    }

    /**
     * 判断批量插入数据是否为空
     *
     * @param batchValues 需要插入的BatchValues类型的数据
     * @return true  批量插入数据为空
     */
    private boolean isBatchValuesEmpty(final IdsKvCommonData.BatchValues batchValues) {
        return batchValues == null || batchValues.getBatchValues() == null || batchValues.getBatchValues().isEmpty();
    }

    /**
     * 判断单个插入数据是否为空
     *
     * @param values 需要插入的Map类型的数据
     * @return true  插入数据为空
     */
    private boolean isValuesEmpty(Map<String, Object> values) {
        return values == null || values.isEmpty();
    }

    /**
     * 先查询在触发更新
     *
     * @param synchronizeDao 数据库操作
     * @param syncData  同步数据
     * @param protectLevel          保护级别
     * @return 更新是否成功
     */
    private Bundle queryAndUpdate(SyncDao synchronizeDao,
                                  SyncData syncData,
                                  String protectLevel) {
        IdsCommonResponseData idsCommonResponseData;
        // The equality check runs before any updateTime is added. Adding it first would put a
        // fresh updateTime on the incoming row that is then compared with the stored one. Only the
        // two write branches add it, so a no-change result leaves the input rows untouched.
        IdsCommonResponseData queryIdsCommonResponseData =
                synchronizeDao.query(syncData, protectLevel);
        // 本地有数据更新, 本地无数据插入
        if (hasDataInDatabase(queryIdsCommonResponseData)) {
            if (checkIdsDataIsEqual(queryIdsCommonResponseData, syncData)) {
                HiAILog.i(TAG, "data equal, do not need update");
                idsCommonResponseData = ResultUtils.noUpdateResult();
            } else {
                HiAILog.i(TAG, "data not equal, update data");
                if (!checkUpdateTime(syncData)) {
                    return ResultUtils.invalidParamBundle();
                }
                idsCommonResponseData = synchronizeDao.update(syncData, protectLevel);
            }
        } else {
            HiAILog.i(TAG, "local update need to insert");
            if (!checkUpdateTime(syncData)) {
                return ResultUtils.invalidParamBundle();
            }
            idsCommonResponseData = synchronizeDao.insert(syncData, protectLevel);
        }
        return ResultUtils.commonResponseToBundle(idsCommonResponseData);
    }

    @Override
    public Bundle delete(Bundle inBundle) {
        HiAILog.i(TAG, "delete called");

        return getResponseBundle(inBundle, DELETE);
    }

    @Override
    public Bundle insert(Bundle inBundle) {
        HiAILog.i(TAG, "insert called");

        return getResponseBundle(inBundle, INSERT);
    }

    @Override
    public Bundle query(Bundle inBundle) {
        HiAILog.i(TAG, "query called");

        return getResponseBundle(inBundle, QUERY);
    }

    @Override
    public Bundle queryAll(Bundle inBundle) {
        HiAILog.i(TAG, "queryAll called");

        return getResponseBundle(inBundle, QUERYALL);
    }

    /**
     * Upsert that reports an update, an insert or no change, depending on the stored data.
     */
    @Override
    public Bundle update(Bundle inBundle) {
        HiAILog.i(TAG, "update called");

        return getResponseBundle(inBundle, UPDATE);
    }
}
