/*
 * Holds the current account whitelist config in a lazily created singleton. It loads the config
 * from a downloaded JSON file in app storage and falls back to a bundled asset. The asset path
 * also registers the config resource with the IDS store and, once per process, a change observer.
 * That observer's callback copies newer downloads into place and calls loadConfig again. When both
 * sources fail, the previous config object stays; it starts as an empty one with no package names.
 */
package com.huawei.hiai.common.account.config;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.FileUtil2;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * AccountIdsManager
 */
public class AccountIdsManager {
    /**
     * Parent of the files directory, resolved at class load, so the app context must already be
     * set; AccountIdsRegister builds its copy target from it too.
     */
    public static final String dataDir = AppContextHolder.getAppContext().getFilesDir().getParent();
    private static final String TAG = "AccountIdsManager";
    private static final String CONFIG_DIR = dataDir + "/hiai/accountconfig/";
    private static final String CONFIG_FILENAME = "accountIds_Config_whitelist.json";
    private static final String PRESET_CONFIG_PATH = "hiai/config/account_whitelist.json";
    /**
     * Replaced as a whole object on each successful load; the shown code never changes it in
     * place.
     */
    private AccountIdsConfig config = new AccountIdsConfig();
    private final AtomicBoolean observerRegistered = new AtomicBoolean(false);

    public static AccountIdsManager getInstance() {
        return AccountIdsManagerHolder.instance;
    }

    private AccountIdsManager() {
    }

    public AccountIdsConfig getConfig() {
        return config;
    }

    private void loadConfigFromFile() {
        HiAILog.i(TAG, "loadConfigFromFile");
        String filePath = CONFIG_DIR + CONFIG_FILENAME;
        String content = SilentUpdateUtil2.readFile(filePath);
        Optional<AccountIdsConfig> optNewConfig = parseConfig(content);
        // A file that parses but has no package entries counts as invalid, so an empty list in the
        // download still triggers the preset fallback.
        if (!optNewConfig.isPresent() || !optNewConfig.get().hasPkgNames()) {
            optNewConfig = loadPresetConfig();
            if (!optNewConfig.isPresent()) {
                HiAILog.e(TAG, "loadPresetConfig error");
                return;
            }
        }
        config = optNewConfig.get();
    }

    private Optional<AccountIdsConfig> loadPresetConfig() {
        HiAILog.i(TAG, "new config is not present or invalid, read the preset config");
        String content = FileUtil2.readAssetContents(PRESET_CONFIG_PATH, "UTF-8");
        Optional<AccountIdsConfig> optNewConfig = parseConfig(content);
        if (!optNewConfig.isPresent()) {
            HiAILog.e(TAG, "load preset config failed");
            return Optional.empty();
        }

        // The preset result is dropped if any registration step fails, so a readable asset can
        // still leave config unchanged.
        if (!AccountIdsRegister.registerRes(0)) {
            HiAILog.e(TAG, "register resource failed");
            return Optional.empty();
        }
        if (AccountIdsRegister.isSupportMobileDownload() && !AccountIdsRegister.registerResSupportMobile()) {
            HiAILog.e(TAG, "register resource support mobile failed");
            return Optional.empty();
        }
        // Registered once; later preset fallbacks, including reloads started by the observer's own
        // onChange, skip it.
        if (observerRegistered.compareAndSet(false, true)) {
            AccountIdsRegister.registerResObserver();
        }
        return optNewConfig;
    }

    public void loadConfig() {
        HiAILog.i(TAG, "loadConfig");
        loadConfigFromFile();
    }

    /**
     * Returns empty for null or empty text, a null Gson result, or malformed JSON; a present
     * result may still have no package names, which callers check with hasPkgNames.
     */
    public Optional<AccountIdsConfig> parseConfig(String configString) {
        if (TextUtils.isEmpty(configString)) {
            HiAILog.e(TAG, "parse content is empty");
            return Optional.empty();
        }

        try {
            AccountIdsConfig config = GsonUtil.getGson()
                    .fromJson(configString, new TypeToken<AccountIdsConfig>() {}.getType());
            if (config == null) {
                HiAILog.e(TAG, "ids config from json is invalid");
                return Optional.empty();
            }
            return Optional.of(config);
        } catch (JsonSyntaxException e) {
            HiAILog.e(TAG, "parse json string occurs JsonSyntaxException");
            return Optional.empty();
        }
    }

    private static class AccountIdsManagerHolder {
        private static final AccountIdsManager instance = new AccountIdsManager();
    }
}
