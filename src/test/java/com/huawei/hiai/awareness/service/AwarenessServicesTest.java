/*
 * Builds the awareness services through Robolectric and checks, via AwarenessPluginManager's
 * loaded plugins, that creation loads each service's plugin under its id. It also checks that
 * onBind returns that plugin's binder and that destroy unloads it. Requests reach the returned
 * binders through Messengers, and answers come back to a Handler on the main looper, which the
 * test idles to deliver them. The management service is also checked for choosing its binder by
 * intent type and for killing the process only on message code 1.
 */
package com.huawei.hiai.awareness.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;

import com.huawei.hiai.awareness.plugin.FencePlugin;
import com.huawei.hiai.awareness.service.proxy.AwarenessManagementBinder;
import com.huawei.hiai.awareness.service.proxy.AwarenessManagementProxyBinder;
import com.huawei.hiai.awareness.swing.SwingBinder;
import com.huawei.hiai.awarenessinteraction.bean.ExecuteResultPayload;
import com.huawei.hiai.awarenessinteraction.bean.FenceInfoPayload;
import com.huawei.hiai.awarenessinteraction.parser.PayloadParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * The awareness services bound as a client binds them: each hands out the binder of its plugin, loaded
 * by AwarenessPluginManager from the plugin's split, and releases the plugin when it is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
public class AwarenessServicesTest {
    /**
     * Raw response strings in arrival order; send consumes the newest one.
     */
    private final List<String> answers = new ArrayList<>();

