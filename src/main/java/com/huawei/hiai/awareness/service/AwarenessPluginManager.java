/*
 * Process-wide registry that loads awareness plugins from APK splits on demand and caches them by
 * numeric ID. Two fixed tables map each ID to a split name and to the fully qualified class of its
 * binder plugin. getBinder returns a cached plugin's binder or runs the load chain: resolve the
 * split's Context, load the class through that Context's class loader, build it with its
 * no-argument constructor, require an IPlugin, call init, store it and return its binder. Any
 * failed step is logged and yields a null binder that is not cached, so a later getBinder tries
 * again. releasePlugin ends the cycle with onRelease and removal.
 */
package com.huawei.hiai.awareness.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.pluginbridge.IPlugin;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * awareness plugin manager supplied for service
 *
 */
public class AwarenessPluginManager {
    /**
     * Created eagerly during class initialisation, so getInstance needs no locking.
     */
    private static final AwarenessPluginManager AWARENESS_PLUGIN_MANAGER = new AwarenessPluginManager();

    private static final int AWARENESS_MANAGEMENT_PLUGIN_ID = 0x30006;

    private static final int AWARENESS_PROXY_PLUGIN_ID = 0x30007;

    private static final String TAG = "AwarenessPluginManager";

    private static final String AWARENESS_PLUGIN_NAME = "awareness";

    private static final String AWARENESS_BINDER = "com.huawei.hiai.awareness.service.AwarenessBinder";

    private static final String OPEN_AWARENESS_BINDER = "com.huawei.hiai.awareness.service.open.OpenAwarenessBinder";

    private static final String AWARENESS_MANAGEMENT_PROXY_BINDER =
        "com.huawei.hiai.awareness.service.proxy.AwarenessManagementProxyBinder";

    private static final String AWARENESS_MANAGEMENT_BINDER =
        "com.huawei.hiai.awareness.service.proxy.AwarenessManagementBinder";

    private static final String AWARENESS_INNER_BINDER =
        "com.huawei.hiai.awareness.service.AwarenessInnerBinder";

    private static final String SWING_PLUGIN_NAME = "swing";
    private static final String SWING_BINDER = "com.huawei.hiai.awareness.swing.SwingBinder";

    /**
     * Keys are plugin IDs written in decimal, while callers pass them in hex: for example 0x30000
     * = 3 × 65536 = 196608. An ID that is not listed here cannot be loaded.
     */
    private static final Map<Integer, String> PLUGIN_NAME_MAPPING;

    private static final Map<Integer, String> BINDER_NAME_MAPPING;

    /**
     * Concurrent map: getLoadedPlugin and releasePlugin read and remove entries without taking the
     * lock that getBinder holds.
     */
    private final Map<Integer, IPlugin> loadedPlugins = new ConcurrentHashMap<>();


    static {
        // Five IDs share the "awareness" split and only 196609 uses "swing". Instances are cached
        // per ID, not per split, so each ID still gets its own plugin object.
        Map<Integer, String> pluginMap = new HashMap<>();
        pluginMap.put(196608, AWARENESS_PLUGIN_NAME); // 窄带宽脉冲插件
        pluginMap.put(196611, AWARENESS_PLUGIN_NAME); // 开发者接口插件
        pluginMap.put(196614, AWARENESS_PLUGIN_NAME); // 管控插件
        pluginMap.put(196615, AWARENESS_PLUGIN_NAME); // 管控插件
        pluginMap.put(196613, AWARENESS_PLUGIN_NAME); // 窄带宽内部插件
        pluginMap.put(196609, SWING_PLUGIN_NAME); // 宽脉冲插件
        // Wrapped read-only, so the table cannot change after class initialisation.
        PLUGIN_NAME_MAPPING = Collections.unmodifiableMap(pluginMap);

        // Both tables need the same keys. An ID listed only in the first would resolve a context
        // but then fail in getPluginInstanceObject with an empty binder name.
        Map<Integer, String> binderNameMap = new HashMap<>();
        binderNameMap.put(196608, AWARENESS_BINDER); // 窄带宽脉冲插件binder
        binderNameMap.put(196611, OPEN_AWARENESS_BINDER); // 开发者接口插件binder
        binderNameMap.put(196614,
                AWARENESS_MANAGEMENT_BINDER); // 管控插件binder
        binderNameMap.put(196615, AWARENESS_MANAGEMENT_PROXY_BINDER); // 管控插件binder
        binderNameMap.put(196613, AWARENESS_INNER_BINDER); // 窄带宽内部插件binder
        binderNameMap.put(196609, SWING_BINDER); // 宽脉冲插件binder
        BINDER_NAME_MAPPING = Collections.unmodifiableMap(binderNameMap);
    }

    public static AwarenessPluginManager getInstance() {
        return AWARENESS_PLUGIN_MANAGER;
    }

