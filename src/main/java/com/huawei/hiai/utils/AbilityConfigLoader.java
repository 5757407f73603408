/*
 * Builds a map from ability id to PluginInfo by reading XML resources whose ids are listed in this
 * app's manifest meta-data. getAbilityResourceIds collects the int values of every meta-data key
 * starting with "ability_config", using getMetaDataBundle to fetch the bundle.
 * getPluginInfoFromMetadata resolves each id as an XML resource of a fixed package and hands the
 * parser to parsePluginInfoFromXml. That method turns each ability element into a PluginInfo, and
 * applyPluginAttribute fills in its fields. Most failures are logged and give an empty or partial
 * map rather than an exception.
 */
package com.huawei.hiai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.info.PluginInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class AbilityConfigLoader {
    private static final String TAG = "f0";

    /**
     * 获取能力配置资源id列表
     *
     * @param context 上下文
     * @return 资源id列表
     */
    public static ArrayList<Integer> getAbilityResourceIds(Context context) {
        HiAILog.d(TAG, "Start get all resource ids ");
        ArrayList<Integer> abilityResourceIds = new ArrayList<>();
        Optional<Bundle> optionalBundle = getMetaDataBundle(context);
        if (optionalBundle.isPresent()) {
            Bundle metaData = optionalBundle.get();
            // Bundle key order is unspecified, so the returned ids, and the order in which their
            // XML files are merged later, follow no defined order.
            for (String key : metaData.keySet()) {
                if (key.startsWith("ability_config")) {
                    // Bundle.getInt returns 0 when the value under the key is not an int, so a
                    // mistyped entry adds resource id 0.
                    int resourceId = metaData.getInt(key);
                    abilityResourceIds.add(resourceId);
                    HiAILog.d(TAG, "Get resource id:" + resourceId + ", key:" + key);
                }
            }
        } else {
            HiAILog.e(TAG, "Metadata of ability config is null.");
        }
        return abilityResourceIds;
    }

    /**
     * Reads this app's own manifest meta-data. Returns empty when PackageManager is missing, when
     * the package name cannot be found, or when the application declares no meta-data.
     */
    public static Optional<Bundle> getMetaDataBundle(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return Optional.empty();
            }

            // Without GET_META_DATA the returned ApplicationInfo.metaData is null, and every
            // caller would see an empty result.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo != null) {
                return Optional.ofNullable(appInfo.metaData);
            }
        } catch (PackageManager.NameNotFoundException exception) {
            HiAILog.e(TAG, "getMetaData: packageName is not found");
        }
        return Optional.empty();
    }

    /**
     * 从xml中获取插件的信息
     *
     * @return 返回PluginInfo
     */
    public static HashMap<String, PluginInfo> getPluginInfoFromMetadata() {
        HiAILog.e(TAG, "getPluginInfoFromMetadata");
        HashMap<String, PluginInfo> pluginInfoMap = new HashMap<>();
        // Without the process-wide context nothing can be resolved, so the empty map is returned
        // at once.
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            return pluginInfoMap;
        }
        ArrayList<Integer> modelIds = AbilityConfigLoader.getAbilityResourceIds(context);
        if (modelIds.size() != 0) {
            XmlResourceParser parser;
            PackageManager pm = context.getPackageManager();
            Resources resources;
            try {
                // The ids come from this app's meta-data but are looked up in the resources of the
                // package named here. If that package is not installed, the whole lookup gives an
                // empty map.
                resources = pm.getResourcesForApplication("com.huawei.hiai");
            } catch (PackageManager.NameNotFoundException e) {
                HiAILog.e(TAG, "getResourcesForApplication, NameNotFoundException");
                return pluginInfoMap;
            }
            // Entries are merged file by file, so an ability id that appears in two XML files
            // keeps the PluginInfo from the file parsed last.
            for (int modelId : modelIds) {
                //解析xml文件获取PluginInfo
                try {
                    // A missing id throws Resources.NotFoundException, which is caught below and
                    // skips only that id.
                    parser = resources.getXml(modelId);
                    if (parser == null) {
                        continue;
                    }
                    HashMap<String, PluginInfo> pluginTemp = parsePluginInfoFromXml(parser);
                    for (Map.Entry<String, PluginInfo> entry : pluginTemp.entrySet()) {
                        HiAILog.d(TAG, "parse AbilityID:" + entry.getKey());
                        pluginInfoMap.put(entry.getKey(), entry.getValue());
                    }
                } catch (Resources.NotFoundException e) {
                    HiAILog.e(TAG,"xmlParse not find");
                }
            }
        } else {
            HiAILog.e(TAG, "resource id list is not found");
        }
        return pluginInfoMap;
    }

    private static HashMap<String, PluginInfo> parsePluginInfoFromXml(XmlResourceParser parser) {
        HashMap<String, PluginInfo> pluginInfoMap = new HashMap<>();
        try {
            // Walks every parser event. For an ability END_TAG, getAttributeCount() returns -1, so
            // no attributes are read, abilityID stays empty, and the event is logged and skipped.
            // Only start tags produce entries.
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if ("ability".equals(parser.getName())) {
                    PluginInfo pluginInfo = new PluginInfo();
                    // abilityId is kept out of the PluginInfo and becomes the map key. Every other
                    // attribute goes through applyPluginAttribute.
                    String abilityID = "";
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        String key = parser.getAttributeName(i);
                        String value = parser.getAttributeValue(i);
                        if ("abilityId".equals(key)) {
                            abilityID = value;
                        } else {
                            applyPluginAttribute(key, value, pluginInfo);
                        }
                    }
                    // An ability element whose abilityId is missing or empty is dropped without
                    // adding anything.
                    if (TextUtils.isEmpty(abilityID)) {
                        HiAILog.e(TAG, "getPluginInfoFromXml no info:" + parser.getName());
                        continue;
                    }
                    // A duplicate abilityId within one file overwrites the earlier entry.
                    pluginInfoMap.put(abilityID, pluginInfo);
                }
            }
        } catch (XmlPullParserException e) {
            HiAILog.e(TAG, "XmlPullParserException.");
        } catch (IOException e) {
            HiAILog.e(TAG, "IOException.");
        }
        return pluginInfoMap;
    }

    /**
     * Copies one XML attribute onto the PluginInfo and ignores unknown names. An empty appVersion
     * or equalability leaves the field untouched, but other non-numeric text makes
     * Integer.parseInt throw NumberFormatException out of the whole parse. isOpen becomes true
     * only for "true" in any letter case; anything else, including "", sets false.
     */
    public static void applyPluginAttribute(String key, String value, PluginInfo pluginInfo) {
        switch (key) {
            case "pluginName":
                pluginInfo.setPluginName(value);
                break;
            case "binderName":
                pluginInfo.setBinderName(value);
                break;
            case "appVersion":
                if (!"".equals(value)) {
                    pluginInfo.setAppVersion(Integer.parseInt(value));
                }
                break;
            case "isOpen":
                pluginInfo.setOpen(Boolean.parseBoolean(value));
                break;
            case "equalability":
                if (!"".equals(value)) {
                    pluginInfo.setEqualability(Integer.parseInt(value));
                }
                break;
            default:
                break;
        }
    }
}
