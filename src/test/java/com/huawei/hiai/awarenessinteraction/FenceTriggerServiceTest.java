/*
 * Runs FenceTriggerService with the product type forced to car and sends it fence trigger messages
 * through a Messenger. It then reads which service, if any, the trigger started. Each send binds a
 * new service instance, idles SharedLooper so the message is processed, and takes the next started
 * service intent from the shadow application.
 */
package com.huawei.hiai.awarenessinteraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.huawei.hiai.EngineClient;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * FenceTriggerService on a car: the power fence's trigger reaches the vehicle silent update, which
 * (nothing to update) goes to HiAction to drop its power subscription; a trigger without fence info is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class FenceTriggerServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onACar() {
        // Setting the static field directly makes ProductTypeUtil report car for every test here.
        // It is reset afterwards because the field lives on in the process after each test.
        ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "car");
    }

    @After
    public void back() {
        ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "");
    }

    private Intent send(String payload) throws Exception {
        // Wraps one payload in a fenceTrigger message with a single content data entry.
        return sendMessage("{\"session\":{\"messageName\":\"fenceTrigger\"},"
            + "\"content\":{\"contentDatas\":[{\"payload\":" + payload + "}]}}");
    }

    private Intent sendMessage(String message) throws Exception {
        IBinder binder = EngineClient.bind(FenceTriggerService.class);
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("responseMessage", message);
        msg.setData(data);
        new Messenger(binder).send(msg);
        // The message is handled on SharedLooper, so idling it runs the handling before the
        // started services are read.
        shadowOf(SharedLooper.getLooper()).idle();
        // This is null when no service was started, which is how the dropped cases are detected.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void powerFenceTriggerReachesTheVehicleSilentUpdate() throws Exception {
        Intent hiAction = send("{\"fenceInfo\":{\"identifier\":\"carPowerStatusFence1\",\"args\":["
            + "{\"key\":\"lastState\",\"value\":\"ACTIVE_STATE\"},{\"key\":\"state\",\"value\":\"STANDBY_STATE\"}]}}");
        // Reaching the connect action shows the trigger passed through the vehicle silent update
        // on to the subscription drop.
        assertEquals("com.huawei.hiaction.connect", hiAction.getAction());
    }

    @Test
    public void triggerWithoutFenceInfoIsDropped() throws Exception {
        assertNull(send("{}"));
        // a message without content, or with no content data, is dropped too
        assertNull(sendMessage("{\"session\":{\"messageName\":\"fenceTrigger\"}}"));
        assertNull(sendMessage("{\"session\":{\"messageName\":\"fenceTrigger\"},\"content\":{\"contentDatas\":[]}}"));
    }
}
