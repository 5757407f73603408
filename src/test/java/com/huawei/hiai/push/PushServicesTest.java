/*
 * Tests the push process under Robolectric against a local cloud server. setUp starts the cloud,
 * empties PushManager's static plugin-service map, installs a second package whose push metadata
 * sets default to false, and registers a system-flagged service in the app's own package under the
 * key "vision" with the plugin push intent filter. The first test binds PushService once per
 * action, waits on shared preferences and on the cloud's recorded messages, then checks that a
 * repeat subscription sends nothing and leaves the stored time alone. The second test calls
 * PushRemoteService's callbacks directly and checks that a new token is stored and reported, a
 * plugin message reaches its service, and an app 8001 message is saved by resource id.
 */
package com.huawei.hiai.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.gson.JsonPrimitive;
import com.huawei.hiai.hiaif.push.PushChannelInfo;
import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.push.pushprocess.PushRemoteService;
import com.huawei.hiai.push.pushprocess.PushService;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.hiai.utils.UdidUtil;
import com.huawei.hms.push.RemoteMessage;
import com.huawei.ids.core.cloud.AppStart;
import com.huawei.ids.core.resource.push.data.PushMessageSave;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;

import localcloud.IdsCloudServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push services: PushService's two actions (bound by ComponentName, as PushManager binds it) and
 * the HMS push receiver, with HiAction installed leaving push to the engine and a plugin declaring
 * its push service.
 */
