/*
 * Computes the device's plugin labels once and serves them from a single DPluginLabelInfo. The
 * private constructor fills the label object through the init methods. The holder class creates
 * the only instance on the first getInstance call, so all labels stay fixed for the life of the
 * process. Each getter reads one field of that object, and getPluginLabelInfo returns the object
 * itself.
 */
package com.huawei.hiai.service.pluginlabel;

import com.huawei.hiai.pdk.pluginlabel.DPluginLabelInfo;
import com.huawei.hiai.pdk.pluginlabel.IPluginLabel;
import com.huawei.hiai.pdk.utils.ChipsetPlatformUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.utils.RegionUtil;

public class PluginLabelManager2 extends IPluginLabel.Stub {

    private static final String TAG = PluginLabelManager2.class.getSimpleName();

    /**
     * Created and fully filled in the constructor before any getter can run, so the getters never
     * see a null object.
     */
    private DPluginLabelInfo labelInfo;

    private void initDistanceLabel() {
        HiAILog.d(TAG, "initDistanceLabel");
        labelInfo.setDistanceLabel("handy");
    }

    private void initRegionLabel() {
        HiAILog.d(TAG, "initRegionLabel");
        // "oversea" when RegionUtil reports availability, otherwise "china".
        labelInfo.setRegionLabel(RegionUtil.isAvailable() ? "oversea" : "china");
    }

    private void initXpuLabel() {
        HiAILog.d(TAG, "initXpuLabel");
        String xpuLabel;
        // The checks run in order and the first match wins; a chipset that matches none of them
        // falls back to "cpu".
        if (ChipsetPlatformUtil.isKirin970()) {
            xpuLabel = "npu970";
        } else if (ChipsetPlatformUtil.isKirin980()) {
            xpuLabel = "npu980";
        } else if (ChipsetPlatformUtil.isKirin990()) {
            xpuLabel = "npu990";
        } else if (ChipsetPlatformUtil.isOrlando()) {
            xpuLabel = "orlando";
        } else if (ChipsetPlatformUtil.isMtkPlatform()) {
            xpuLabel = "mtk";
        } else if (ChipsetPlatformUtil.isQcomPlatform()) {
            xpuLabel = "qcom";
        } else {
            xpuLabel = "cpu";
        }
        labelInfo.setXpuLabel(xpuLabel);
    }

    public static PluginLabelManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initCameraLabel() {
        HiAILog.d(TAG, "initCameraLabel");
        labelInfo.setCameraLabel("visible");
    }

    private void initComputationalResourceLabel() {
        HiAILog.d(TAG, "initComputationalResourceLabel");
        // "lite" for lite products, "full" otherwise.
        labelInfo.setComputationalResourceLabel(ProductTypeUtil.isLite() ? "lite" : "full");
    }

    @Override
    public String getCameraLabel() {
        return labelInfo.getCameraLabel();
    }

    @Override
    public String getComputationalResourceLabel() {
        return labelInfo.getComputationalResourceLabel();
    }

    @Override
    public String getDistanceLabel() {
        return labelInfo.getDistanceLabel();
    }

    @Override
    public DPluginLabelInfo getPluginLabelInfo() {
        // Callers receive the shared instance, so a change made through it would be seen by every
        // later getter.
        return labelInfo;
    }

    @Override
    public String getRegionLabel() {
        return labelInfo.getRegionLabel();
    }

    @Override
    public String getXpuLabel() {
        return labelInfo.getXpuLabel();
    }

    private PluginLabelManager2() {
        // The label object must exist before the init methods run, since each of them writes into
        // it.
        labelInfo = new DPluginLabelInfo();
        initRegionLabel();
        initComputationalResourceLabel();
        initXpuLabel();
        initDistanceLabel();
        initCameraLabel();
    }

    private static final class InstanceHolder {
        private static final PluginLabelManager2 INSTANCE = new PluginLabelManager2();
    }
}
