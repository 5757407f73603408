/*
 * Serves cloud KvSync requests by reading a KvCallingData from the "idskvcommondata" entry of
 * Params, passing the work to one KvSyncHelper taken from the container, and wrapping its
 * CommonResponseData through IGenerateResponseUtil. Sync, setting and deleting sync properties,
 * and adding and removing sync scopes are handled here, while insert, delete, update, query and
 * queryAll throw NOT_SUPPORT_OPERATION. Each sync call is rate-limited by a FrequencyController
 * keyed by table, sync id type and sync id. The limits come from a static per-caller map that
 * updateSyncConfig fills, with a "common" entry and then fixed defaults as fallbacks.
 */
package com.huawei.ids.core.data.service.kvsync;

import com.huawei.ids.core.data.sync.KvSyncHelper;
import com.huawei.ids.core.data.sync.SyncProperty;
import com.huawei.ids.core.data.sync.SyncScope;
import com.huawei.ids.core.data.utils.FrequencyController;
import com.huawei.ids.core.data.utils.IGenerateResponseUtil;
import com.huawei.ids.core.data.utils.IParseParamsUtil;
import com.huawei.ids.core.data.utils.ParamUtil;
import com.huawei.ids.core.local.common.Params;
import com.huawei.ids.core.sdk.CommonResponseData;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.kvsync.KvCallingData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * description: KvSync云端服务类
 */
public class KvSyncCloudDataService implements IKvSyncDataService {
    private static final String TAG = "KvSyncCloudDataService";

    /**
     * The default period is in minutes, so 1440 means one day, and it allows 50 syncs within that
     * period.
     */
    private static final long DEFAULT_SYNC_LIMIT_PERIOD = 1440L;
    private static final long DEFAULT_SYNC_LIMIT_TIMES = 50L;
    /**
     * Converts minutes to milliseconds: 1440 * 60000 = 86,400,000 ms for the default period.
     */
    private static final long MIN_TO_MILLISECONDS = 60 * 1000;
    /**
     * Key of the callerSyncLimits entry that applies to callers without an entry of their own.
     */
    private static final String COMMON_FIELD = "common";
    /**
     * Maps each caller to {period in minutes, max syncs}. It is a static plain HashMap, so every
     * instance shares it; updateSyncConfig writes it and sync reads it.
     */
    private static Map<String, long[]> callerSyncLimits = new HashMap<>();

    private KvSyncHelper kvSyncHelper;

    /**
     * constructor
     */
    public KvSyncCloudDataService() {
        kvSyncHelper = Container.getCurrent().getComponent(KvSyncHelper.class);
    }

    private Params generateResponseParams(CommonResponseData commonResponseData) {
        IGenerateResponseUtil generateResponseUtil = Container.getCurrent().getComponent(IGenerateResponseUtil.class);
        return generateResponseUtil.generateParams(commonResponseData);
    }

    /**
     * Joins the parts with no separator; for example "t1", "userId", "42" gives "t1userId42".
     */
    private String getFrequencyKey(String tableName, String syncIdType, String syncId) {
        return tableName + syncIdType + syncId;
    }

    /**
     * Reads table name, sync id, id type, direction and scope for setProperties, unlike the
     * primary form, which reads only table name and sync id.
     */
    private SyncProperty getFullSyncProperty(Map<String, Object> values) {
        SyncProperty syncProperty = new SyncProperty();
        syncProperty.setTableNameFromMap(values)
                .setSyncIdFromMap(values)
                .setSyncIdTypeFromMap(values)
                .setSyncDirectionFromMap(values)
                .setSyncScopeFromMap(values);
        return syncProperty;
    }

    private KvCallingData getKvCallingData(Params params) {
        IParseParamsUtil parseParamsUtil = Container.getCurrent().getComponent(IParseParamsUtil.class);
        return (KvCallingData) parseParamsUtil.getPackable(params, "idskvcommondata");
    }

    /**
     * Lookup order is the caller's own entry, then "common", then {1440, 50}. The array stored in
     * the map is returned itself, not a copy.
     */
    private long[] getNewestSyncConfig(String caller) {
        if (callerSyncLimits.containsKey(caller)) {
            return callerSyncLimits.get(caller);
        }
        long[] syncConfig = callerSyncLimits.get(COMMON_FIELD);
        if (syncConfig == null) {
            syncConfig = new long[] {DEFAULT_SYNC_LIMIT_PERIOD, DEFAULT_SYNC_LIMIT_TIMES};
        }
        return syncConfig;
    }

    private SyncProperty getPrimarySyncProperty(Map<String, Object> values) {
        SyncProperty syncProperty = new SyncProperty();
        syncProperty.setTableNameFromMap(values).setSyncIdFromMap(values);
        return syncProperty;
    }

