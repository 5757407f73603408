/*
 * Holds the one process-wide IdsConfig, read from idsConfig.json under the app data directory or,
 * failing that, from a bundled preset, and turns its job entries into scheduling requirements.
 * loadConfig is the entry point. It parses the file and, the first time a config is obtained,
 * registers an observer through IConfigRegister so that later resource updates call loadConfig
 * again. It then refreshes a map of per-job Config objects keyed by job ids 3, 6, 7, 10, 11 and 12
 * and pushes the sync frequency limits to KvSyncCloudDataService. When a job's config changes
 * after the first load, the cyclic or download listener receives the job id. getCurrentConfig
 * waits for the first loadConfig to finish, and setJobInfoByConfig reads the job map, so both
 * depend on loadConfig having run.
 */
package com.huawei.ids.core.resource.config;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.base.utils.IProductTypeUtil;
import com.huawei.ids.core.base.utils.IoUtil;
import com.huawei.ids.core.base.utils.ResourceReadUtil;
import com.huawei.ids.core.data.service.kvsync.KvSyncCloudDataService;
import com.huawei.ids.core.local.job.JobRequirements;
import com.huawei.ids.core.resource.config.bean.Config;
import com.huawei.ids.core.resource.config.bean.IdsConfig;
import com.huawei.ids.core.resource.config.bean.JobServiceConfig;
import com.huawei.ids.core.resource.config.bean.SyncFrequencyConfig;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * config manager for file "idsConfig.json".
 *
 */
public class ConfigManager {
    /**
     * config file relative path.
     */
    public static final String IDS_CONFIG_RELATIVE_PATH = "/ids/config/";

    /**
     * config file name.
     */
    public static final String IDS_CONFIG_FILE = "idsConfig.json";

    private static final String TAG = "ConfigManager";

    // 初始预置配置资源的资源版本号
    private static final int PRESET_RES_VERSION = 0;

    /**
     * Converts the minute values in job configs to milliseconds, e.g. a period of 30 becomes 30 ×
     * 60,000 = 1,800,000 ms.
     */
    private static final long MIN_TO_MILLSECOND = 1000 * 60L; // 1分钟，单位毫秒

    /**
     * Classpath resource read through ResourceReadUtil when the file under the data directory is
     * missing, unparsable or fails isValid.
     */
    private static final String IDS_PRESET_CONFIG_FILE = "ids/config/idsPresetConfig.json";

    /**
     * Seconds that getCurrentConfig waits for the first load before it returns whatever
     * currentConfig holds.
     */
    private static final long MAX_WAIT_TIME = 10L;

    /**
     * This and the next two components are looked up from the container once, when the singleton
     * is built on the first getInstance call.
     */
    private final IAppUtil appUtil = Container.getCurrent().getComponent(IAppUtil.class);

    private final IProductTypeUtil productTypeUtil = Container.getCurrent().getComponent(IProductTypeUtil.class);

    private IConfigRegister configRegister = Container.getCurrent().getComponent(IConfigRegister.class);

    // 初始配置给空值
    private IdsConfig currentConfig = new IdsConfig();

    /**
     * Counted down at the end of every loadConfig; only the first countDown has an effect, and
     * after it getCurrentConfig no longer waits.
     */
    private final CountDownLatch initCountDownLatch = new CountDownLatch(1);

    /**
     * Last Config seen per job id, filled by fillJobConfigMap; setJobInfoByConfig only accepts ids
     * present here, so it rejects every id until a load succeeds.
     */
    private Map<Integer, Config> jobConfigMap = new HashMap<>();

    // cyclic job change listener.
    private OnConfigChangeListener cyclicConfigChangeListener;

    // download job change listener.
    private OnConfigChangeListener downloadConfigChangeListener;

    // the observer of the config resource is registered once; each reload it triggers runs loadConfig again.
    private boolean isObserverRegistered;

    /**
     * config change interface.
     */
    public interface OnConfigChangeListener {
        /**
         * onChange
         *
         * @param jobId job id
         */
        void onChange(int jobId);
    }

    private ConfigManager() {
    }

    /**
     * Clears the idle and charging requirements on TV devices or when the product type is "car";
     * an empty Optional from isTvDeviceType counts as not TV. It runs after the config values are
     * applied, so it overrides isIdle and isCharging from the config.
     */
    private void adjustConfigByDeviceType(ContextHolder contextHolder, JobRequirements.Builder builder) {
        Optional<Boolean> isTvType = appUtil.isTvDeviceType(contextHolder);
        if ((isTvType.isPresent() && isTvType.get()) || ("car".equals(productTypeUtil.getProductType()))) {
            Logger.info(TAG, "not need idle or charging with this device type");
            builder.setRequiresDeviceIdle(false).setRequiresCharging(false);
        }
    }

