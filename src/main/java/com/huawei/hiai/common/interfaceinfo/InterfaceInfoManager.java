/*
 * Loads a map from interface id strings to interface details from the interface_info.json asset.
 * This happens once, when the lazily created singleton is constructed, and the map then answers
 * lookups of child type, event id and interface name. Each lookup converts the numeric id to its
 * decimal string, so 6003 looks up key "6003". An unknown id, or an empty asset that left the map
 * empty, yields an empty string and a warning.
 */
package com.huawei.hiai.common.interfaceinfo;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.FileUtil2;

import java.util.HashMap;
import java.util.Map;

public class InterfaceInfoManager {
    private static final String TAG = "InterfaceInfoManager";

    private Map<String, InterfaceInfoBean> interfaceInfos = new HashMap<>();

    public static InterfaceInfoManager getInstance() {
        return InterfaceInfoManagerHolder.instance;
    }

    ///////////////////////////////////////内部实现区开始//////////////////////////////////////

    private InterfaceInfoBean getInterfaceBean(int interfaceId) {
        return interfaceInfos.get(String.valueOf(interfaceId));
    }

    private void initializeInterfaceInfo() {
        HiAILog.d(TAG, "initializeInterfaceInfo");
        String context = FileUtil2.readAssetContents("interface_info.json", "UTF-8");
        // An empty asset leaves the initial empty map in place rather than replacing it.
        if (TextUtils.isEmpty(context)) {
            HiAILog.e(TAG, "contents from assets are empty");
            return;
        }
        // Replaces the whole map with the parsed contents; the keys are the JSON object's field
        // names.
        interfaceInfos = GsonUtil.getGson().fromJson(context, new TypeToken<Map<String, InterfaceInfoBean>>() {
        }.getType());
    }

    ///////////////////////////////////////内部实现区结束//////////////////////////////////////
    ///////////////////////////////////////外部接口区开始//////////////////////////////////////

    public String getChildType(int interfaceId) {
        InterfaceInfoBean bean = getInterfaceBean(interfaceId);
        if (bean == null) {
            HiAILog.w(TAG, "getChildType, invalid interface id");
            return "";
        }
        return bean.getChildType();
    }

    public String getEventId(int interfaceId) {
        InterfaceInfoBean bean = getInterfaceBean(interfaceId);
        if (bean == null) {
            HiAILog.w(TAG, "getEventId, invalid interface id");
            return "";
        }
        return bean.getEventId();
    }

    public String getInterfaceName(int interfaceId) {
        InterfaceInfoBean bean = getInterfaceBean(interfaceId);
        if (bean == null) {
            HiAILog.w(TAG, "getInterfaceName, invalid interface id");
            return "";
        }
        return bean.getInterfaceName();
    }

    ///////////////////////////////////////外部接口区结束//////////////////////////////////////

    private static final class InterfaceInfoManagerHolder {
        private static final InterfaceInfoManager instance = new InterfaceInfoManager();
    }

    /**
     * Loading happens in the constructor, so it runs once per process, when getInstance first
     * touches the holder class.
     */
    private InterfaceInfoManager() {
        initializeInterfaceInfo();
    }
}