    /**
     * Builds one SyncScope per batch map, each carrying the request's table name and caller. A
     * missing batch list, any null entry or any empty map rejects the whole request with
     * PARAM_INVALID before any scope is built. An empty list passes, and the helper then receives
     * an empty scope list.
     */
    private List<SyncScope> getSyncScopeList(Params params) {
        List<SyncScope> syncScopeList = new ArrayList<>();
        KvCallingData kvCallingData = getKvCallingData(params);
        KvCallingData.BatchValues batchValues = kvCallingData.getBatchValues();
        if (batchValues == null || batchValues.getBatchValues() == null
            || batchValues.getBatchValues().stream().anyMatch(Objects::isNull)
            || batchValues.getBatchValues().stream().anyMatch(Map::isEmpty)) {
            Logger.error(TAG, "batchValues is null or batchValues getBatchValues is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "batchValues is null");
        }
        batchValues.getBatchValues().forEach(values -> {
            SyncScope syncScope = new SyncScope();
            syncScope.setKeyValues(values);
            syncScope.setTableName(kvCallingData.getTableName());
            syncScope.setCaller(kvCallingData.getCaller());
            syncScopeList.add(syncScope);
        });
        return syncScopeList;
    }

    private Params syncImpl(String caller, String tableName, String syncId, String syncIdType) {
        // 获取同步频率配置
        long[] syncConfig = getNewestSyncConfig(caller);
        // 创建限制器
        String key = getFrequencyKey(tableName, syncIdType, syncId);
        // With the defaults, the controller gets a 86,400,000 ms window and a cap of 50 syncs for
        // this key.
        FrequencyController frequncyController =
            new FrequencyController(key, syncConfig[0] * MIN_TO_MILLISECONDS, syncConfig[1]);
        // 判断是否超过
        if (!frequncyController.checkFrequency()) {
            Logger.error(TAG, "sync exceed limit");
            // The message reports the per-period cap, for example 50 with the defaults.
            throw new IdsException(IdsStatusCode.SYNC_FREQUENCY_LIMIT, "sync exceed limit:%d", syncConfig[1]);
        }
        // 执行同步逻辑
        CommonResponseData commonResponseData;
        // "public" syncs ignore syncId, although sync() still requires one.
        switch (syncIdType) {
            case "deviceId":
                commonResponseData = kvSyncHelper.syncWithDeviceId(caller, tableName, syncId);
                break;
            case "userId":
                commonResponseData = kvSyncHelper.syncWithUid(caller, tableName, syncId);
                break;
            case "public":
                commonResponseData = kvSyncHelper.syncPublic(caller, tableName);
                break;
            default:
                Logger.error(TAG, "sync id type is invalid");
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "sync id type is invalid");
        }
        // 更新限制器
        frequncyController.updateFrequency();
        return generateResponseParams(commonResponseData);
    }

    /**
     * updateSyncConfig
     *
     * @param caller      调用方
     * @param limitPeriod 限制周期（分钟）
     * @param limitTimes  周期内最大同步次数
     */
    public static void updateSyncConfig(String caller, long limitPeriod, long limitTimes) {
        // Replaces any earlier limits for this caller; passing "common" as the caller sets the
        // fallback used by every caller without its own entry.
        long[] config = {limitPeriod, limitTimes};
        callerSyncLimits.put(caller, config);
    }

    @Override
    public Params addSyncScope(Params params) throws IdsException {
        Logger.info(TAG, "addSyncScope called");
        List<SyncScope> syncScopeList = getSyncScopeList(params);
        CommonResponseData commonResponseData = kvSyncHelper.addSyncScope(syncScopeList);
        return generateResponseParams(commonResponseData);
    }

    @Override
    public Params delete(Params params) throws IdsException {
        Logger.info(TAG, "delete called");
        // Row operations are not offered by this service; each logs the call and throws
        // NOT_SUPPORT_OPERATION.
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation delete");
    }

    @Override
    public Params deleteProperties(Params params) throws IdsException {
        Logger.info(TAG, "deleteProperties called");
        KvCallingData kvCallingData = getKvCallingData(params);
        // Deleting a property needs only the table name and sync id from the request values.
        SyncProperty syncProperty = getPrimarySyncProperty(kvCallingData.getValues());
        CommonResponseData commonResponseData =
            kvSyncHelper.deleteSyncProperty(syncProperty, kvCallingData.getCaller());
        return generateResponseParams(commonResponseData);
    }

    @Override
    public Params deleteSyncScope(Params params) throws IdsException {
        Logger.info(TAG, "deleteSyncScope called");
        List<SyncScope> syncScopeList = getSyncScopeList(params);
        CommonResponseData commonResponseData = kvSyncHelper.deleteSyncScope(syncScopeList);
        return generateResponseParams(commonResponseData);
    }

    @Override
    public Params insert(Params params) throws IdsException {
        Logger.info(TAG, "insert called");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation insert");
    }

    @Override
    public Params query(Params params) throws IdsException {
        Logger.info(TAG, "query called");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation query");
    }

    @Override
    public Params queryAll(Params params) throws IdsException {
        Logger.info(TAG, "queryAll called");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation queryAll");
    }

    @Override
    public Params setProperties(Params params) throws IdsException {
        Logger.info(TAG, "setProperties called");
        KvCallingData kvCallingData = getKvCallingData(params);
        // Setting a property reads the full set of fields, including direction and scope, from the
        // request values.
        SyncProperty syncProperty = getFullSyncProperty(kvCallingData.getValues());
        CommonResponseData commonResponseData = kvSyncHelper.setSyncProperty(syncProperty, kvCallingData.getCaller());
        return generateResponseParams(commonResponseData);
    }

    @Override
    public Params sync(Params params) throws IdsException {
        Logger.info(TAG, "sync called");
        KvCallingData kvCallingData = getKvCallingData(params);
        String tableName = kvCallingData.getTableName();
        // syncId and syncIdType must both be present as strings in the request values, otherwise
        // PARAM_INVALID is thrown before any rate check.
        String syncId = ParamUtil.getStringFromMap(kvCallingData.getValues(), "syncId")
            .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "syncId invalid"));
        String syncIdType = ParamUtil.getStringFromMap(kvCallingData.getValues(), "syncIdType")
            .orElseThrow(() -> new IdsException(IdsStatusCode.PARAM_INVALID, "syncIdType invalid"));
        return syncImpl(kvCallingData.getCaller(), tableName, syncId, syncIdType);
    }

    @Override
    public Params update(Params params) throws IdsException {
        Logger.info(TAG, "update called");
        throw new IdsException(IdsStatusCode.NOT_SUPPORT_OPERATION, "not support operation update");
    }
}
