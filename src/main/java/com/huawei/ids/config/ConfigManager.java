/*
 * Loads the ids job configuration and turns it into JobInfo.Builder settings. loadConfig parses
 * idsConfig.json under IDS_CONFIG_BASE_PATH. If that is missing or invalid, it falls back to the
 * preset at IDS_PRESET_CONFIG_FILE, which also registers the resource package and its change
 * observer through ConfigRegister. It then refreshes a per-job-id map of Config entries. On a
 * later load, a changed entry makes the cyclic or download listener receive that job id.
 * setJobInfoByConfig reads only that map, so loadConfig must run before any job is built.
 * Everything goes through the one instance returned by getInstance.
 */
package com.huawei.ids.config;

import android.app.job.JobInfo;
import android.content.Context;

import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.hiaic.hiaid.l;
import com.huawei.hiai.utils.q;
import com.huawei.hiai.utils.s;
import com.huawei.ids.config.bean.Config;
import com.huawei.ids.config.bean.IdsConfig;
import com.huawei.ids.config.bean.JobServiceConfig;

import galnorix.hiaia.galnorix.hiaii.i;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * 配置文件加载类
 *
 */
public class ConfigManager {
    /**
     * idsConfig文件相对路径
     */
    public static final String IDS_CONFIG_RELATIVE_PATH = "/ids/config/";

    /**
     * 配置文件基本路径
     */
    public static final String IDS_CONFIG_BASE_PATH = q.a().getFilesDir().getParent();

    /**
     * idsConfig文件名称
     */
    public static final String IDS_CONFIG_FILE = "idsConfig.json";

    /**
     * Relative path given to s.g with UTF-8. It is used only when the file under
     * IDS_CONFIG_BASE_PATH yields no config or an invalid one.
     */
    private static final String IDS_PRESET_CONFIG_FILE = "ids/config/idsPresetConfig.json";

    private static final String TAG = "ConfigManager";

    /**
     * 预置资源版本号定义
     */
    private static final int PRESET_RES_VERSION = 0;

    /**
     * The long literal keeps minute-to-millisecond products in long arithmetic; for example, a
     * period of 15 becomes 15 * 60000 = 900000 ms.
     */
    private static final long MIN_TO_MILLSECOND = 60 * 1000L;

    /**
     * Starts as a default IdsConfig, so getCurrentConfig returns a non-null object even before
     * loadConfig. It is replaced only by a loaded config that differs by equals.
     */
    private IdsConfig currentConfig;

    /**
     * Holds entries for job ids 3, 6, 7, 10, 11 and 12 once a load succeeds. Until then it is
     * empty and setJobInfoByConfig rejects every id.
     */
    private Map<Integer, Config> jobConfigMap;

    /**
     * 定时更新监听
     */
    private OnConfigChangeListener cyclicConfigChangeListener;

    /**
     * 模型下载监听
     */
    private OnConfigChangeListener downloadConfigChangeListener;

    private ConfigManager() {
        currentConfig = new IdsConfig();
        jobConfigMap = new HashMap<>();
    }

    /**
     * Called after the config-driven setters, so on a TV or a car product it overrides the idle
     * and charging flags read from the config. An empty Optional from isTvDeviceType counts as not
     * TV.
     */
    private void adjustConfigByDeviceType(Context context, JobInfo.Builder builder) {
        Optional<Boolean> isTvDeviceType = AppUtil.isTvDeviceType(context);
        if ((isTvDeviceType.isPresent() && isTvDeviceType.get()) || "car".equals(ProductTypeUtil.getProductType())) {
            HiAILog.i(TAG, "not need idle or charging with this device type");
            builder.setRequiresDeviceIdle(false).setRequiresCharging(false);
        }
    }