    /**
     * Maps each job id to its section of currentConfig and routes changes by job kind: the query,
     * periodic and deadline jobs (3, 6, 7) go to the cyclic listener, and the priority download
     * jobs (10, 11, 12) go to the download listener.
     */
    private void fillJobConfigMap() {
        // 静默升级查询任务
        handleConfigChange(3, currentConfig.getSilentUpdateConfig().getQueryJob(),
            cyclicConfigChangeListener);

        // download job.
        handleConfigChange(10, currentConfig.getSilentUpdateConfig().getHighPriorityJob(),
            downloadConfigChangeListener);

        handleConfigChange(11, currentConfig.getSilentUpdateConfig().getMediumPriorityJob(),
            downloadConfigChangeListener);

        handleConfigChange(12, currentConfig.getSilentUpdateConfig().getLowPriorityJob(),
            downloadConfigChangeListener);

        // 周期上报信息任务
        handleConfigChange(6, currentConfig.getSyncJobConfig().getPeriodicJob(),
            cyclicConfigChangeListener);

        // 联网上报信息任务
        handleConfigChange(7, currentConfig.getSyncJobConfig().getDeadlineJob(),
            cyclicConfigChangeListener);
    }

    /**
     * instance
     *
     * @return instance.
     */
    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stores newConfig for jobId and calls the listener only when a previous entry exists and
     * differs by equals, so the first load just seeds the map with no callback. If the listener is
     * missing, the new value is still stored and the change is only logged, so the next reload
     * will not report it again.
     */
    private void handleConfigChange(int jobId, Config newConfig, OnConfigChangeListener changeListener) {
        if (!jobConfigMap.containsKey(jobId)) {
            jobConfigMap.put(jobId, newConfig);
            return;
        }
        if (!newConfig.equals(jobConfigMap.get(jobId))) {
            jobConfigMap.put(jobId, newConfig);
            if (changeListener == null) {
                Logger.error(TAG, "listener is null");
                return;
            }
            changeListener.onChange(jobId);
        }
    }

    private void loadConfigFromFile() {
        // Reads <parent of filesDir>/ids/config/idsConfig.json; a missing, unparsable or invalid
        // file falls through to the preset.
        Optional<IdsConfig> readConfig = ConfigParser.parse(
            IoUtil.read(ContextHolder.getAppContext().getFilesDir().getParent() + IDS_CONFIG_RELATIVE_PATH + IDS_CONFIG_FILE));
        if (!readConfig.isPresent() || !readConfig.get().isValid()) {
            readConfig = loadPresetConfig();
            // When the preset also fails, this returns and leaves currentConfig, the job map and
            // the observer state as they were, while loadConfig still releases the latch.
            if (!readConfig.isPresent()) {
                return;
            }
        }
        if (!currentConfig.equals(readConfig.get())) {
            currentConfig = readConfig.get();
        }
        // The observer is registered only after some config has been obtained, and only once,
        // because each change it reports calls loadConfig again and would otherwise add another
        // observer.
        if (!isObserverRegistered) {
            configRegister.registerObserver();
            isObserverRegistered = true;
        }
        // 填充各任务的配置
        fillJobConfigMap();

        // 应用最新的上报配置
        updateSyncFrequencyConfig();
    }

    /**
     * Parses the bundled preset, then registers the config resource at version 0 and, if no
     * mobile-download entry exists yet, registers one. Any failing step returns empty, so the
     * preset is then not used.
     */
    private Optional<IdsConfig> loadPresetConfig() {
        Logger.info(TAG, "new config is not present or invalid, read the preset config");
        Optional<IdsConfig> presetConfig = ConfigParser.parse(ResourceReadUtil.readResourceFile(IDS_PRESET_CONFIG_FILE));
        if (!presetConfig.isPresent()) {
            Logger.error(TAG, "load preset config failed");
            return Optional.empty();
        }
        // 注册资源，将初始配置的版本号注册为0
        if (!configRegister.registerRes(PRESET_RES_VERSION)) {
            Logger.error(TAG, "register resource failed");
            return Optional.empty();
        }
        // Mobile download is registered when the query finds no entry yet.
        if (!configRegister.hasRegisterResSupportMobileDownload() && !configRegister.registerResSupportMobileDownload()) {
            Logger.error(TAG, "register resource support mobile failed");
            return Optional.empty();
        }
        return presetConfig;
    }

    /**
     * Forwards each domain's sync limit period and count to KvSyncCloudDataService on every load,
     * whether or not they changed.
     */
    private void updateSyncFrequencyConfig() {
        List<SyncFrequencyConfig> syncFrequencyConfigList = currentConfig.getSyncFrequencyConfig();
        syncFrequencyConfigList.forEach(syncFrequencyConfig -> {
            KvSyncCloudDataService.updateSyncConfig(syncFrequencyConfig.getDomain(),
                syncFrequencyConfig.getSyncLimitPeriod(), syncFrequencyConfig.getSyncLimitTimes());
        });
    }

