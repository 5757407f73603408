/*
 * Static helpers that feed CloudResourceTask. getMarsUrl resolves the cloud query endpoint through
 * CloudStrategyManager's GRS call, and getPluginLabels turns the device's plugin label info into
 * name/value tags for one request item. Each first attaches the CoreService binder to its manager
 * before calling it.
 */
package com.huawei.hiai.hiaid.hiaid.hiaic;

import android.text.TextUtils;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.service.pluginlabel.PlatformMapper;
import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.pluginlabel.DPluginLabelInfo;
import com.huawei.hiai.pdk.pluginlabel.PluginLabelManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.RegionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CloudStrategyHelper {
    private static final String TAG = "a";
    /**
     * Overwritten by every getMarsUrl call and read only inside it, so it holds the last result
     * rather than serving as a cache between calls.
     */
    private static String cachedMarsUrl = null;

    private CloudStrategyHelper() {
    }

    /**
     * 获取mars的url
     *
     * 返回 Mars的URL地址
     */
    public static synchronized Optional<String> getMarsUrl() {
        CloudStrategyManager cloudStrategyManager = CloudStrategyManager.getInstance();
        cloudStrategyManager.setCoreService(CoreService.getInstance(AppContextHolder.getAppContext()).asBinder());
        cloudStrategyManager.resetOKHttpClient();
        long startTime = System.currentTimeMillis();
        String country = RegionUtil.isAvailable() ? "ROOT" : "RULEMANAGER_SRV_CHINA";
        cachedMarsUrl = CloudStrategyManager.getInstance().grsSyncProcess("marService", country);
        long endTime = System.currentTimeMillis();
        HiAILog.i(TAG, "grs request cost:" + (endTime - startTime));
        if (TextUtils.isEmpty(cachedMarsUrl)) {
            HiAILog.e(TAG, "url from grs is null");
            cachedMarsUrl = null;
        } else {
            HiAILog.i(TAG, "Get Mars V4 interface URL");
            // Example: a base "x" becomes "x/hiai/api/mars/v4/queryresid". An empty result becomes
            // null, so the returned Optional is empty.
            cachedMarsUrl = cachedMarsUrl + "/hiai/api/mars/v4/queryresid";
        }
        return Optional.ofNullable(cachedMarsUrl);
    }

    /*
     * 获取某个能力的标签
     * @param pluginName 插件名称
     * 返回 标签集合
     */
    public static List<ResourceTag> getPluginLabels(String pluginName) {
        PluginLabelManager labelManager = PluginLabelManager.getInstance();
        labelManager.setCoreService(CoreService.getInstance(AppContextHolder.getAppContext()).asBinder());
        DPluginLabelInfo pluginLabelInfo = labelManager.getPluginLabelInfo();

        List<ResourceTag> tags = new ArrayList<>(10);
        if (pluginLabelInfo == null) {
            HiAILog.i(TAG, "label is null");
            return tags;
        }

        if (!pluginLabelInfo.getRegionLabel().equals("UNKNOWN")) {
            ResourceTag regionLabel = new ResourceTag();
            regionLabel.setName("region");
            regionLabel.setValue(pluginLabelInfo.getRegionLabel());
            tags.add(regionLabel);
        }

        String calLabel = pluginLabelInfo.getComputationalResourceLabel();
        if (!calLabel.equals("UNKNOWN")) {
            ResourceTag calLabelTag = new ResourceTag();
            calLabelTag.setName("resource");
            calLabelTag.setValue(calLabel);
            tags.add(calLabelTag);
        }

        addXpuLabel(pluginName, pluginLabelInfo, tags);

        String distanceLabel = pluginLabelInfo.getDistanceLabel();
        if (!distanceLabel.equals("UNKNOWN")) {
            ResourceTag distanceLabelTag = new ResourceTag();
            distanceLabelTag.setName("distance");
            distanceLabelTag.setValue(distanceLabel);
            tags.add(distanceLabelTag);
        }

        String cameraLabel = pluginLabelInfo.getCameraLabel();
        if (!cameraLabel.equals("UNKNOWN")) {
            ResourceTag cameraLabelTag = new ResourceTag();
            cameraLabelTag.setName("camera");
            cameraLabelTag.setValue(cameraLabel);
            tags.add(cameraLabelTag);
        }
        return tags;
    }

    /**
     * For the plugin named by getEffectivePluginName(983040), the xpu tag is always added with
     * PlatformMapper's platform name, even when the label info says UNKNOWN.
     */
    private static void addXpuLabel(String pluginName, DPluginLabelInfo pluginLabelInfo, List<ResourceTag> tags) {
        ResourceTag xpuLabelTag = new ResourceTag();
        xpuLabelTag.setName("xpu");
        if (pluginName.equals(PluginManager2.getInstance().getEffectivePluginName(983040))) {
            xpuLabelTag.setValue(PlatformMapper.getPlatformName());
            tags.add(xpuLabelTag);
        } else {
            String xpuLabel = pluginLabelInfo.getXpuLabel();
            if (!xpuLabel.equals("UNKNOWN")) {
                // Other plugins use their own xpu label: "npu990" is sent as "orlando", and any
                // other value is sent unchanged.
                xpuLabelTag.setValue(xpuLabel.equals("npu990") ? "orlando" : xpuLabel);
                tags.add(xpuLabelTag);
            }
        }
    }
}