    /**
     * 获取ConfigManager单例
     *
     * @return ConfigManager单例
     */
    public static ConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private void fillJobConfigMap() {
        // 按job id记录各任务配置，配置变化时通知对应监听
        IdsConfig idsConfig = currentConfig;
        // Query job 3 and sync jobs 6 and 7 report to the cyclic listener; the high, medium and
        // low priority jobs 10, 11 and 12 report to the download listener.
        handleConfigChange(3, idsConfig.getSilentUpdateConfig().getQueryJob(),
                cyclicConfigChangeListener);
        handleConfigChange(10, idsConfig.getSilentUpdateConfig().getHighPriorityJob(),
                downloadConfigChangeListener);
        handleConfigChange(11, idsConfig.getSilentUpdateConfig().getMediumPriorityJob(),
                downloadConfigChangeListener);
        handleConfigChange(12, idsConfig.getSilentUpdateConfig().getLowPriorityJob(),
                downloadConfigChangeListener);
        handleConfigChange(6, idsConfig.getSyncJobConfig().getPeriodicJob(),
                cyclicConfigChangeListener);
        handleConfigChange(7, idsConfig.getSyncJobConfig().getDeadlineJob(),
                cyclicConfigChangeListener);
    }

    /**
     * The first time a job id is seen, its config is stored without any notification, so the
     * initial load never fires listeners. Later, a config equal to the stored one is ignored. A
     * different one is stored before the listener check, so the map stays current even when no
     * listener is registered.
     */
    private void handleConfigChange(int jobId, Config jobConfig, OnConfigChangeListener listener) {
        if (!jobConfigMap.containsKey(jobId)) {
            jobConfigMap.put(jobId, jobConfig);
            return;
        }

        if (jobConfig.equals(jobConfigMap.get(jobId))) {
            return;
        }
        jobConfigMap.put(jobId, jobConfig);
        if (listener == null) {
            HiAILog.e(TAG, "listener is null");
            return;
        }
        listener.onChange(jobId);
    }

    private void loadConfigFromFile() {
        // The result of i.c on the full idsConfig.json path is parsed. A parse failure and an
        // isValid() of false both switch to the preset.
        Optional<IdsConfig> newConfigOptional = ConfigParser.parse(i.c((IDS_CONFIG_BASE_PATH + IDS_CONFIG_RELATIVE_PATH + IDS_CONFIG_FILE)));
        if (!newConfigOptional.isPresent() || !newConfigOptional.get().isValid()) {
            newConfigOptional = loadPresetConfig();
            if (!newConfigOptional.isPresent()) {
                // Preset failed too: currentConfig and jobConfigMap keep their previous contents.
                return;
            }
        }

        IdsConfig newIdsConfig = newConfigOptional.get();
        if (!currentConfig.equals(newIdsConfig)) {
            currentConfig = newIdsConfig;
        }
        // Runs even when the config is unchanged; each handleConfigChange then finds equal entries
        // and notifies nobody.
        fillJobConfigMap();
    }

    private Optional<IdsConfig> loadPresetConfig() {
        HiAILog.i(TAG, "new config is not present or invalid, read the preset config");
        Optional<IdsConfig> presetConfigOptional = ConfigParser.parse(s.g(IDS_PRESET_CONFIG_FILE, "UTF-8"));
        if (!presetConfigOptional.isPresent()) {
            HiAILog.e(TAG, "load preset config failed");
            return Optional.empty();
        }
        // The preset is returned only after resource registration succeeds; any failed step yields
        // empty, so the caller keeps the current config.
        if (!ConfigRegister.registerRes(PRESET_RES_VERSION)) {
            HiAILog.e(TAG, "register resource failed");
            return Optional.empty();
        }
        // Mobile-download registration is attempted only when the support-mobile table already has
        // rows.
        if (ConfigRegister.hasRegisterResSupportMobileDownload() && !ConfigRegister.registerResSupportMobileDownload()) {
            HiAILog.e(TAG, "register resource support mobile failed");
            return Optional.empty();
        }

        // A content observer is added on every successful preset load.
        ConfigRegister.registerObserver();
        return presetConfigOptional;
    }

    /**
     * 获取当前配置
     *
     * @return 当前配置
     */
    public IdsConfig getCurrentConfig() {
        return currentConfig;
    }

