/*
 * Prepares the IDS environment once per process: it sets a version-tagged logger, asks the plugin
 * manager whether the IDS plugin is installed, and, when the plugin's version is at least the
 * built-in core version, switches the log prefix and merges the plugin classes into the app
 * loader. It then initialises IdsCore and HiAiAdapter and takes the IResolver from the current
 * component container. init must run before getResolver, which returns null until then.
 */
package com.huawei.ids.util;

import android.content.Context;

import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.ids.adapter.HiAiAdapter;
import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.base.IdsLogImpl;
import com.huawei.ids.core.local.provider.IResolver;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

import java.util.Arrays;

/**
 * 环境初始化类
 */
public class IdsEnvInitUtil {
    private static final String IDS_PLUGIN_PREFIX = "Ids_P_";
    private static final String IDS_PREFIX = "Ids_";
    private static final String LOG_SPLIT = "_";

    private static final String TAG = "IdsEnvInitUtil";

    /**
     * Keeps only the low six digits of a version in the log prefix; for example 11002003 % 1000000
     * gives 2003, so the prefix is "Ids_2003_".
     */
    private static final int VERSION_CODE_MASK = 1000000;

    private static IResolver resolver;
    private static boolean isInitialised = false;
    private static boolean isPluginInstalled = false;

    /**
     * 获取provider提供者
     */
    public static IResolver getResolver() {
        return resolver;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static synchronized void init(Context context) {
        if (isInitialised) {
            return;
        }
        // 初始化日志
        initLogger();

        // 查询插件是否已经安装
        isPluginInstalled = PluginManager2.getInstance().checkPluginInstalled(
                Arrays.asList(new PluginRequest(1114112))) == 0;
        Logger.info(TAG, "isIdsPluginInstalled:%s", isPluginInstalled);

        // 获取插件版本号，比最低版本高才加载sdk插件，否则使用基座中的provider
        if (isPluginInstalled) {
            int baseVersionCode = IdsCore.getInstance().getVersionCode();
            int pluginVersionCode = PluginManager2.getInstance().queryPluginVersionOld(1114112);
            Logger.info(TAG, "plugin ids core version:%d, base ids core version:%d", pluginVersionCode, baseVersionCode);
            // An equal version also counts as newer, so the plugin is preferred on a tie;
            // otherwise the base prefix set by initLogger stays.
            if (pluginVersionCode >= baseVersionCode) {
                Logger.setLogger(new IdsLogImpl(IDS_PLUGIN_PREFIX + (pluginVersionCode % VERSION_CODE_MASK) + LOG_SPLIT));
                ClassLoaderUtil.reloadPluginDexClass(context);
            }
        }
        initIdsCore(context);

        // Set even when the class merge failed, because reloadPluginDexClass logs its failures
        // instead of throwing.
        isInitialised = true;
    }

    private static void initIdsCore(Context context) {
        Logger.info(TAG, "init ids core");
        IdsCore.getInstance().init(context);
        HiAiAdapter.init();
        // Taken after IdsCore.init, so the container already holds whatever that call registers.
        resolver = Container.getCurrent().getComponent(IResolver.class);
    }

    /**
     * 初始化日志
     */
    public static void initLogger() {
        int idsCoreVersion = IdsCore.getInstance().getVersionCode();
        Logger.setLogger(new IdsLogImpl(IDS_PREFIX + (idsCoreVersion % VERSION_CODE_MASK) + LOG_SPLIT));
    }

    /**
     * 判断插件是否安装
     *
     * @return true表示已安装
     */
    public static boolean isPluginInstalled() {
        return isPluginInstalled;
    }
}
