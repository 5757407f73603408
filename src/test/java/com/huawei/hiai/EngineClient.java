/*
 * Test helpers that act as an app using the engine. bind hands out a service's binder the way a
 * client receives it. pluginCloud prepares a local plugin server and fresh engine state, and offer
 * puts a plugin on that server. downloadInstall and install drive installation through the plugin
 * service binder and collect the callback results. pluginCloud must run before offer, and the
 * server it returns must be stopped afterwards, as install does.
 */
package com.huawei.hiai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.plugin.update.silent.SilentUpdateController;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.ids.core.cloud.AppStart;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.PluginUpdateManager;

import localcloud.PluginUpdateServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A client app of the engine ("com.example.app"): binds the engine's services and has plugins
 * installed through the plugin binder, from the plugin cloud on this machine.
 */
public final class EngineClient {
    private EngineClient() {
    }

    /**
     * Each call builds and creates a new service instance and calls onBind with an intent naming
     * that class. Two calls therefore return binders of two different service objects.
     */
    public static IBinder bind(Class<? extends Service> service) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), service.getName());
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }

    /**
     * Starts the plugin cloud where the engine's stored route points, on Wi-Fi with plugin updates
     * allowed. Robolectric gives each test a new device (no plugin installed) but keeps the
     * process, so the engine's plugin manager and update controller are made anew, as a new
     * process makes them, and the device's split versions start from none.
     */
    public static PluginUpdateServer pluginCloud() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing these singletons and the split version map means the next getInstance calls and
        // version lookups start without state left by an earlier test.
        ReflectionHelpers.setStaticField(PluginManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(SilentUpdateController.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(ApplicationInfoEx.class, "SPLIT_VERSIONS").clear();
        PluginUpdateServer cloud = new PluginUpdateServer();
        // The engine's cloud root is stored under this preference, so it now points at the local
        // server.
        PreferencesUtil.storeProcessPrefString(app, ".grs", "marServiceROOT", cloud.getUrl());
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
        // Reports a connected Wi-Fi network as the active network.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        return cloud;
    }

    /**
     * Publishes a plugin (ability id = split name) with a 64 KiB file, to the update query and to
     * the installer; answers what the installer is offered.
     */
    public static CloudPluginDetailInfo offer(PluginUpdateServer cloud, String id, int version, String priority) {
        cloud.publish(id, id, version, priority);
        // The plugin file is 64 * 1024 = 65,536 zero bytes. The detail the cloud returns for it is
        // what PluginUpdateManager receives.
        CloudPluginDetailInfo detail = cloud.offer(id, version, new byte[64 * 1024]);
        PluginUpdateManager.publish(detail);
        return detail;
    }

    public static PluginRequest request(int abilityId, int version) {
        PluginRequest request = new PluginRequest(abilityId);
        request.setEngineVersion(version);
        return request;
    }

    public static IPluginService pluginService() {
        return IPluginService.Stub.asInterface(bind(PluginService.class));
    }

    /**
     * Asks the plugin binder to install the plugins (version 1 or later); answers the results the
     * client hears, as they come.
     */
    public static List<Integer> downloadInstall(String... ids) throws RemoteException {
        List<PluginRequest> requests = new ArrayList<>();
        for (String id : ids) {
            // Each id must parse as a decimal int, or NumberFormatException is thrown. Every
            // request asks for version 1.
            requests.add(request(Integer.parseInt(id), 1));
        }
        // The binder callback adds results, possibly on another thread while the caller reads
        // them. A copy-on-write list lets both sides use it without locking.
        List<Integer> results = new CopyOnWriteArrayList<>();
        pluginService().downloadInstallPlugin(requests, "com.example.app", new ILoadPluginCallback.Stub() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onResult(int resultCode) {
                results.add(resultCode);
            }
        });
        // The list is returned at once and may still be empty, so callers must wait for the
        // results they need.
        return results;
    }

    /**
     * Has the plugins installed through the engine, as a client does; answers the result it hears.
     */
    public static int install(String... ids) {
        try {
            PluginUpdateServer cloud = pluginCloud();
            try {
                for (String id : ids) {
                    // Every plugin is offered at version 1 with low priority before the install
                    // request, matching the version downloadInstall asks for.
                    offer(cloud, id, 1, "low");
                }
                return installOffered(ids);
            } finally {
                // The server is stopped even when installation fails or throws.
                cloud.stop();
            }
        } catch (IOException e) {
            // An IOException from starting the server fails the test as an AssertionError, so
            // callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    /**
     * The same, with the plugins that the running plugin cloud offers.
     */
    public static int installOffered(String... ids) {
        try {
            List<Integer> results = downloadInstall(ids);
            // AppStart.await receives the condition that a result has arrived. Only the first
            // result is returned, and later ones are never looked at.
            AppStart.await(() -> !results.isEmpty());
            return results.get(0);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The device's storage: 64 GB, half of it free.
     */
    public static void mountHalfFreeStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // ShadowStatFs counts 4096-byte blocks. So 16 << 20 = 16,777,216 blocks make 64 GiB, and 8
        // << 20 free and available blocks make half of that. Internal and external storage get the
        // same figures.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16 << 20, 8 << 20, 8 << 20);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16 << 20, 8 << 20, 8 << 20);
    }
}
