/*
 * Holds the active silent-update configuration and keeps per-job settings in step with it.
 * loadConfig reads a downloaded JSON file and a preset asset, and keeps the downloaded one only
 * when it is valid and has a higher version. It then pushes the high, medium and low sections into
 * a map keyed by job id. When a section changes after its first load, the single registered
 * listener is told the affected job id.
 */
package com.huawei.hiai.plugin.galnorix.silent;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.config.JobServiceConfig2;
import com.huawei.hiai.plugin.update.silent.config.UpdateConfig;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SilentConfigManager {
    public interface ConfigChangeListener {
        void onChange(int jobId);
    }

    private static class SilentConfigHolder {
        private static final SilentConfigManager INSTANCE = new SilentConfigManager();
    }

    /**
     * The parent of the app's files directory, read once when the class is initialised; the
     * downloaded config is stored under it.
     */
    public static final String appDataDir = AppContextHolder.getAppContext().getFilesDir().getParent();

    /**
     * Starts as an empty UpdateConfig, so getCurrentConfig returns it rather than loading until a
     * load replaces it.
     */
    private UpdateConfig currentConfig = new UpdateConfig();
    /**
     * Holds the last section seen for each job id and is used to detect changes between loads.
     */
    private Map<Integer, JobServiceConfig2> configsById = new HashMap<>();
    private ConfigChangeListener downloadListener;

    // the observer of the config resource is registered once; each reload it triggers runs loadConfig again.
    private boolean isObserverRegistered;

    /**
     * Job ids 21 and 22 share the high section, 18 and 19 the medium one, and 23 the low one; the
     * car medium variant is not applied here.
     */
    private void applyConfigs() {
        updateConfig(21, currentConfig.getHigh(), downloadListener);
        updateConfig(22, currentConfig.getHigh(), downloadListener);
        updateConfig(23, currentConfig.getLow(), downloadListener);
        updateConfig(18, currentConfig.getMedium(), downloadListener);
        updateConfig(19, currentConfig.getMedium(), downloadListener);
    }

    public static SilentConfigManager getInstance() {
        return SilentConfigHolder.INSTANCE;
    }

    /**
     * The first sighting of an id is stored without notice. Later, a section unequal to the stored
     * one replaces it and is reported, while an equal one changes nothing. With no listener
     * registered, the change is still stored and only logged.
     */
    private void updateConfig(int configId, JobServiceConfig2 config, ConfigChangeListener listener) {
        if (!configsById.containsKey(configId)) {
            configsById.put(configId, config);
        } else if (!config.equals(configsById.get(configId))) {
            configsById.put(configId, config);
            if (listener != null) {
                listener.onChange(configId);
            } else {
                HiAILog.e("SilentConfigManager", "listener is null");
            }
        }
    }

    private void loadConfigFromFile() {
        HiAILog.i("SilentConfigManager", "loadConfigFromFile");
        Optional<UpdateConfig> config = parseConfig(SilentUpdateUtil2.readFile(appDataDir
                + "/hiai/pluginconfig/hiai_plugin_update_config.json"));
        Optional<UpdateConfig> localConfig = loadPresetConfig();
        // Without a preset the previous currentConfig stays as it was, even when a downloaded
        // config exists.
        if (!localConfig.isPresent()) {
            HiAILog.e("SilentConfigManager", "load local Config error");
            return;
        }
        if (!config.isPresent() || !config.get().isConfigValid()) {
            HiAILog.i("SilentConfigManager", "ids config not found");
            config = localConfig;
        }
        int localVersion = localConfig.get().getVersion();
        // The comparison is strict: downloaded version 5 beats preset 3, while equal versions keep
        // the preset. A missing or invalid download was already replaced by the preset, so the
        // preset is chosen.
        if (config.get().getVersion() > localVersion) {
            currentConfig = config.get();
            HiAILog.d("SilentConfigManager", "currentConfig user cloudConfig");
        } else {
            currentConfig = localConfig.get();
            HiAILog.d("SilentConfigManager", "currentConfig user localConfig");
        }
        if (currentConfig == null) {
            HiAILog.e("SilentConfigManager", "currentConfig == null");
            return;
        }
        applyConfigs();
    }

    /**
     * Besides parsing, this registers resources on every call and the config observer on the first.
     * A failed registration rejects the preset as well.
     */
    private Optional<UpdateConfig> loadPresetConfig() {
        HiAILog.i("SilentConfigManager", "new config is not present or invalid, read the preset config");
        Optional<UpdateConfig> config = parseConfig(FileUtil2.readAssetContents("hiai/config/pluginPresetConfig.json", "UTF-8"));
        if (!config.isPresent()) {
            HiAILog.e("SilentConfigManager", "load preset config failed");
            return Optional.empty();
        }
        if (!SilentConfigRegister.registerRes(0)) {
            HiAILog.e("SilentConfigManager", "register resource failed");
            return Optional.empty();
        }
        // The mobile-download registration is attempted only when such a resource exists.
        if (SilentConfigRegister.hasSupportMobileDownloadRes() && !SilentConfigRegister.registerResSupportMobileDownload()) {
            HiAILog.e("SilentConfigManager", "register resource support mobile failed");
            return Optional.empty();
        }
        if (!isObserverRegistered) {
            SilentConfigRegister.registerConfigObserver();
            isObserverRegistered = true;
        }
        return config;
    }

    /**
     * Loads on demand only when the field is null; otherwise returns whatever the last load left.
     */
    public UpdateConfig getCurrentConfig() {
        if (currentConfig == null) {
            loadConfig();
        }
        return currentConfig;
    }

    public void loadConfig() {
        HiAILog.i("SilentConfigManager", "loadConfig");
        loadConfigFromFile();
    }

    /**
     * Null or empty input, JSON that Gson maps to null, and malformed JSON all give empty. Other
     * Gson exceptions are not caught here.
     */
    public Optional<UpdateConfig> parseConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            HiAILog.e("SilentConfigManager", "parse content is empty");
            return Optional.empty();
        }
        try {
            UpdateConfig config = GsonUtil.getGson().fromJson(content, new TypeToken<UpdateConfig>() {}.getType());
            if (config == null) {
                HiAILog.e("SilentConfigManager", "ids config from json is invalid");
                return Optional.empty();
            }
            return Optional.of(config);
        } catch (JsonSyntaxException e) {
            HiAILog.e("SilentConfigManager", "parse json string occurs JsonSyntaxException");
            return Optional.empty();
        }
    }

    /**
     * Only one listener is kept, so a new call replaces the old one, and a null listener throws
     * NullPointerException.
     */
    public void registerDownloadConfigListener(ConfigChangeListener listener) {
        HiAILog.i("SilentConfigManager", "registerDownloadConfigListener");
        this.downloadListener = Objects.requireNonNull(listener);
    }

    private SilentConfigManager() {
    }
}
