/*
 * Calls the plugin label binder through its Stub interface and checks the four labels it gives on
 * the test device. The label info is then written to a Parcel and read back through CREATOR, and
 * two of its fields must match what the binder answers directly.
 */
package com.huawei.hiai.engine;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.huawei.hiai.pdk.pluginlabel.DPluginLabelInfo;
import com.huawei.hiai.pdk.pluginlabel.IPluginLabel;
import com.huawei.hiai.service.pluginlabel.PluginLabelBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Plugin label binder: each label and the label info agree, and the info survives the binder's
 * parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginLabelBinderTest {
    @Test
    public void labelsOfThisDevice() throws Exception {
        IPluginLabel label = IPluginLabel.Stub.asInterface(new PluginLabelBinder());

        assertEquals("handy", label.getDistanceLabel());
        assertEquals("visible", label.getCameraLabel());
        assertEquals("oversea", label.getRegionLabel());
        assertEquals("cpu", label.getXpuLabel());

        DPluginLabelInfo info = label.getPluginLabelInfo();
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise CREATOR would read past what was written.
        parcel.setDataPosition(0);
        DPluginLabelInfo copy = DPluginLabelInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(label.getComputationalResourceLabel(), copy.getComputationalResourceLabel());
        assertEquals(label.getXpuLabel(), copy.getXpuLabel());
    }
}
