/*
 * Resolves per-plugin facts by integer plugin id. Three fixed lookup tables are built once in the
 * static block and answer origin id, alternate id and resource group queries directly. Binder
 * name, equalability, name and open state come from a map of PluginInfo entries. That map is
 * loaded from the split_info.json asset when the singleton is first created and is then overlaid
 * with metadata entries; lookups that miss it fall back to PluginInfoStore.
 */
package com.huawei.hiai.plugin.info;

import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AbilityConfigLoader;
import com.huawei.hiai.utils.FileUtil2;
import com.huawei.hiai.utils.PluginInfoStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * manage plugin info loaded from split_info.json and metadata.
 */
public class PluginInfoManager {
    /**
     * plugin id to origin id
     */
    public static final Map<Integer, Long> ORIGIN_IDS;

    /**
     * plugin id to alternate id
     */
    public static final Map<Integer, Long> ALTERNATE_IDS;

    /**
     * plugin id to resource group name
     */
    public static final Map<Integer, String> RESOURCE_GROUPS;

    static {
        // Several plugin ids map to the same origin id here; for example 262144, 131072 and 327680
        // all map to 33558542L, so the table can't be inverted into a unique reverse lookup.
        Map<Integer, Long> map = new HashMap<>();
        map.put(983040, 67108865L);
        map.put(660481, 136314881L);
        map.put(262144, 33558542L);
        map.put(131072, 33558542L);
        map.put(327680, 33558542L);
        map.put(65536, 50462721L);
        map.put(393216, 100663302L);
        map.put(786432, 150994945L);
        map.put(196608, 167772161L);
        map.put(196609, 167772162L);
        map.put(524288, 184549377L);
        map.put(525312, 184549378L);
        map.put(526336, 184549379L);
        map.put(458752, 201326593L);
        map.put(589824, 201326593L);
        map.put(658473, 138412033L);
        map.put(658483, 138412035L);
        map.put(658433, 138412036L);
        map.put(658443, 138412037L);
        map.put(658453, 138412038L);
        map.put(658463, 138412038L);
        map.put(658494, 138412038L);
        map.put(658496, 138412070L);
        map.put(658495, 138412070L);
        map.put(658493, 138412038L);
        map.put(658464, 138412073L);
        map.put(658503, 138412039L);
        map.put(657419, 138412040L);
        map.put(657438, 138412041L);
        map.put(657409, 138412048L);
        map.put(657418, 138412049L);
        map.put(659556, 138412050L);
        map.put(656385, 138412051L);
        map.put(656390, 138412051L);
        map.put(656386, 138412051L);
        map.put(656388, 138412051L);
        map.put(656389, 138412051L);
        map.put(656387, 138412051L);
        map.put(662529, 138412066L);
        map.put(662533, 138412067L);
        map.put(656405, 138412052L);
        map.put(656415, 138412053L);
        map.put(656417, 138412053L);
        map.put(656425, 138412054L);
        map.put(656435, 138412056L);
        map.put(656426, 138412057L);
        map.put(658474, 2214592544L);
        map.put(661505, 138412065L);
        map.put(656418, 138412066L);
        map.put(917504, 135266304L);
        map.put(659468, 137363457L);
        map.put(659457, 137363458L);
        map.put(656465, 137363459L);
        map.put(659567, 137363460L);
        map.put(660491, 137363461L);
        map.put(656436, 138412064L);
        map.put(656475, 137363462L);
        map.put(656485, 137363463L);
        map.put(659488, 137363464L);
        map.put(659515, 137363465L);
        map.put(659516, 137363466L);
        map.put(656419, 2197815313L);
        map.put(656421, 2197815314L);
        map.put(659506, 2197815315L);
        map.put(659487, 2197815316L);
        // Wrapped as unmodifiable, so any put on ORIGIN_IDS, including one made through
        // getOriginIds, throws UnsupportedOperationException.
        ORIGIN_IDS = Collections.unmodifiableMap(map);

        Map<Integer, Long> alternate = new HashMap<>(10);
        alternate.put(658483, 134217733L);
        alternate.put(657438, 134217736L);
        alternate.put(657419, 134217735L);
        alternate.put(656435, 134217740L);
        alternate.put(661505, 134217739L);
        alternate.put(664578, 140509186L);
        alternate.put(664579, 140509187L);
        alternate.put(664580, 140509188L);
        // Includes ids such as 664578 that have no ORIGIN_IDS entry, so hasAlternateId can be true
        // for an id where getOriginId returns -1.
        ALTERNATE_IDS = Collections.unmodifiableMap(alternate);

        Map<Integer, String> res = new HashMap<>(10);
        res.put(658483, "cv_plugin_facecompare_group");
        res.put(657438, "cv_plugin_poseestimation_group");
        res.put(657419, "cv_plugin_videoseg_group");
        res.put(656435, "cv_plugin_saliency_group");
        res.put(661505, "cv_plugin_imageclassifier_group");
        // Every key here also appears in ALTERNATE_IDS; any id outside these five makes
        // getResourceName return an empty string.
        RESOURCE_GROUPS = Collections.unmodifiableMap(res);
    }

    /**
     * Keyed by the decimal string of a plugin id. loadSplitInfo replaces the whole map with the
     * parsed JSON, and mergePluginInfos then extends it in place.
     */
    private Map<String, PluginInfo> pluginInfos = new HashMap<>();

    /**
     * getInstance
     *
     * @return PluginInfoManager
     */
    public static PluginInfoManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Class initialization runs once, on the first getInstance call, so the constructor and its
     * asset read happen lazily and only once.
     */
    private static final class InstanceHolder {
        private static final PluginInfoManager INSTANCE = new PluginInfoManager();
    }

