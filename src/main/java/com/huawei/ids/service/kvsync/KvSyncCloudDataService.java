/*
 * Forwards sync and sync-property requests to CloudSyncClient, while query, queryAll, insert,
 * update and delete just return an empty result. A sync request is validated, then throttled by a
 * FrequencyLimiter keyed on table, id type and id. The limiter's window and count come from the
 * current configuration for the caller's domain. Those limits live in instance fields that each
 * sync refreshes before use, so all calls on one instance share them. Setting properties sends a
 * full SyncProperty built from the request values, and deleting them sends a reduced one.
 */
package com.huawei.ids.service.kvsync;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsKvCommonData;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.b0;
import com.huawei.ids.config.ConfigManager;
import com.huawei.ids.config.bean.SyncFrequencyConfig;

import galnorix.hiaia.galnorix.hiaig.CloudSyncClient;
import galnorix.hiaia.galnorix.hiaig.SyncProperty;
import galnorix.hiaia.galnorix.hiaii.FrequencyLimiter;
import galnorix.hiaia.galnorix.hiaii.ResultUtils;
import galnorix.hiaia.galnorix.hiaii.MapValueUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 云同步实现类
 *
 */
public class KvSyncCloudDataService implements IKvSyncDataService {
    private static final String TAG = "KvSyncCloudDataService";

    private static final String FREQUENCY_TIME_RECORD_SPLIT = "_";

    /**
     * 60,000 ms per minute, used to turn the period in minutes into the limiter window.
     */
    private static final long MIN_TO_MILLISECONDS = 1000L * 60;

    /**
     * Limiter window in minutes, paired with the number of syncs allowed in it. The defaults give
     * 1440 × 60,000 = 86,400,000 ms, one day, with 10 syncs, and each sync overwrites both from
     * configuration when any is present.
     */
    private long syncLimitPeriod = 1440;

    private long syncLimitTimes = 10;

    /**
     * Plain concatenation with no separator. For example, table "t1", type "userId" and id "u1"
     * give "t1userIdu1".
     */
    private String getFrequencyKey(String domain, String syncIdType, String syncId) {
        return domain + syncIdType + syncId;
    }

    /**
     * Applies every group of fields from the values map, for use by setProperties. A null map
     * yields empty, which callers report as an invalid parameter.
     */
    private Optional<SyncProperty> getFullSyncProperty(IdsKvCommonData inData) {
        Map<String, Object> values = inData.getValues();
        if (values == null) {
            HiAILog.e(TAG, "values is null");
            return Optional.empty();
        }
        SyncProperty syncProperty = new SyncProperty();
        syncProperty.applyCore(values);
        syncProperty.applyMeta(values);
        syncProperty.applyTimestamps(values);
        syncProperty.applyOptional(values);
        return Optional.of(syncProperty);
    }

    /**
     * Applies only the core and meta groups; this reduced property is what deleteProperties sends.
     */
    private Optional<SyncProperty> getPrimarySyncProperty(IdsKvCommonData inData) {
        Map<String, Object> values = inData.getValues();
        if (values == null) {
            HiAILog.e(TAG, "values is null");
            return Optional.empty();
        }
        SyncProperty syncProperty = new SyncProperty();
        syncProperty.applyCore(values);
        syncProperty.applyMeta(values);
        return Optional.of(syncProperty);
    }

    /**
     * Limits are refreshed first so the limiter is built with this domain's settings, and the slot
     * is checked before any network call. The frequency key is made from the table name, id type
     * and id, not from the domain.
     */
    private Bundle syncImpl(String domain, String tableName, String syncId, String syncIdType) {
        updateNewestSyncConfig(domain);
        IdsCommonResponseData responseData;
        String frequencyKey = getFrequencyKey(tableName, syncIdType, syncId);
        FrequencyLimiter frequencyLimiter = new FrequencyLimiter(frequencyKey, syncLimitPeriod *
                MIN_TO_MILLISECONDS, syncLimitTimes);
        // A rejected call returns the frequency-limit bundle without contacting the cloud and
        // without recording a use.
        if (!frequencyLimiter.tryAcquire()) {
            HiAILog.e(TAG, "sync frequency exceed limit");
            return ResultUtils.frequencyLimitBundle();
        }

        // 获取同步接口类型
        switch (syncIdType) {
            // Only "deviceId", "userId" and "public" are accepted, and public sync ignores the id.
            // Any other type returns invalid-param after tryAcquire but before record, so it uses
            // up no slot.
            case "deviceId":
                responseData = CloudSyncClient.getInstance().syncByDeviceId(domain, tableName, syncId);
                break;
            case "userId":
                responseData = CloudSyncClient.getInstance().syncByUserId(domain, tableName, syncId);
                break;
            case "public":
                responseData = CloudSyncClient.getInstance().syncPublic(domain, tableName);
                break;
            default:
                HiAILog.e(TAG, "sync id type is invalid");
                return ResultUtils.invalidParamBundle();
        }
        // Recorded after the cloud call returns, whatever its result code, so a failed remote sync
        // still counts toward the limit.
        frequencyLimiter.record();
        return ResultUtils.commonResponseToBundle(responseData);
    }