    /**
     * Replies are handled on the main looper, so they arrive only when that looper is idled.
     */
    private final Messenger replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            answers.add(msg.getData().getString("responseMessage"));
        }
    });

    private static Intent intent(Class<?> service) {
        return new Intent().setClassName(RuntimeEnvironment.getApplication(), service.getName());
    }

    /**
     * A minimal request naming one power fence with the given identifier. The messageId is fixed
     * because replies are never matched to requests.
     */
    private static String request(String name, String fenceId) {
        return "{\"session\":{\"messageId\":\"m1\",\"messageName\":\"" + name + "\"},\"content\":{\"contentDatas\":"
            + "[{\"payload\":{\"fenceInfo\":{\"type\":\"power\",\"identifier\":\"" + fenceId + "\"}}}]}}";
    }

    private Object send(IBinder binder, String request) throws Exception {
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        data.putString("requestMessage", request);
        msg.setData(data);
        msg.replyTo = replyTo;
        new Messenger(binder).send(msg);
        // Runs the main looper's queued messages so the reply handler has run before answers is
        // read. With an empty list, remove(-1) would throw IndexOutOfBoundsException.
        shadowOf(Looper.getMainLooper()).idle();
        // An answer that does not parse becomes null here, which then fails the casts and
        // instanceof checks below.
        return PayloadParser.parse(answers.remove(answers.size() - 1)).orElse(null);
    }

    @Test
    public void awarenessServiceServesItsPluginAndReloadsItAfterRelease() throws Exception {
        ServiceController<AwarenessService> controller = Robolectric.buildService(AwarenessService.class).create();
        IBinder binder = controller.get().onBind(intent(AwarenessService.class));
        assertNotNull(binder);
        // AwarenessService's plugin is loaded under id 0x30000, and the plugin object is itself
        // the AwarenessBinder.
        FencePlugin plugin = (FencePlugin) AwarenessPluginManager.getInstance().getLoadedPlugin(0x30000);
        assertTrue(plugin instanceof AwarenessBinder);

        Object registered = send(binder, request("registerFences", "carPowerStatusFence1"));
        assertEquals("carPowerStatusFence1", ((FenceInfoPayload) registered).getFenceInfo().getIdentifier());
        assertTrue(plugin.getFences().contains("carPowerStatusFence1"));
        // Unregistering a fence that was never registered still answers, with an execute result
        // rather than fence info.
        assertTrue(send(binder, request("unregisterFences", "other")) instanceof ExecuteResultPayload);

        // Destroy must both unload the plugin and clear its fences, which the reference held here
        // lets the test see.
        controller.destroy();
        assertNull(AwarenessPluginManager.getInstance().getLoadedPlugin(0x30000));
        assertTrue(plugin.getFences().isEmpty());

        ServiceController<AwarenessService> again = Robolectric.buildService(AwarenessService.class).create();
        // A second create loads a new plugin object, and its binder differs from the first.
        assertNotSame(plugin, AwarenessPluginManager.getInstance().getLoadedPlugin(0x30000));
        assertNotSame(binder, again.get().onBind(intent(AwarenessService.class)));
        again.destroy();
    }

    @Test
    public void openAndSwingServicesLoadTheirOwnPluginsAndTrimOnlyWhenCritical() {
        ServiceController<OpenAwarenessService> open = Robolectric.buildService(OpenAwarenessService.class).create();
        ServiceController<SwingService> swing = Robolectric.buildService(SwingService.class).create();
        FencePlugin openPlugin = (FencePlugin) AwarenessPluginManager.getInstance().getLoadedPlugin(0x30003);
        FencePlugin swingPlugin = (FencePlugin) AwarenessPluginManager.getInstance().getLoadedPlugin(0x30001);
        assertSame(openPlugin.getPluginBinder(), open.get().onBind(intent(OpenAwarenessService.class)));
        assertTrue(swingPlugin instanceof SwingBinder);
        assertSame(swingPlugin.getPluginBinder(), swing.get().onBind(intent(SwingService.class)));

        // RUNNING_LOW must leave the open plugin untrimmed, while RUNNING_CRITICAL trims the swing
        // plugin once.
        open.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        swing.get().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        assertEquals(0, openPlugin.getTrimCount());
        assertEquals(1, swingPlugin.getTrimCount());

        open.destroy();
        swing.destroy();
        assertNull(AwarenessPluginManager.getInstance().getLoadedPlugin(0x30003));
        assertNull(AwarenessPluginManager.getInstance().getLoadedPlugin(0x30001));
    }

    @Test
    public void managementServiceChoosesByIntentTypeAndKillsOnlyOnSignalOne() throws Exception {
        ServiceController<AwarenessManagementService> controller =
            Robolectric.buildService(AwarenessManagementService.class).create();
        AwarenessManagementService service = controller.get();
        Intent intent = intent(AwarenessManagementService.class);
        AwarenessPluginManager manager = AwarenessPluginManager.getInstance();
        assertTrue(manager.getLoadedPlugin(0x30006) instanceof AwarenessManagementBinder);
        assertTrue(manager.getLoadedPlugin(0x30007) instanceof AwarenessManagementProxyBinder);
        // The intent type picks the plugin: type hiai gives the binder of 0x30006, and no type or
        // a null intent gives that of 0x30007. setType changes the intent in place, so the next
        // check copies it before clearing the type.
        assertSame(manager.getLoadedPlugin(0x30006).getPluginBinder(), service.onBind(intent.setType("hiai")));
        assertSame(manager.getLoadedPlugin(0x30007).getPluginBinder(), service.onBind(new Intent(intent).setType(null)));
        assertSame(manager.getLoadedPlugin(0x30007).getPluginBinder(), service.onBind(null));

        Messenger killer = new Messenger(service.onBind(intent.setType("killCA")));
        // Code 2 must not kill the process, and the 300 ms sleep gives its handling time to finish
        // before the check.
        killer.send(Message.obtain(null, 2));
        Thread.sleep(300);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        killer.send(Message.obtain(null, 1));
        // Polls up to 50 times at 20 ms, about one second in all, for the kill that code 1 causes.
        for (int i = 0; i < 50 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Destroying the service unloads both of its plugins.
        controller.destroy();
        assertNull(manager.getLoadedPlugin(0x30006));
        assertNull(manager.getLoadedPlugin(0x30007));
    }
}