    /**
     * The loaded map is checked before PluginInfoStore, so an entry from split_info.json or
     * metadata hides a stored one with the same id. For pluginId 657438, both sources are queried
     * with the key "657438", and null comes back only when neither has it.
     */
    private PluginInfo getPluginInfo(int pluginId) {
        String pid = String.valueOf(pluginId);
        if (pluginInfos.containsKey(pid)) {
            return pluginInfos.get(pid);
        }
        if (PluginInfoStore.containsPlugin(pid)) {
            return PluginInfoStore.queryPluginInfo(pid).orElse(null);
        }

        HiAILog.e("PluginInfoManager", "getPluginInfo error pluginId = " + pluginId);
        return null;
    }

    private void loadSplitInfo() {
        HiAILog.d("PluginInfoManager", "initializeSplitInfo");
        String bundleConfigJson = FileUtil2.readAssetContents("split_info.json", "UTF-8");
        // An empty or missing asset returns before mergePluginInfos, so in that case metadata
        // entries are not added and the map stays empty.
        if (TextUtils.isEmpty(bundleConfigJson)) {
            HiAILog.e("PluginInfoManager", "contents from assets are empty");
            return;
        }
        try {
            // If parsing throws, the exception is logged and pluginInfos keeps the empty map it
            // was initialized with; merging still runs below.
            pluginInfos = GsonUtil.getGson().fromJson(bundleConfigJson, new TypeToken<Map<String, PluginInfo>>() {
            }.getType());
        } catch (JsonSyntaxException e) {
            HiAILog.e("PluginInfoManager", "split_info.json load error. " + "JsonSyntaxException");
        } catch (NullPointerException e) {
            HiAILog.e("PluginInfoManager", "split_info.json load error. " + "NullPointerException");
        }
        mergePluginInfos();
    }

    public String getBinderName(int pluginId) {
        PluginInfo pluginInfo = getPluginInfo(pluginId);
        if (pluginInfo == null) {
            HiAILog.e("PluginInfoManager", "getBinderName, Info null");
            return "";
        }
        return pluginInfo.getBinderName();
    }

    public String getResourceName(int pluginId) {
        HiAILog.i("PluginInfoManager", "get resource id splitName " + pluginId);
        // HashMap.get returns null for an absent key, and TextUtils.isEmpty treats null like an
        // empty value, so callers always get a non-null string.
        String res = RESOURCE_GROUPS.get(pluginId);
        if (TextUtils.isEmpty(res)) {
            HiAILog.e("PluginInfoManager", "resource id is null");
            res = "";
        }
        return res;
    }

    public long getOriginId(int pluginId) {
        HiAILog.d("PluginInfoManager", "getOriginId splitName " + pluginId);
        // The value is unboxed only after the null check, so unknown ids yield -1L instead of a
        // NullPointerException.
        Long originId = ORIGIN_IDS.get(pluginId);
        if (originId == null) {
            HiAILog.e("PluginInfoManager", "getOriginId originId is null");
            return -1L;
        }

        return originId;
    }

    public Map<Integer, Long> getOriginIds() {
        return ORIGIN_IDS;
    }

    /**
     * -1 is returned both for a missing entry and for an entry whose equalability key was absent,
     * so the two cases can't be told apart here.
     */
    public int getEqualId(int pluginId) {
        PluginInfo pluginInfo = getPluginInfo(pluginId);
        if (pluginInfo == null) {
            HiAILog.i("PluginInfoManager", "getPluginEqualId Info null");
            return -1;
        }
        return pluginInfo.getEqualability();
    }

    public String getPluginName(int pluginId) {
        PluginInfo pluginInfo = getPluginInfo(pluginId);
        if (pluginInfo == null) {
            HiAILog.i("PluginInfoManager", "invalid plugin id");
            return String.valueOf(pluginId);
        }

        // An empty name is replaced by the id's decimal string and written back into the entry, so
        // later calls see the id as the name. For example, 656385 with no name yields "656385".
        if (TextUtils.isEmpty(pluginInfo.getPluginName())) {
            pluginInfo.setPluginName(String.valueOf(pluginId));
        }

        return pluginInfo.getPluginName();
    }

    /**
     * Returns the live field, not a copy, so changes made through it affect every later lookup.
     */
    public Map<String, PluginInfo> getPluginInfos() {
        return pluginInfos;
    }

    public boolean isOpen(int pluginId) {
        long start = System.currentTimeMillis();
        HiAILog.d("PluginInfoManager", "isOpen, pluginId " + pluginId);

        PluginInfo pluginInfo = getPluginInfo(pluginId);
        if (pluginInfo == null) {
            HiAILog.e("PluginInfoManager", "isOpen, pluginInfo is null");
            return false;
        }
        HiAILog.d("PluginInfoManager", "isOpen cost time =" + (System.currentTimeMillis() - start));
        return pluginInfo.isOpen();
    }

    public boolean hasAlternateId(int pluginId) {
        return ALTERNATE_IDS.containsKey(pluginId);
    }

    /**
     * adds the plugin infos from metadata, replacing entries with the same key
     */
    public void mergePluginInfos() {
        // Metadata entries overwrite split_info.json entries that have the same key; entries found
        // only in split_info.json remain.
        Map<String, PluginInfo> pluginsInfos = AbilityConfigLoader.getPluginInfoFromMetadata();
        for (Map.Entry<String, PluginInfo> entry: pluginsInfos.entrySet()) {
            pluginInfos.put(entry.getKey(), entry.getValue());
        }
    }

    private PluginInfoManager() {
        long start = System.currentTimeMillis();
        // Runs during singleton creation, so the first getInstance call bears the cost of reading
        // and parsing the asset, which this log records.
        loadSplitInfo();
        HiAILog.d("PluginInfoManager", "init cost time =" + (System.currentTimeMillis() - start));
    }
}