    /**
     * Picks the first configuration whose domain equals the caller's, or else the first entry. For
     * example, entries A(60, 5) and B(120, 3) give 120 minutes and 3 syncs for domain B, and 60
     * and 5 for any unmatched domain. A null or empty list leaves the fields as they were: the
     * defaults, or values set by an earlier call.
     */
    private void updateNewestSyncConfig(String domain) {
        // 更新同步频率次数
        List<SyncFrequencyConfig> syncFrequencyConfigs = ConfigManager.getInstance().getCurrentConfig().getSyncFrequencyConfig();
        if (syncFrequencyConfigs == null || syncFrequencyConfigs.isEmpty()) {
            HiAILog.e(TAG, "syncFrequencyConfigs is null or empty");
            return;
        }
        for (SyncFrequencyConfig syncFrequencyConfig : syncFrequencyConfigs) {
            if (syncFrequencyConfig.getDomain().equals(domain)) {
                syncLimitPeriod = syncFrequencyConfig.getSyncLimitPeriod();
                syncLimitTimes = syncFrequencyConfig.getSyncLimitTimes();
                return;
            }
        }
        syncLimitPeriod = syncFrequencyConfigs.get(0).getSyncLimitPeriod();
        syncLimitTimes = syncFrequencyConfigs.get(0).getSyncLimitTimes();
    }

    @Override
    public Bundle delete(Bundle inBundle) {
        HiAILog.i(TAG, "delete called");
        // 暂不提供此功能
        return ResultUtils.emptyBundle();
    }

    /**
     * Needs the "idskvcommondata" request with a values map, and either one missing returns
     * invalid-param. The cloud response is converted as is.
     */
    @Override
    public Bundle deleteProperties(Bundle inBundle) {
        HiAILog.i(TAG, "setProperties called");
        Optional<IdsKvCommonData> idsKvCommonData = b0.b(inBundle, "idskvcommondata");
        if (!idsKvCommonData.isPresent()) {
            HiAILog.e(TAG, "idsKvCommonData not present");
            return ResultUtils.invalidParamBundle();
        }

        Optional<SyncProperty> syncProperty = getPrimarySyncProperty(idsKvCommonData.get());
        if (!syncProperty.isPresent()) {
            HiAILog.e(TAG, "syncProperty not present");
            return ResultUtils.invalidParamBundle();
        }

        IdsCommonResponseData responseData = CloudSyncClient.getInstance().deleteProperties(syncProperty.get());
        return ResultUtils.commonResponseToBundle(responseData);
    }

    @Override
    public Bundle insert(Bundle inBundle) {
        HiAILog.i(TAG, "insert called");
        // 暂不提供此功能
        return ResultUtils.emptyBundle();
    }

    @Override
    public Bundle query(Bundle inBundle) {
        HiAILog.i(TAG, "query called");
        // 暂不提供此功能
        return ResultUtils.emptyBundle();
    }

    @Override
    public Bundle queryAll(Bundle inBundle) {
        HiAILog.i(TAG, "query called");
        // 暂不提供此功能
        return ResultUtils.emptyBundle();
    }

    /**
     * Same checks as deleteProperties, but sends the full property built from all field groups.
     */
    @Override
    public Bundle setProperties(Bundle inBundle) {
        HiAILog.i(TAG, "setProperties called");
        Optional<IdsKvCommonData> idsKvCommonData = b0.b(inBundle, "idskvcommondata");
        if (!idsKvCommonData.isPresent()) {
            HiAILog.e(TAG, "idsKvCommonData not present");
            return ResultUtils.invalidParamBundle();
        }

        Optional<SyncProperty> syncProperty = getFullSyncProperty(idsKvCommonData.get());
        if (!syncProperty.isPresent()) {
            HiAILog.e(TAG, "syncProperty not present");
            return ResultUtils.invalidParamBundle();
        }

        IdsCommonResponseData responseData = CloudSyncClient.getInstance().setProperties(syncProperty.get());
        return ResultUtils.commonResponseToBundle(responseData);
    }

    /**
     * Checks in order: the request, a non-empty table name, the values map, then non-empty
     * "syncId" and "syncIdType" strings from that map. The first failure returns invalid-param,
     * and the caller is passed on as the domain that selects the frequency configuration.
     */
    @Override
    public Bundle sync(Bundle inBundle) {
        HiAILog.i(TAG, "sync called");
        Optional<IdsKvCommonData> optionalIdsKvCommonData = b0.b(inBundle, "idskvcommondata");
        if (!optionalIdsKvCommonData.isPresent()) {
            HiAILog.e(TAG, "idsKvCommonData not present");
            return ResultUtils.invalidParamBundle();
        }

        String tableName = optionalIdsKvCommonData.get().getTableName();
        if (TextUtils.isEmpty(tableName)) {
            HiAILog.e(TAG, "tableName is empty");
            return ResultUtils.invalidParamBundle();
        }

        Map<String, Object> values = optionalIdsKvCommonData.get().getValues();
        if (values == null) {
            HiAILog.e(TAG, "values is null");
            return ResultUtils.invalidParamBundle();
        }

        Optional<String> syncId = MapValueUtils.findString(values, "syncId");
        if (!syncId.isPresent() || TextUtils.isEmpty(syncId.get())) {
            HiAILog.e(TAG, "syncId is empty");
            return ResultUtils.invalidParamBundle();
        }

        // 检查同步类型
        Optional<String> syncIdType = MapValueUtils.findString(values, "syncIdType");
        if (!syncIdType.isPresent() || TextUtils.isEmpty(syncIdType.get())) {
            HiAILog.e(TAG, "syncIdType is empty");
            return ResultUtils.invalidParamBundle();
        }

        return syncImpl(optionalIdsKvCommonData.get().getCaller(), tableName, syncId.get(), syncIdType.get());
    }

    @Override
    public Bundle update(Bundle inBundle) {
        HiAILog.i(TAG, "update called");
        // 暂不提供此功能
        return ResultUtils.emptyBundle();
    }
}