    /**
     * Resolves the Context of the split that holds the plugin's code. Returns empty when there is
     * no application context, when the ID has no split name (for example 0x30002 = 196610), or
     * when createContextForSplit throws NameNotFoundException because the split is missing.
     */
    private Optional<Context> getPluginContext(int plugId) {
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "loadPlugin, context is null");
            return Optional.empty();
        }
        String pluginName = PLUGIN_NAME_MAPPING.get(plugId);
        HiAILog.d(TAG, "pluginName is " + pluginName);
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.w(TAG, "cannot find pluginName with " + plugId);
            return Optional.empty();
        }
        try {
            context = AppContextHolder.getAppContext().createContextForSplit(pluginName);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "loadPlugin, NameNotFoundException");
            return Optional.empty();
        }
        return Optional.ofNullable(context);
    }

    /**
     * Narrows the reflected object to IPlugin; a null object also fails the instanceof test and
     * yields empty. It locks on the manager, the same lock getBinder already holds when it calls
     * in.
     */
    private synchronized Optional<IPlugin> getPluginInstance(int plugId, Context context) {
        Object pluginObj = getPluginInstanceObject(plugId, context).orElse(null);
        if (pluginObj instanceof IPlugin) {
            return Optional.of((IPlugin) pluginObj);
        } else {
            HiAILog.e(TAG, "getPluginInstance, invalid IPlugin");
            return Optional.empty();
        }
    }

    /**
     * getDeclaredConstructor finds a no-argument constructor of any visibility, but newInstance on
     * an inaccessible one throws IllegalAccessException. An exception thrown inside the
     * constructor arrives as InvocationTargetException. Each of the five caught exceptions is
     * logged and turns into an empty result.
     */
    private Optional<Object> getPluginInstanceObject(int plugId, Context pluginContext) {
        if (pluginContext == null) {
            HiAILog.e(TAG, "getPluginInstanceObject, pluginContext is null");
            return Optional.empty();
        }

        try {
            ClassLoader pluginClassLoader = pluginContext.getClassLoader();
            if (pluginClassLoader == null) {
                HiAILog.e(TAG, "getPluginInstanceObject, pluginClassLoader is null");
                return Optional.empty();
            }
            String binderName = BINDER_NAME_MAPPING.get(plugId);
            HiAILog.d(TAG, "binderName is " + binderName);
            if (TextUtils.isEmpty(binderName)) {
                HiAILog.e(TAG, "getPluginInstanceObject, binderName is empty");
                return Optional.empty();
            }
            Class<?> pluginClass = pluginClassLoader.loadClass(binderName);
            if (pluginClass == null) {
                HiAILog.e(TAG, "pluginClass is null");
                return Optional.empty();
            }
            Constructor<?> constructor = pluginClass.getDeclaredConstructor();
            return Optional.ofNullable(constructor.newInstance());
        } catch (IllegalAccessException e) {
            HiAILog.e(TAG, "getPluginInstanceObject IllegalAccessException");
        } catch (NoSuchMethodException e) {
            HiAILog.e(TAG, "getPluginInstanceObject NoSuchMethodException");
        } catch (InvocationTargetException e) {
            HiAILog.e(TAG, "getPluginInstanceObject InvocationTargetException");
        } catch (ClassNotFoundException e) {
            HiAILog.e(TAG, "getPluginInstanceObject ClassNotFoundException");
        } catch (InstantiationException e) {
            HiAILog.e(TAG, "getPluginInstanceObject InstantiationException");
        }
        return Optional.empty();
    }

    /**
     * Trace for 0x30001: split "swing", class SwingBinder, instance checked as IPlugin, init with
     * a null first argument and the split Context, then cached under 0x30001 before its binder is
     * returned. The plugin is cached even when getPluginBinder returns null, so later getBinder
     * calls reuse it instead of reloading it.
     */
    private Optional<IBinder> loadPlugin(int plugId) {
        Context pluginContext = getPluginContext(plugId).orElse(null);
        if (pluginContext == null) {
            HiAILog.e(TAG, "loadPlugin, pluginContext is null");
            return Optional.empty();
        }
        IPlugin iPlugin = getPluginInstance(plugId, pluginContext).orElse(null);
        if (iPlugin == null) {
            HiAILog.d(TAG, "loadPlugin, pluginInstance is null");
            return Optional.empty();
        }
        // init runs before the plugin enters the map, so getLoadedPlugin never returns a plugin
        // that has not been initialised.
        iPlugin.init(null, pluginContext);
        loadedPlugins.put(plugId, iPlugin);
        return Optional.ofNullable(iPlugin.getPluginBinder());
    }

    /**
     * 首次获取方法，会初始化插件（不带业务参数）
     */
    public synchronized IBinder getBinder(int plugId) {
        // Synchronized, so concurrent first calls for one ID load it only once. A cached plugin is
        // asked for its binder again on every call rather than returning a stored copy.
        HiAILog.d(TAG, "getBinder with pluginId : " + plugId);
        if (loadedPlugins.containsKey(plugId)) {
            HiAILog.i(TAG, "contained Binder " + plugId);
            return loadedPlugins.get(plugId).getPluginBinder();
        }
        return loadPlugin(plugId).orElse(null);
    }

    /**
     * Null for an ID that was never loaded, failed to load, or was released; unlike getBinder it
     * never starts a load.
     */
    public IPlugin getLoadedPlugin(int plugId) {
        return loadedPlugins.get(plugId);
    }

    /**
     * onRelease runs before the entry is removed, and releasing an ID that is not loaded only logs
     * an error. After removal, the next getBinder for that ID builds a fresh instance.
     */
    public void releasePlugin(int plugId) {
        IPlugin plugin = loadedPlugins.get(plugId);
        if (plugin != null) {
            plugin.onRelease();
            loadedPlugins.remove(plugId);
        } else {
            HiAILog.e(TAG, "releasePlugin plugin is null");
        }
    }
}
