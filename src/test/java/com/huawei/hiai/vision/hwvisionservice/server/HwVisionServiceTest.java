/*
 * Installs an engine plugin by id through EngineClient, binds HwVisionService as a client would,
 * and checks the binder it yields: with plugin 917504 installed the binder answers a pixel
 * request, and with only 131072 installed the bind gives null.
 */
package com.huawei.hiai.vision.hwvisionservice.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.IBinder;
import android.os.Parcel;

import com.huawei.hiai.EngineClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * HwVisionService bound as a client binds it: it hands out the vision plugin's (917504) binder.
 */
@RunWith(RobolectricTestRunner.class)
public class HwVisionServiceTest {
    @Test
    public void bindingHandsOutTheVisionPluginThatAnswersTheCallersImage() throws Exception {
        // install answers 0 when the plugin id is accepted, and it must run before bind, since
        // bind's result depends on what is installed.
        assertEquals(0, EngineClient.install("917504"));
        IBinder vision = EngineClient.bind(HwVisionService.class);

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // Request layout: an int, which comes back second in the reply, then an int array of four
        // packed pixel values.
        data.writeInt(2);
        data.writeIntArray(new int[] {0xFF0000FE, 0xFF00FE00, 0xFF0000FE, 0xFF00FE00});
        // Rewinds so the service reads from the first int; otherwise the read position would sit
        // after everything written.
        data.setDataPosition(0);
        vision.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
        // The reply is rewound the same way before reading a status int (0), the echoed 2 and one
        // pixel value.
        reply.setDataPosition(0);
        assertEquals(0, reply.readInt());
        assertEquals(2, reply.readInt());
        assertEquals(0xFF007F7F, reply.readInt());
    }

    @Test
    public void withoutThePluginBindingGivesNoBinder() {
        assertEquals(0, EngineClient.install("131072"));
        assertNull(EngineClient.bind(HwVisionService.class));
    }
}
