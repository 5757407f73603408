/*
 * Drives the plugin service, inside a Robolectric app, through the binders its onBind returns. It
 * covers install and install checks against a local plugin cloud, plugin names and update
 * registrations, and the core service's model, resource, health and report binders. It also covers
 * the push token and silent update binders. Tests that need a foreign caller call callFrom, which
 * gives binder calls another pid, uid and package name. tearDown resets ShadowBinder so that
 * identity does not carry into the next test, and each test that starts a plugin cloud stops it in
 * finally.
 */
package com.huawei.hiai.engine;

import static com.huawei.hiai.EngineClient.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import com.huawei.hiaction.outer.IHiActionPowerInterface;
import com.huawei.hiai.EngineClient;
import com.huawei.hiai.IPushTokenService;
import com.huawei.hiai.ISilentUpdateService;
import com.huawei.hiai.pdk.aimodel.IModelCore;
import com.huawei.hiai.pdk.aimodel.IResPackageCore;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.IReportCore;
import com.huawei.hiai.pdk.health.IHealthCore;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import com.huawei.hiai.pdk.respackage.ResPackageInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.plugin.update.silent.PluginRequestManager;
import com.huawei.hiai.utils.PluginInfoStore;
import com.huawei.ids.core.cloud.AppStart;

import localcloud.PluginUpdateServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plugin service as a client binds it: the plugin binder, the core service's model and resource
 * package binders, and the caller check of the push token and car silent update binders.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginServiceTest {
    /**
     * Uid of the simulated foreign caller. callFrom maps it to a package name so the service's
     * caller checks can look that package up.
     */
    private static final int OTHER_UID = 12345;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // The pid and uid set by callFrom live in ShadowBinder's static state, so they are cleared
        // after every test.
        ShadowBinder.reset();
    }

    /**
     * Creates a fresh PluginService and returns what its onBind gives for an intent with this
     * action. A null action yields the plugin binder; the push token and silent update actions
     * yield their own binders.
     */
    private IBinder bind(String action) {
        Intent intent = new Intent(action).setClassName(app, PluginService.class.getName());
        return Robolectric.buildService(PluginService.class, intent).create().get().onBind(intent);
    }

    /**
     * Makes later binder calls look as if they came from another app. It sets a pid and uid unlike
     * the test's own, and makes the package manager name that uid after packageName. This lasts
     * until the next callFrom or ShadowBinder.reset.
     */
    private void callFrom(String packageName) {
        // One more than this process's pid, so the call no longer looks as if it came from the app
        // itself.
        ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
        ShadowBinder.setCallingUid(OTHER_UID);
        shadowOf(app.getPackageManager()).setNameForUid(OTHER_UID, packageName);
    }

    @Test
    public void pluginBinderInstallsTheAskedPluginsThatThenCountAsInstalled() throws Exception {
        // offer makes the local cloud serve a plugin id at a given version, and downloadInstall
        // then fetches from it.
        PluginUpdateServer cloud = EngineClient.pluginCloud();
        try {
            EngineClient.offer(cloud, "65536", 1, "low");
            EngineClient.offer(cloud, "393216", 2, "low");
            // 4242 was never offered, so the request mixes two installable plugins with one the
            // cloud cannot find.
            List<Integer> results = EngineClient.downloadInstall("65536", "393216", "4242");
            // The result is delivered through a callback, so the test waits until the first code
            // has been added.
            AppStart.await(() -> !results.isEmpty());
            // the cloud has no resource for the unknown id; the known ones are installed, and the caller
            // hears once, when the whole request is done, that it did not all succeed
            assertEquals(List.of(101), results);

            IPluginService service = EngineClient.pluginService();
            // Both plugins, asked for at the versions they were offered, check as installed and
            // return 0.
            assertEquals(0, service.checkPluginInstalled(Arrays.asList(request(65536, 1), request(393216, 2))));
            // NLU (131072) is not installed; the translation plugin is installed as the cloud's version 2
            assertEquals(-6, service.checkPluginInstalled(Arrays.asList(request(65536, 1), request(131072, 1))));
            // Version 3 of 393216 is asked for while version 2 is installed, and the answer is -6,
            // so a lower installed version does not satisfy the request.
            assertEquals(-6, service.checkPluginInstalled(Collections.singletonList(request(393216, 3))));
            // An empty request list is answered 201, not 0.
            assertEquals(201, service.checkPluginInstalled(Collections.emptyList()));
            // Only an installed plugin has a split binder; the uninstalled id and the unknown id
            // both give null.
            assertNotNull(service.getSplitBinder(65536));
            assertNull(service.getSplitBinder(131072));
            assertNull(service.getSplitBinder(4242));

            // a request with no plugins is refused at once; in this region an install request is answered -2
            ILoadPluginCallback callback = new ILoadPluginCallback.Stub() {
                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onResult(int resultCode) {
                    results.add(resultCode);
                }
            };
            service.downloadInstallPlugin(Collections.emptyList(), "com.example.app", callback);
            service.startInstallPlugin(Collections.singletonList(request(917504, 1)), "com.example.app", callback);
            // results already holds the install's 101 at index 0. The two new callbacks therefore
            // land at indices 1 and 2: first the empty request, then the install request.
            assertEquals(Arrays.asList(101, -2), results.subList(1, 3));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void aPluginWhoseFileIsNotTheOneOfferedIsNotInstalled() throws Exception {
        PluginUpdateServer cloud = EngineClient.pluginCloud();
        try {
            // The offer now advertises the digest set by setMediaSha256 instead of the file's own.
            // The install ends with -14, and the id still checks as not installed (-6).
            EngineClient.offer(cloud, "393216", 1, "low").setMediaSha256("0".repeat(64));
            List<Integer> results = EngineClient.downloadInstall("393216");
            AppStart.await(() -> !results.isEmpty());
            assertEquals(List.of(-14), results);
            assertEquals(-6, EngineClient.pluginService().checkPluginInstalled(
                Collections.singletonList(request(393216, 1))));
        } finally {
            cloud.stop();
        }
    }

    @Test
    public void onACarPluginInstallsAskedOneAfterTheOtherAreAllDone() throws Exception {
        // Forces the product type through its static field. finally sets it back to empty, so
        // later tests run without the car type.
        ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "car");
        // Sets the privacy agreement and mounts storage with half of it free; these installs run
        // under that device state.
        Settings.Secure.putString(app.getContentResolver(), "privacy_agree_state", "true");
        EngineClient.mountHalfFreeStorage();
        PluginUpdateServer cloud = EngineClient.pluginCloud();
        try {
            EngineClient.offer(cloud, "65536", 1, "low");
            EngineClient.offer(cloud, "393216", 1, "low");
            // on a car, installs run one at a time: the second starts once the first is done
            assertEquals(0, EngineClient.installOffered("65536"));
            assertEquals(0, EngineClient.installOffered("393216"));
        } finally {
            cloud.stop();
            ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "");
        }
    }

    @Test
    public void pluginBinderNamesPluginsAndKeepsUpdateRegistrations() throws Exception {
        // Installs 65536 first, so it has an installed split; that split decides which id the
        // registration below stores.
        assertEquals(0, EngineClient.install("65536"));
        IPluginService service = IPluginService.Stub.asInterface(bind(null));
        assertEquals("65536", service.getPluginName(65536));
        // An unknown id still gets a name, its id as a string, and names come back in request
        // order.
        assertEquals(Arrays.asList("65536", "4242"), service.getPluginNames(new int[] {65536, 4242}));
        assertTrue(service.isOpen(393216));
        assertFalse(service.isOpen(4242));

        // only the translation plugin has no installed split: it is registered for updates
        assertArrayEquals(new int[] {0, 0}, service.registerUpdatePlugin(
            Arrays.asList(request(65536, 1), request(393216, 1)), "com.example.app"));
        // Both requests return 0, yet the store holds only the id without an installed split. Ids
        // are stored as strings.
        assertTrue(PluginInfoStore.containsPlugin("393216"));
        assertFalse(PluginInfoStore.containsPlugin("65536"));

        PluginRequestV2 onWifi = new PluginRequestV2(393216);
        // Network type 4 is kept per plugin as the first element of the network flag, and
        // unregistering sets it back to 0.
        onWifi.setNetworkType(4);
        assertArrayEquals(new int[] {0}, service.registerUpdatePluginV2(Collections.singletonList(onWifi), "com.example.app"));
        assertEquals(Integer.valueOf(4), PluginRequestManager.getInstance().getPluginNetworkFlag("393216").first);
        assertArrayEquals(new int[] {0}, service.unregisterUpdatePluginV2(Collections.singletonList(onWifi), "com.example.app"));
        assertEquals(Integer.valueOf(0), PluginRequestManager.getInstance().getPluginNetworkFlag("393216").first);
        // An empty request list is answered with a single 201.
        assertArrayEquals(new int[] {201}, service.registerUpdatePluginV2(Collections.emptyList(), "com.example.app"));
        // Called from the app itself, the strategy is applied to PluginManager2.
        service.setOucDownloadStrategy(2);
        assertEquals(2, PluginManager2.getInstance().getOucDownloadStrategy());

        // another app without the engine's permission changes nothing
        callFrom("com.example.app");
        // From a foreign caller without the permission, all three registration calls return null
        // instead of per-request codes. The strategy keeps the 2 set earlier, and nothing is
        // stored for 262144.
        assertNull(service.registerUpdatePlugin(Collections.singletonList(request(262144, 1)), "com.example.app"));
        assertNull(service.registerUpdatePluginV2(Collections.singletonList(onWifi), "com.example.app"));
        assertNull(service.unregisterUpdatePluginV2(Collections.singletonList(onWifi), "com.example.app"));
        service.setOucDownloadStrategy(4);
        assertEquals(2, PluginManager2.getInstance().getOucDownloadStrategy());
        assertFalse(PluginInfoStore.containsPlugin("262144"));
        // Reset so the strategy set here does not carry into later tests.
        PluginManager2.getInstance().resetOucDownloadStrategy();
    }

    @Test
    public void updateRegistrationsOfManyAppsAreAllKept() throws Exception {
        IPluginService service = IPluginService.Stub.asInterface(bind(null));
        PluginRequestV2 onWifi = new PluginRequestV2(393216);
        onWifi.setNetworkType(4);
        // the registrations are kept as one line of JSON, here longer than 1024 characters
        for (int i = 0; i < 40; i++) {
            service.registerUpdatePluginV2(Collections.singletonList(onWifi), "com.example.registered.app" + i);
        }
        // The second element of the network flag is the comma-joined list of registered packages.
        String packages = PluginRequestManager.getInstance().getPluginNetworkFlag("393216").second;
        // app0 followed by a comma shows the first entry was kept whole, and app39 shows the last
        // entry reached the list.
        assertTrue(packages, packages.contains("com.example.registered.app0,")
            && packages.contains("com.example.registered.app39"));
    }

    @Test
    public void coreServiceHandsOutModelAndResourceBinders() throws Exception {
        // The core service comes from the plugin binder's getHostBinder, not from a separate bind.
        ICoreService core = ICoreService.Stub.asInterface(IPluginService.Stub.asInterface(bind(null)).getHostBinder());

        IModelCore modelCore = IModelCore.Stub.asInterface(core.getModelCoreBinder());
        // Neither name finds a model, so the query returns an empty list; the empty name does not
        // make it throw.
        assertEquals(0, modelCore.queryModel(Arrays.asList("model_a", "")).size());

        IResPackageCore resCore = IResPackageCore.Stub.asInterface(core.getResPackageCoreBinder());
        // A request with a null id is answered -1 in its own ResPackageInfo.
        List<ResPackageInfo> bad = resCore.queryResInfo(Collections.singletonList(resRequest(null)), "com.example.app");
        assertEquals(-1, bad.get(0).getResultCode());

        // From a foreign caller, both getters return null. The resCore obtained earlier still
        // answers, but with 200 and the requested id echoed back.
        callFrom("com.example.app");
        assertNull(core.getModelCoreBinder());
        assertNull(core.getResPackageCoreBinder());
        List<ResPackageInfo> refused = resCore.queryResInfo(Collections.singletonList(resRequest("res_a")),
                "com.example.app");
        assertEquals(200, refused.get(0).getResultCode());
        assertEquals("res_a", refused.get(0).getResId());

        // the same caller holding the engine's signature permission (Robolectric answers
        // checkCallingPermission from the app's own grants)
        shadowOf(app).grantPermissions("com.huawei.hiai.permission.HIAIENGINE_START_COMPONENT");
        // Once the permission is granted, the same caller gets a binder again, so the getter
        // checks the caller on every call.
        assertNotNull(core.getModelCoreBinder());
    }

    @Test
    public void pushTokenOnlyForHiAction() throws Exception {
        // The push token action makes onBind return the push token binder instead of the plugin
        // binder.
        IPushTokenService push = IPushTokenService.Stub.asInterface(bind("com.huawei.hiai.push.getToken"));
        callFrom("com.example.app");
        // A caller other than the allowed package gets an empty token rather than an exception.
        assertEquals("", push.getPushToken3());

        callFrom("com.huawei.hiaction");
        // With the allowed package as caller, the token is not empty.
        assertNotEquals("", push.getPushToken3());
    }

    @Test
    public void carSilentUpdateOnlyForHiAction() throws Exception {
        ISilentUpdateService update = ISilentUpdateService.Stub.asInterface(bind("com.huawei.hiai.silent.update"));
        callFrom("com.example.app");
        update.startCarSilentUpdate("ACTIVE_STATE", "STANDBY_STATE", "com.huawei.hiaction");
        // A disallowed caller leaves no service bound.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        // not a car with updates waiting: the update releases its HiAction power link, binding it
        // first; once connected it unsubscribes once and unbinds (as on a device, unbinding calls no
        // onServiceDisconnected)
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        List<String> calls = new ArrayList<>();
        // Routes the bind of this intent to the stub below, so the update's connection receives
        // it; calls records which stub methods the update invokes.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.hiaction.connect").setClassName("com.huawei.hiaction",
                "com.huawei.hiaction.service.HiActionService"),
            new ComponentName("com.huawei.hiaction", "com.huawei.hiaction.service.HiActionService"),
            new IHiActionPowerInterface.Stub() {
                @Override
                public void subscribe(int flag) {
                    calls.add("subscribe " + flag);
                }

                @Override
                public void unsubscribe() {
                    calls.add("unsubscribe");
                }
            });
        callFrom("com.huawei.hiaction");
        update.startCarSilentUpdate("ACTIVE_STATE", "STANDBY_STATE", "com.huawei.hiaction");
        // The connection is bound right after the call; the unsubscribe and the unbind follow on
        // the main looper.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs queued main-looper tasks one at a time, at most 20, so a task that keeps reposting
        // fails the idle check instead of hanging the test.
        for (int task = 0; task < 20 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue(looper.isIdle());
        // subscribe is never called and unsubscribe is called exactly once; afterwards no
        // connection remains.
        assertEquals(List.of("unsubscribe"), calls);
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void healthBinderRefusesACallerPastTheMinuteLimit() throws Exception {
        ICoreService core = ICoreService.Stub.asInterface(IPluginService.Stub.asInterface(bind(null)).getHostBinder());
        IHealthCore health = IHealthCore.Stub.asInterface(core.getHealthCoreBinder());
        // callFrom sets the identity that the health binder sees for the 60 calls that follow.
        callFrom("com.example.steps");
        for (int i = 0; i < 60; i++) {
            assertTrue(health.call("com.example.steps", "steps"));
        }
        callFrom("com.example.health");
        // the app's limits allow 60 calls a minute; the 61st is refused
        for (int i = 0; i < 60; i++) {
            assertTrue(health.call("com.example.health", "steps"));
        }
        assertFalse(health.call("com.example.health", "steps"));
        // that refusal leaves another app's calls counted: its 61st is refused too
        callFrom("com.example.steps");
        assertFalse(health.call("com.example.steps", "steps"));
    }

    @Test
    public void reportBinderSendsOnlineAndKeepsAllowedReportsWhileOffline() throws Exception {
        // Turns on this global setting before the report binder is fetched.
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_user_experience_improvement", 1);
        ICoreService core = ICoreService.Stub.asInterface(IPluginService.Stub.asInterface(bind(null)).getHostBinder());
        IReportCore report = IReportCore.Stub.asInterface(core.getReportCoreBinder());
        // online, a report goes to the analytics service, set up first with its address from the cloud strategy
        report.onOriginDataReport("6003", new DOriginInfo(new LinkedHashMap<>(Map.of("scene", "sent"))));
        // A task posted to the HandlerThreadUtil thread runs after everything posted there before
        // it. Waiting up to 10 seconds for it keeps offline mode from being switched on before
        // that earlier work has run.
        CountDownLatch handled = new CountDownLatch(1);
        HandlerThreadUtil.getInstance().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));

        Settings.Global.putString(app.getContentResolver(), "hiai_offlinemode_enabled", "true");

        callFrom("com.example.app");
        // This report comes from a foreign caller and is refused. reset then restores the app's
        // own identity for the next two reports.
        report.onOriginDataReport("6004", new DOriginInfo(new LinkedHashMap<>(Map.of("scene", "refused caller"))));
        ShadowBinder.reset();
        // only the listed event ids are reported in this region
        report.onOriginDataReport("100001", new DOriginInfo(new LinkedHashMap<>(Map.of("scene", "unlisted event"))));
        report.onOriginDataReport("6003", new DOriginInfo(new LinkedHashMap<>(Map.of("scene", "kept"))));

        // the report handler's thread saves, in order, the reports it takes while the device is offline
        File saved = new File(app.getFilesDir(), "ReportOriginInfo.json");
        // The test waits only for the last report. Reports are saved in order, so an earlier
        // report that was kept would already be in the file.
        AppStart.await(() -> saved.exists() && read(saved).contains("kept"));
        // The report sent online, the refused caller's report and the unlisted event are all
        // absent; only the later 6003 report was saved.
        assertTrue(read(saved).contains("6003"));
        assertFalse(read(saved).contains("unlisted"));
        assertFalse(read(saved).contains("sent"));
        assertFalse(read(saved).contains("refused"));
    }

    /**
     * Reads the whole file as UTF-8. A read failure returns an empty string, so the contains
     * checks fail instead of throwing.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Builds the request by unparcelling a parcel that holds resId followed by seven empty
     * strings.
     */
    private static ResPackageLoadRequest resRequest(String resId) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(resId);
        for (int i = 0; i < 7; i++) {
            parcel.writeString("");
        }
        // Rewinds to the start after writing, so CREATOR reads from the first string rather than
        // from the end of the data.
        parcel.setDataPosition(0);
        ResPackageLoadRequest request = ResPackageLoadRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return request;
    }
}