    /**
     * 获取config文件配置
     *
     * @return get current config.
     */
    public IdsConfig getCurrentConfig() {
        // On timeout or interruption this only logs and still returns currentConfig, which is the
        // empty initial IdsConfig if no load has finished.
        try {
            // wait for the initCountDownLatch releases up to max_wait_time seconds.
            if (!initCountDownLatch.await(MAX_WAIT_TIME, TimeUnit.SECONDS)) {
                Logger.error(TAG, "count down timeout");
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "count down interrupted");
        }
        return currentConfig;
    }

    /**
     * get job service config by job id.
     *
     * @param jobId job id.
     * @return job service config.
     */
    public JobServiceConfig getJobServiceConfig(int jobId) {
        // Reads currentConfig directly rather than jobConfigMap; any id other than 10 or 11,
        // including 12 or a non-download id such as 3, gets the low-priority job config.
        switch (jobId) {
            case 10:
                return currentConfig.getSilentUpdateConfig().getHighPriorityJob();
            case 11:
                return currentConfig.getSilentUpdateConfig().getMediumPriorityJob();
            default:
                return currentConfig.getSilentUpdateConfig().getLowPriorityJob();
        }
    }

    /**
     * load config.
     */
    public void loadConfig() {
        // 读取文件，更新currentConfig等配置
        loadConfigFromFile();
        // 释放等待读取配置的线程
        initCountDownLatch.countDown();
        Logger.info(TAG, "currentConfig:%s", currentConfig.toString());
    }

    /**
     * register cycle listener.
     *
     * @param listener config change listener.
     */
    public void registerCyclicConfigListener(OnConfigChangeListener listener) {
        // Only one listener of each kind is kept and a later registration replaces the earlier
        // one; null throws NullPointerException.
        Objects.requireNonNull(listener);
        cyclicConfigChangeListener = listener;
    }

    /**
     * register download config listener.
     *
     * @param listener config change listener.
     */
    public void registerDownloadConfigListener(OnConfigChangeListener listener) {
        Objects.requireNonNull(listener);
        downloadConfigChangeListener = listener;
    }

    /**
     * setJobInfoByConfig
     *
     * @param contextHolder app context.
     * @param id job id
     * @param builder job requirement builder.
     * @return true if set successfully.
     */
    public boolean setJobInfoByConfig(ContextHolder contextHolder, int id, JobRequirements.Builder builder) {
        // Returns false for a null argument or for an id that loadConfig has not yet put into
        // jobConfigMap.
        if (contextHolder == null || !jobConfigMap.containsKey(id) || builder == null) {
            Logger.error(TAG, "setJobInfoByConfig param invalid");
            return false;
        }
        Config curConfig = jobConfigMap.get(id);
        // Only JobServiceConfig entries carry scheduling fields, so any other Config subtype is
        // rejected.
        if (!(curConfig instanceof JobServiceConfig)) {
            Logger.error(TAG, "job service config invalid");
            return false;
        }
        JobServiceConfig curJobServiceConfig = (JobServiceConfig) curConfig;
        builder.setRequiresBatteryNotLow(curJobServiceConfig.isBatteryNotLow())
            .setRequiresStorageNotLow(curJobServiceConfig.isStorageNotLow())
            .setRequiresCharging(curJobServiceConfig.isCharging())
            .setRequiresDeviceIdle(curJobServiceConfig.isIdle())
            .setRequiredNetworkType(curJobServiceConfig.getNetwork());

        // Period, deadline and latency are in minutes: a period of 60 sets a 3,600,000 ms periodic
        // interval, and zero or a negative value leaves setPeriodic uncalled.
        if (curJobServiceConfig.getPeriod() > 0) {
            builder.setPeriodic(curJobServiceConfig.getPeriod() * MIN_TO_MILLSECOND);
        }
        // Minimum latency is applied only together with a positive deadline; a deadline of 10 and
        // a latency of 2 give 600,000 ms and 120,000 ms.
        if (curJobServiceConfig.getDeadlineTime() > 0) {
            builder.setOverrideDeadline(curJobServiceConfig.getDeadlineTime() * MIN_TO_MILLSECOND)
                .setMinimumLatency(curJobServiceConfig.getMinimumLatency() * MIN_TO_MILLSECOND);
        }
        adjustConfigByDeviceType(contextHolder, builder);
        return true;
    }

    /**
     * INSTANCE is created on the first getInstance call, when the JVM initializes this holder
     * class, and class initialization runs it only once across threads.
     */
    private static class SingletonHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }
}
