/*
 * Reaches the resource package binder the way a client does, through a fresh PluginService and its
 * core service. It checks the codes the load and get callbacks deliver, and the listing, load
 * check and delete of a package that the engine's query and download jobs fetched from a local
 * cloud. It also checks a query for a package the cloud lacks and a get that goes through the
 * download screen. Both callback stubs append each result code to codes, and the get stub also
 * appends its results to got, so assertions read them in arrival order. setUp opens the
 * device-protected provider before binding.
 */
package com.huawei.hiai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.hiai.pdk.aimodel.IResPackageCore;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.respackage.IGetResPackageCallback;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageGetResult;
import com.huawei.hiai.pdk.respackage.ResPackageInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.ui.phone.DialogActivity;
import com.huawei.ids.core.cloud.AppStart;
import com.huawei.ids.core.resource.ResourceJobsTest;
import com.huawei.ids.core.resource.cyclicjobs.CyclicJobService;
import com.huawei.ids.core.resource.download.ResDownloadJobService;
import com.huawei.ids.sdk.kv.builder.EntitiesResPackagesBuilder;

import localcloud.IdsCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The resource package binder as a client reaches it (PluginService, then the core service): what load and get
 * answer a bad request (-1) and a caller that is not allowed (200); a package the engine installed is listed, found
 * loaded and deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class ResPackageCoreBinderTest {
    private Application app;

    private IResPackageCore resCore;

    /**
     * Shared by both callbacks and filled in the order onResult is called.
     */
    private final List<Integer> codes = new ArrayList<>();

    /**
     * Holds only the results delivered to the get callback, across every get in the test.
     */
    private final List<ResPackageGetResult> got = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the platform creates the app's providers (the device-protected facade sets the user context) when the
        // process starts; Robolectric does on first use
        app.getContentResolver().acquireContentProviderClient("com.huawei.deprovider.hiai").close();
        Intent intent = new Intent().setClassName(app, PluginService.class.getName());
        IPluginService plugin = IPluginService.Stub.asInterface(
            Robolectric.buildService(PluginService.class, intent).create().get().onBind(intent));
        // The binder is fetched once here, before any test changes the caller identity.
        resCore = IResPackageCore.Stub.asInterface(ICoreService.Stub.asInterface(plugin.getHostBinder())
            .getResPackageCoreBinder());
    }

    @After
    public void tearDown() {
        // Clears the foreign caller identity a test may have set, so it does not carry into the
        // next test.
        ShadowBinder.reset();
    }

    @Test
    public void loadAndGetAnswerBadRequestsAndRefusedCallers() throws Exception {
        // These four calls record -1 for no requests, -1 for an empty package name, -4 for the
        // background caller, and -1 for the null id. They are in codes by the time of the
        // assertion, with no wait.
        resCore.loadResPackage(Collections.emptyList(), "com.example.app", load);
        resCore.loadResPackage(Collections.singletonList(request("travel")), "", load);
        // a caller in the background, on a device where resources don't update by themselves
        resCore.loadResPackage(Arrays.asList(request("travel"), request("fonts")), "com.example.app", load);
        resCore.getResPackage(Collections.singletonList(request(null)), "com.example.app", get);

        // From here on a foreign uid named com.example.app is the caller, and get answers it 200.
        ShadowBinder.setCallingPid(android.os.Process.myPid() + 1);
        ShadowBinder.setCallingUid(12345);
        shadowOf(app.getPackageManager()).setNameForUid(12345, "com.example.app");
        resCore.getResPackage(Collections.singletonList(request("travel")), "com.example.app", get);
        assertEquals(Arrays.asList(-1, -1, -4, -1, 200), codes);
    }

    @Test
    public void anInstalledPackageIsListedLoadedAndDeleted() throws Exception {
        IdsCloudServer server = AppStart.withLocalCloud();
        autoUpdateOnWifi();
        // an app registers its package; the engine's query and download jobs fetch it from the cloud
        assertEquals(0, new EntitiesResPackagesBuilder.LocalRegisterBuilder().setCallingUid("com.example.app")
            .setDomain("travel").setResId("city_guides").setValue("{\"district\":\"common\",\"deviceType\":\"common\","
                + "\"productName\":\"common\",\"romVersion\":\"common\",\"osVersion\":\"common\"}", 0)
            .build().execute(app));
        server.addPackage("city_guides", "travel", 2, ResourceJobsTest.pack("city_guides", "travel", 2, "city.dat",
            "Paris tiles"), "high", null);
        // The query job and then the download job run in that order, each awaited until it reports
        // finished.
        CyclicJobService query = Robolectric.buildService(CyclicJobService.class).create().get();
        query.onStartJob(ResourceJobsTest.params(3));
        AppStart.await(() -> shadowOf(query).getIsJobFinished());
        ResDownloadJobService download = Robolectric.buildService(ResDownloadJobService.class).create().get();
        download.onStartJob(ResourceJobsTest.params(10));
        AppStart.await(() -> shadowOf(download).getIsJobFinished());

        // beside the engine's own config package
        ResPackageLoadResult maps = resCore.queryAllResPackage().stream()
            .filter(result -> "city_guides".equals(result.getResId())).findFirst().get();
        // The fetched package is listed with its registered domain and result code 0.
        assertEquals("travel", maps.getDomain());
        assertEquals(0, maps.getResultCode());
        // An id that was never registered is neither loaded nor deletable, an empty id cannot be
        // deleted, and once city_guides is deleted it no longer reads as loaded.
        assertTrue(resCore.queryResPackageIsLoaded("city_guides", "com.example.app"));
        assertFalse(resCore.queryResPackageIsLoaded("fonts", "com.example.app"));
        assertFalse(resCore.deleteResPackage("fonts", "com.example.app"));
        assertFalse(resCore.deleteResPackage("", "com.example.app"));
        assertTrue(resCore.deleteResPackage("city_guides", "com.example.app"));
        assertFalse(resCore.queryResPackageIsLoaded("city_guides", "com.example.app"));
    }

    @Test
    public void queryAnswersEveryAskedPackageAlsoOneTheCloudLacks() throws Exception {
        IdsCloudServer server = AppStart.withLocalCloud();
        // The same version number goes to the cloud entry and to the packed file.
        server.addPackage("city_guides", "travel", 0x01020000L, ResourceJobsTest.pack("city_guides", "travel",
            0x01020000, "city.dat", "Paris tiles"), "high", null);
        // the cloud holds the first package only: the second is answered -11 (no resource information)
        List<Integer> results = resCore.queryResInfo(Arrays.asList(request("city_guides"), request("fonts")),
            "com.example.app").stream().map(ResPackageInfo::getResultCode).collect(Collectors.toList());
        // One code comes back per asked id, in request order: 1 for the package the cloud holds
        // and -11 for the one it lacks.
        assertEquals(Arrays.asList(1, -11), results);
    }

    @Test
    public void getHandsOverTheDownloadedPackageWithItsSize() throws Exception {
        IdsCloudServer server = AppStart.withLocalCloud();
        autoUpdateOnWifi();
        // The packed bytes are kept so the reported size can be compared with their length.
        byte[] pack = ResourceJobsTest.pack("city_guides", "travel", 0x01020000, "city.dat", "Paris tiles");
        server.addPackage("city_guides", "travel", 0x01020000L, pack, "high", null);
        resCore.getResPackage(Collections.singletonList(request("city_guides")), "com.example.app", get);
        // on Wi-Fi the engine shows its download screen, which fetches the package
        AppStart.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Robolectric.buildActivity(DialogActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        AppStart.await(() -> {
            // Idles the main looper on each poll so callbacks posted there get to run.
            shadowOf(Looper.getMainLooper()).idle();
            return !codes.isEmpty();
        });
        assertEquals(Collections.singletonList(1), codes);
        assertEquals(pack.length, got.get(0).getResSize());
    }

    /**
     * Turns on automatic model updates and makes the active network a connected Wi-Fi link; both
     * download tests rely on this state.
     */
    private void autoUpdateOnWifi() {
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Only the id is set; every other field keeps the value a new request starts with.
     */
    private static ResPackageLoadRequest request(String resId) {
        ResPackageLoadRequest request = new ResPackageLoadRequest();
        request.setResId(resId);
        return request;
    }

    /**
     * Records only the result code; progress is ignored.
     */
    private final ILoadResPackageCallback load = new ILoadResPackageCallback.Stub() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onResult(int resultCode, List<ResPackageLoadResult> results) {
            codes.add(resultCode);
        }
    };

    private final IGetResPackageCallback get = new IGetResPackageCallback.Stub() {
        @Override
        public void onProgress(int progress) {
        }

        @Override
        public void onResult(int resultCode, List<ResPackageGetResult> results) {
            // A null result list is skipped, so got holds only results that actually arrived.
            if (results != null) {
                got.addAll(results);
            }
            codes.add(resultCode);
        }
    };
}
