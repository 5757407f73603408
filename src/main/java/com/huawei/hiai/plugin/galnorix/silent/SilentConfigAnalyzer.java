/*
 * Turns the active update configuration from SilentConfigManager into scheduling decisions for
 * silent plugin updates. Most queries first pick a per-priority job config through findConfig and
 * fall back to fixed defaults when that config, or the whole configuration, is missing.
 * checkSilentCondition samples screen state and CPU usage and decides whether the update may run
 * now, reporting retry intent through a callback. getScheduleDelay and applyJobConstraints shape
 * the job that reschedules it. The two delay helpers share a day-stamped counter in shared
 * preferences, so each same-day call raises the next delay.
 */
package com.huawei.hiai.plugin.galnorix.silent;

import android.app.job.JobInfo;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.config.JobServiceConfig2;
import com.huawei.hiai.plugin.update.silent.config.PluginInfo;
import com.huawei.hiai.plugin.update.silent.config.UpdateConfig;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.ids.core.base.utils.ICpuUtil;
import com.huawei.intelligence.component.Container;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SilentConfigAnalyzer {
    /**
     * Receives true when the condition failed while retries remain, and false when it failed with
     * retries used up or when the screen or CPU readings were unavailable.
     */
    public interface SilentCallback {
        void onResult(boolean isDelayNow);
    }

    /**
     * The holder class is loaded on the first getInstance call, so the singleton is created lazily
     * and exactly once, with thread safety given by JVM class initialisation.
     */
    private static class SilentAnalyzerHolder {
        private static final SilentConfigAnalyzer INSTANCE = new SilentConfigAnalyzer();
    }

    // Doubles the configured delay for every repeated query on the same day, capped at 12 hours.
    private long computeBackoffDelay(Optional<JobServiceConfig2> config) {
        // The caller must pass a present Optional. The charge retry delay is in minutes, so 10
        // becomes 600,000 ms.
        long delay = config.get()
                .getChargeRetryDelay() * 60 * 1000L;
        String currentDate = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(),
                "SP_SILENT_CONDITION_DATE", "");
        String newDate = SilentUpdateUtil2.getCurrentDate();
        // The stored count plus one is the exponent. With a stored count of 2 on the same day, a
        // 600,000 ms base becomes 600,000 × 8 = 4,800,000 ms, and 3 is stored.
        int exponentialBackoffFactor =
                PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                        "SP_SILENT_CONDITION_COUNT",
                        0) + 1;
        int newExponentialBackoffFactor = 0;
        // On a new day the base delay is used unchanged and the stored count resets to 0, so the
        // next call on that day doubles it.
        if (newDate.equals(currentDate)) {
            delay *= (int) Math.pow(2.0, exponentialBackoffFactor);
            newExponentialBackoffFactor = exponentialBackoffFactor;
        }
        PreferencesUtil.storePrefString(AppContextHolder.getAppContext(), "SP_SILENT_CONDITION_DATE",
                newDate);
        // Storing at most 8 bounds the exponent at 9, a 512× multiplier, before the 12-hour cap of
        // 43,200,000 ms applies.
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "SP_SILENT_CONDITION_COUNT",
                8 > newExponentialBackoffFactor ? newExponentialBackoffFactor : 8);
        HiAILog.i("SilentConfigAnalysis", "car query mars currentDate=" + newDate + ",queryCount=" + newExponentialBackoffFactor);
        return delay > 12 * 60 * 60 * 1000L ? 12 * 60 * 60 * 1000L : delay;
    }

    /**
     * Uses the same backoff as computeBackoffDelay, but from a fixed 5-minute base. It reads and
     * writes the same two preference keys, so both methods advance one shared counter. For
     * example, a stored count of 3 on the same day gives 300,000 × 16 = 4,800,000 ms, and at the
     * maximum exponent of 9, 153,600,000 ms is cut to the 12-hour cap.
     */
    private long computeDefaultDelay() {
        String currentDate = PreferencesUtil.getPrefString(AppContextHolder.getAppContext(),
                "SP_SILENT_CONDITION_DATE", "");
        String newDate = SilentUpdateUtil2.getCurrentDate();
        int exponentialBackoffFactor =
                PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                        "SP_SILENT_CONDITION_COUNT",
                        0)
                        + 1;
        long delay;
        int newExponentialBackoffFactor = 0;
        if (newDate.equals(currentDate)) {
            delay = 5 * 60 * 1000L * (int) Math.pow(2.0, exponentialBackoffFactor);
            newExponentialBackoffFactor = exponentialBackoffFactor;
        } else {
            delay = 5 * 60 * 1000L;
        }
        PreferencesUtil.storePrefString(AppContextHolder.getAppContext(), "SP_SILENT_CONDITION_DATE",
                newDate);
        PreferencesUtil.storePrefInt(AppContextHolder.getAppContext(), "SP_SILENT_CONDITION_COUNT",
                8 > newExponentialBackoffFactor ? newExponentialBackoffFactor : 8);
        HiAILog.i("SilentConfigAnalysis", "car query mars currentDate=" + newDate + ",queryCount=" + newExponentialBackoffFactor);
        return delay > 12 * 60 * 60 * 1000L ? 12 * 60 * 60 * 1000L : delay;
    }

    public static SilentConfigAnalyzer getInstance() {
        return SilentAnalyzerHolder.INSTANCE;
    }

    /**
     * Returns false only when CPU usage is at or above the priority's threshold and either
     * screen-off is not required or the screen is on (state 1). Every other combination returns
     * true without calling back. On a false result the callback gets whether the retry count is
     * still within the limit: with count 3, limit 6, CPU 45 and threshold 40, it calls back with
     * true and returns false.
     */
    private boolean shouldDelayCharge(int screenState, double cpuUsage, boolean isNeedScreenOff,
            SilentCallback callback, String priority) {
        // The key follows findConfig's branches: "high", "medium", and anything else reads the low
        // counter. A missing key counts as 0.
        int retryCount = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(),
                "high".equals(priority) ? "HIGH_CHARGE_DELAY_RETRY_COUNT"
                : "medium".equals(priority) ? "MEDIUM_CHARGE_DELAY_RETRY_COUNT" : "LOW_CHARGE_DELAY_RETRY_COUNT", 0);
        int totalCount = getRetryLimit(priority);
        // The comparison is inclusive, so a limit of 6 still allows a retry count of 6.
        boolean isNeedReschedule = retryCount <= totalCount;
        int chargeRetry = getChargeRetryLimit(priority);
        HiAILog.i("SilentConfigAnalysis", priority + "charge delay retry,"
                + "retryCount=" + retryCount + ",totalCount=" + totalCount + ""
                + ",isNeedReschedule=" + isNeedReschedule);
        if (isNeedScreenOff) {
            if (isNeedReschedule) {
                if (screenState == 1) {
                    if (cpuUsage >= chargeRetry) {
                        if (callback != null) {
                            callback.onResult(true);
                        }
                        return false;
                    }
                    return true;
                }
                return true;
            } else if (screenState == 1 && !(cpuUsage < chargeRetry)) {
                if (callback != null) {
                    callback.onResult(false);
                }
                return false;
            } else {
                return true;
            }
        } else if (!isNeedReschedule) {
            if (cpuUsage < chargeRetry) {
                return true;
            }
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        } else if (cpuUsage >= chargeRetry) {
            if (callback != null) {
                callback.onResult(true);
            }
            return false;
        }
        return true;
    }

    /**
     * Accepts the configured batch size only when it lies in (0, 200 MiB]. Otherwise, or with no
     * config or rules, it falls back to 160 MiB (167,772,160 bytes).
     */
    public synchronized long getMaxCacheSize() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();

        long maxCacheSize = 160 * 1024 * 1024L;
        if (config != null && config.getPluginBatchUpdateRules() != null && config.getPluginBatchUpdateRules()
                .getBatchSizeLimit() > 0
                && config.getPluginBatchUpdateRules().getBatchSizeLimit() <= 200 * 1024 * 1024L) {
            maxCacheSize = config.getPluginBatchUpdateRules().getBatchSizeLimit();
        }

        return maxCacheSize;
    }

    /**
     * A negative configured count is clamped to 0, while a missing config gives 6.
     */
    public int getRetryLimit(String priority) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return 6;
        }
        return config.get().getChargeRetryCount() < 0 ? 0 : config.get().getChargeRetryCount();
    }

    private SilentConfigAnalyzer() {
    }

    /**
     * A null priority or missing config gives empty, and any priority other than "high" or
     * "medium" selects the low config. Medium resolves to the car-specific entry on car devices,
     * so the same priority reads different settings on different devices.
     */
    public synchronized Optional<JobServiceConfig2> findConfig(String priority) {
        if (priority == null) {
            return Optional.empty();
        }
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            return Optional.empty();
        }
        if ("high".equals(priority)) {
            if (config.getHigh() == null) {
                return Optional.empty();
            }
            return Optional.of(config.getHigh());
        } else if ("medium".equals(priority)) {
            if (SilentUpdateUtil2.isCarDevice()) {
                if (config.getCarMedium() == null) {
                    return Optional.empty();
                }
                return Optional.of(config.getCarMedium());
            } else {
                if (config.getMedium() == null) {
                    return Optional.empty();
                }
                return Optional.of(config.getMedium());
            }
        } else {
            if (config.getLow() == null) {
                return Optional.empty();
            }
            return Optional.of(config.getLow());
        }
    }

    /**
     * Returns the CPU usage threshold used by shouldDelayCharge. The configured value is used as
     * is, and only a missing config falls back to 40 on car devices or 20 elsewhere.
     */
    public int getChargeRetryLimit(String priority) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return SilentUpdateUtil2.isCarDevice() ? 40 : 20;
        }
        return config.get().getCpuUsage();
    }

    /**
     * Gives an empty list when there is no config or no batch rules; otherwise the rules' own
     * group list is returned.
     */
    public synchronized List<List<PluginInfo>> getWhitelistGroups() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null || config.getPluginBatchUpdateRules() == null) {
            return Collections.emptyList();
        }
        return config.getPluginBatchUpdateRules().getSilentUpdateGroupInfo();
    }

    /**
     * Widens the network constraint to any network when the priority is flagged for mobile
     * triggering, except on car devices, where the given type stays.
     */
    public int resolveNetworkType(String priority, int networkType) {
        if (SilentUpdateUtil2.isTriggerWithMobile(priority) && !SilentUpdateUtil2.isCarDevice()) {
            return JobInfo.NETWORK_TYPE_ANY;
        }
        return networkType;
    }

    /**
     * Reads the plugin update whitelist, treating null and empty alike as absent; isWhitePackage
     * depends on this.
     */
    public synchronized Optional<List<String>> getWhitePackageSigns() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            return Optional.empty();
        }
        List<String> whitePackageSigns = config.getPluginUpdateWhitelist();
        if (whitePackageSigns == null || whitePackageSigns.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(whitePackageSigns);
    }

    /**
     * A screen state of -1 counts as an error only when the screen must be off, while a CPU
     * reading of -1 always does. Both cases report false to the callback and return false before
     * shouldDelayCharge runs.
     */
    public boolean checkSilentCondition(SilentCallback callback, String priority) {
        int screenState = SilentUpdateUtil2.getScreenState();
        double cpuUsage = Container.getCurrent().getComponent(ICpuUtil.class).getCpuUsage();
        HiAILog.i("SilentConfigAnalysis",
                "condition isScreenOn=" + (screenState == 1) + ",cpuUsage=" + cpuUsage + ",priority=" + priority);
        boolean isNeedScreenOff = isAllowed(priority);
        if ((isNeedScreenOff && screenState == -1) || cpuUsage == -1) {
            HiAILog.e("SilentConfigAnalysis", "system error when get the screen state or cpu usage");
            if (callback != null) {
                callback.onResult(false);
            }
            return false;
        }
        return shouldDelayCharge(screenState, cpuUsage, isNeedScreenOff, callback, priority);
    }

    /**
     * A negative or missing reschedule count falls back to 6.
     */
    public synchronized int getRetryCount() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();

        if (config == null) {
            return 6;
        }
        return config.getReScheduleCount() >= 0 ? config.getReScheduleCount() : 6;
    }

    /**
     * The reschedule delay is in minutes, so 30 gives 1,800,000 ms. A negative value or missing
     * config gives 2 hours (7,200,000 ms).
     */
    public synchronized long getIntervalMillis() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            return 2 * 60 * 60 * 1000L;
        }
        return config.getReScheduleDelay() >= 0 ? config.getReScheduleDelay() * 60 * 1000L : 2 * 60 * 60 * 1000L;
    }

    /**
     * The charge path uses the day-stamped backoff, from the configured delay or from the 5-minute
     * base when the job config is missing or its delay is negative. The other path returns a flat
     * interval. Every charge-path call updates the shared preference counter, so each call changes
     * the next result.
     */
    public long getScheduleDelay(boolean isFromCharge, String priority) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return isFromCharge ? computeDefaultDelay() : 2 * 60 * 60 * 1000L;
        }
        if (isFromCharge) {
            return config.get().getChargeRetryDelay() < 0 ? computeDefaultDelay() : computeBackoffDelay(config);
        } else {
            return getIntervalMillis();
        }
    }

    /**
     * Returns the screen-off requirement, which defaults to true when the priority has no job
     * config.
     */
    public boolean isAllowed(String priority) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return true;
        }
        return config.get().isNeedScreenOff();
    }

    /**
     * The update delay is in minutes, so 60 gives 3,600,000 ms. A negative value or missing config
     * gives 24 hours (86,400,000 ms).
     */
    public long getPeriodMillis(String priority) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return 24 * 60 * 60 * 1000L;
        }
        return config.get().getUpdateDelay() >= 0 ? 1000L * (config.get().getUpdateDelay() * 60) : 24 * 60 * 60 * 1000L;
    }

    /**
     * Reads the whitePackageSigned list, a different field from the one getWhitePackageSigns
     * reads. Null or empty gives empty.
     */
    public synchronized Optional<List<String>> loadWhitePackageSigns() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            HiAILog.e("SilentConfigAnalysis", "config is null");
            return Optional.empty();
        }
        List<String> whitePackageSigns = config.getWhitePackageSigned();
        HiAILog.i("SilentConfigAnalysis", "whitePackageSigns: " + whitePackageSigns);
        if (whitePackageSigns == null || whitePackageSigns.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(whitePackageSigns);
    }

    /**
     * Silent update counts as off when no config is loaded.
     */
    public synchronized boolean isSilentEnabled() {
        UpdateConfig config = SilentConfigManager.getInstance().getCurrentConfig();
        if (config == null) {
            return false;
        }
        return config.isBatchSwitch();
    }

    /**
     * Leaves the builder untouched and returns false when the priority has no job config. Network
     * types outside 0 to 4 fall back to unmetered before resolveNetworkType may widen them. The
     * isOn flag picks one of two constraint sets: device idle with battery-not-low, or charging
     * with an optional minimum latency.
     */
    public boolean applyJobConstraints(JobInfo.Builder builder, boolean isOn, String priority,
            boolean needLatency) {
        Optional<JobServiceConfig2> config = findConfig(priority);
        if (!config.isPresent()) {
            return false;
        }
        int networkType = config.get().getNetworkType() >= 0 && config.get().getNetworkType() <= 4 ?
                config.get().getNetworkType() : JobInfo.NETWORK_TYPE_UNMETERED;
        networkType = resolveNetworkType(priority, networkType);

        builder.setRequiresStorageNotLow(config.get().isStorageNotLow());
        builder.setRequiredNetworkType(networkType);

        if (isOn) {
            builder.setRequiresDeviceIdle(config.get().isCpuIdle());
            builder.setRequiresBatteryNotLow(config.get().isBatteryNotLow());
        } else {
            builder.setRequiresCharging(config.get().isCharging());
            if (needLatency) {
                // The charging delay is in minutes. A negative value passes 5 minutes (300,000 ms)
                // to getRandomDelay.
                builder.setMinimumLatency(SilentUpdateUtil2.getRandomDelay(config.get().getChargingDelay() < 0 ?
                        5 * 60 * 1000L : config.get().getChargingDelay() * 60 * 1000L));
            }
        }
        return true;
    }

    /**
     * Tests exact list membership, so the result is false when the whitelist is missing or empty.
     */
    public synchronized boolean isWhitePackage(String packageSign) {
        Optional<List<String>> whitePackageSigns = getWhitePackageSigns();
        if (whitePackageSigns.isPresent()) {
            return whitePackageSigns.get().contains(packageSign);
        }
        return false;
    }
}