@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    /**
     * Class name the plugin service is registered under; the tests expect it as the "vision" value
     * in PushManager.pluginServices and as the class of the component that is bound for a plugin
     * message.
     */
    private static final String PLUGIN_PUSH = "com.huawei.hiai.vision.push.VisionPushService";

    /**
     * The same application object the services run in, so the packages, services and flags set on
     * its shadow package manager in setUp are what the code under test finds.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Started anew in setUp; the tests read its messages list and pushTokens map to see what the
     * code under test sent.
     */
    private IdsCloudServer cloud;

    @Before
    public void setUp() {
        cloud = AppStart.withLocalCloud();
        // a new process has not looked for the plugins' push services yet
        PushManager.pluginServices.clear();
        ApplicationInfo hiAction = new ApplicationInfo();
        hiAction.packageName = "com.huawei.hiaction";
        hiAction.metaData = new Bundle();
        // installPackage makes this ApplicationInfo and its metaData visible through the shadow
        // package manager; the value is a JSON string whose default is false.
        hiAction.metaData.putString("android.huawei.support_hms_push", "{\"default\":false}");
        PackageInfo hiActionPackage = new PackageInfo();
        hiActionPackage.packageName = hiAction.packageName;
        hiActionPackage.applicationInfo = hiAction;
        shadowOf(app.getPackageManager()).installPackage(hiActionPackage);

        ServiceInfo plugin = new ServiceInfo();
        plugin.packageName = app.getPackageName();
        plugin.name = PLUGIN_PUSH;
        // the engine and its plugins are a system app
        PackageInfo engine = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // This changes the package manager's own record of the app in place, so every later lookup
        // of the engine package reports FLAG_SYSTEM.
        engine.applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Sharing the engine's ApplicationInfo gives the plugin service the system flag set on the
        // line above.
        plugin.applicationInfo = engine.applicationInfo;
        plugin.metaData = new Bundle();
        // "vision" is the key under which the service's class name is expected in
        // PushManager.pluginServices and the "to" value that routes the later message to this
        // service.
        plugin.metaData.putString("android.huawei.push_engine", "vision");
        ComponentName component = new ComponentName(app.getPackageName(), PLUGIN_PUSH);
        // Registering the service alone is not enough; the intent filter added next is what lets
        // an intent with the PLUGIN_PUSH_SERVICE action resolve to this component.
        shadowOf(app.getPackageManager()).addOrUpdateService(plugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
            new IntentFilter("com.huawei.hiai.PLUGIN_PUSH_SERVICE"));
    }

    /**
     * Runs onCreate and then onBind with an intent carrying both the action and an explicit
     * component; onBind must return null, so an action's work is seen only through its side
     * effects, which the callers wait for.
     */
    private void bindPushService(String action) {
        Intent intent = new Intent(action).setComponent(new ComponentName("com.huawei.hiai",
            PushService.class.getName()));
        assertNull(Robolectric.buildService(PushService.class, intent).create().get().onBind(intent));
    }

    @Test
    public void pushServiceInitsTheChannelAndSubscribesTheTokenEveryFifteenDays() throws InterruptedException {
        // init, offline: the channel opens and finds the plugins' push services; no token to get
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network init still finds the plugin services but has no token to fetch;
        // the previous NetworkInfo is kept so it can be restored afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        bindPushService("com.huawei.hiai.initPushChannel");
        // The lookup is asynchronous; this waits until the map holds the vision entry.
        AppStart.await(() -> PLUGIN_PUSH.equals(PushManager.pluginServices.get("vision")));
        assertTrue(PushManager.getInstance().canOpenPushChannel(app));
        shadowOf(network).setActiveNetworkInfo(online);

        // A saved token gives the subscribe action something to send; clearing the cloud's
        // messages first makes the count below hold only this action's requests.
        PushChannelInfo.INSTANCE.savePushToken2("token-1");
        cloud.messages.clear();
        bindPushService("com.huawei.hiai.subscriblePushTokenToIds");
        // The stored time changes from its default 0 only after a subscription, so waiting on it
        // orders the count check after the request.
        AppStart.await(() -> PreferencesUtil.getPrefLong(app, "SP_KEY_PUSH_IDS_SUBSCRIBE_TIME", 0L) > 0L);
        assertEquals(1, cloud.messages.stream().filter("tokenSubscribe"::equals).count());

        // again within 15 days: nothing is sent
        long subscribed = PreferencesUtil.getPrefLong(app, "SP_KEY_PUSH_IDS_SUBSCRIBE_TIME", 0L);
        bindPushService("com.huawei.hiai.subscriblePushTokenToIds");
        // A task posted to HandlerThreadUtil's thread runs after tasks queued there before it, so
        // this wait lets earlier-queued work finish before the unchanged time and count are
        // checked; the 10 second timeout bounds the wait.
        CountDownLatch handled = new CountDownLatch(1);
        HandlerThreadUtil.getInstance().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertEquals(subscribed, PreferencesUtil.getPrefLong(app, "SP_KEY_PUSH_IDS_SUBSCRIBE_TIME", 0L));
        assertEquals(1, cloud.messages.stream().filter("tokenSubscribe"::equals).count());
    }

    @Test
    public void receiverRoutesMessagesAndSavesNewTokens() {
        // create runs onCreate without binding; the receiver's callbacks are then called directly,
        // as the push client library would call them.
        PushRemoteService receiver = Robolectric.buildService(PushRemoteService.class).create().get();

        // The token can be read back at once, but the report to the cloud is asynchronous, which
        // is why the cloud map is awaited.
        receiver.onNewToken("token-2", new Bundle());
        assertEquals("token-2", PushChannelInfo.INSTANCE.getPushTokenFromSp2(app));
        // the new token is subscribed to the IDS cloud for this device
        AppStart.await(() -> "token-2".equals(cloud.pushTokens.get(UdidUtil.getUdid())));

        // a plugin's message goes to its push service
        receiver.onMessageReceived(new RemoteMessage("{\"from\":\"cloud\",\"to\":\"vision\",\"message\":\"hello\"}"));
        // Routing is asynchronous; once a service connection is recorded, the intent used to bind
        // the plugin service is taken from the shadow's started-service queue.
        AppStart.await(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals("com.huawei.hiai.PLUGIN_PUSH_SERVICE", bound.getAction());
        assertEquals(PLUGIN_PUSH, bound.getComponent().getClassName());
        // The "message" field of the incoming JSON arrives as a string extra of the same name.
        assertEquals("hello", bound.getStringExtra("message"));

        // an IDS message (app 8001) goes to the engine's provider: a newer version of a registered resource
        int code = new EntitiesResPackagesBuilder.LocalRegisterBuilder().setCallingUid("com.example")
            .setDomain("maps").setResId("maps_offline")
            .setValue("{\"district\":\"common\",\"deviceType\":\"common\",\"productName\":\"common\","
                + "\"romVersion\":\"common\",\"osVersion\":\"common\"}", 0)
            .build().execute(app);
        // execute returns 0 when the local registration succeeds; the resource must be registered
        // before a newer version of it is pushed.
        assertEquals(0, code);
        // resVersion 0x00000002 and a resUrl on the local cloud; the test waits only for the
        // message to be saved, not for any download.
        String resources = "[{\"resId\":\"maps_offline\",\"domain\":\"maps\",\"resVersion\":\"0x00000002\","
            + "\"resUrl\":\"" + cloud.getUrl() + "/files/none\",\"resSize\":\"10\",\"resPriority\":\"high\"}]";
        // The resource list goes into "msg" as a JSON string, not an array, so it is quoted, and
        // the whole payload is quoted again inside the outer message, giving two levels of
        // escaping.
        String payload = "{\"action\":\"resource\",\"msg\":" + quote(resources) + "}";
        receiver.onMessageReceived(new RemoteMessage("{\"appId\":8001,\"message\":" + quote(payload) + "}"));
        // Done once the saved push message can be found by the registered resId.
        AppStart.await(() -> PushMessageSave.getInstance().getMessageFromPreferencesByResId("maps_offline")
            .isPresent());
    }

    /**
     * Gson serialises a string primitive as a JSON string literal, so {"a":1} becomes "{\"a\":1}",
     * with quotes added and inner quotes escaped.
     */
    private static String quote(String json) {
        return new JsonPrimitive(json).toString();
    }
}