    /**
     * 获取jobService配置
     *
     * @param jobId id
     * @return 配置
     */
    public JobServiceConfig getJobServiceConfig(int jobId) {
        // Only 10 and 11 are matched explicitly; any other id, including 3, 6 and 7, gets the
        // low-priority job config.
        if (jobId == 10) {
            return currentConfig.getSilentUpdateConfig().getHighPriorityJob();
        }
        if (jobId == 11) {
            return currentConfig.getSilentUpdateConfig().getMediumPriorityJob();
        }
        return currentConfig.getSilentUpdateConfig().getLowPriorityJob();
    }

    /**
     * 加载配置
     */
    public void loadConfig() {
        loadConfigFromFile();
        HiAILog.i(TAG, "currentConfig:" + currentConfig.toString());
    }

    /**
     * 注册定时更新监听
     *
     * @param listener 监听
     */
    public void registerCyclicConfigListener(OnConfigChangeListener listener) {
        // A null listener throws NullPointerException; a new registration replaces the previous
        // listener.
        Objects.requireNonNull(listener);
        cyclicConfigChangeListener = listener;
    }

    /**
     * 注册模型下载监听
     *
     * @param listener 监听
     */
    public void registerDownloadConfigListener(OnConfigChangeListener listener) {
        Objects.requireNonNull(listener);
        downloadConfigChangeListener = listener;
    }

    /**
     * 根据配置设置JobInfo
     *
     * @param context 上下文
     * @param jobId id
     * @param builder JobInfo构造器
     * @return 根据配置是否成功
     */
    public boolean setJobInfoByConfig(Context context, int jobId, JobInfo.Builder builder) {
        // jobConfigMap is filled only by loadConfig, so an id that is unknown or not yet loaded
        // returns false without touching the builder.
        if (context == null || !jobConfigMap.containsKey(jobId) || builder == null) {
            HiAILog.e(TAG, "setJobInfoByConfig param invalid");
            return false;
        }
        Config currConfig = jobConfigMap.get(jobId);
        if (!(currConfig instanceof JobServiceConfig)) {
            HiAILog.e(TAG, "job service config invalid");
            return false;
        }
        JobServiceConfig jobServiceConfig = (JobServiceConfig) currConfig;
        builder.setRequiresBatteryNotLow(jobServiceConfig.isBatteryNotLow())
            .setRequiresStorageNotLow(jobServiceConfig.isStorageNotLow())
            .setRequiresCharging(jobServiceConfig.isCharging())
            .setRequiresDeviceIdle(jobServiceConfig.isIdle())
            .setRequiredNetworkType(jobServiceConfig.getNetwork());
        // Period and deadline are in minutes; a value of 0 or less leaves the builder's periodic
        // or deadline settings unchanged.
        if (jobServiceConfig.getPeriod() > 0) {
            builder.setPeriodic(jobServiceConfig.getPeriod() * MIN_TO_MILLSECOND);
        }

        if (jobServiceConfig.getDeadlineTime() > 0) {
            // For example, a deadline of 30 sets the override deadline to 1800000 ms, and the
            // minimum latency comes from l.g applied to minimumLatency * 60000.
            builder.setOverrideDeadline(jobServiceConfig.getDeadlineTime() * MIN_TO_MILLSECOND)
                .setMinimumLatency(l.g(jobServiceConfig.getMinimumLatency() * MIN_TO_MILLSECOND));
        }
        adjustConfigByDeviceType(context, builder);
        return true;
    }

    /**
     * 配置修改监听
     *
     */
    public interface OnConfigChangeListener {
        /**
         * 配置修改
         *
         * @param id 修改配置的id
         */
        void onChange(int id);
    }

    /**
     * The nested holder class is initialised, and INSTANCE created, only on the first getInstance
     * call, which Java class initialisation performs once.
     */
    private static class SingletonHolder {
        private static final ConfigManager INSTANCE = new ConfigManager();
    }
}
