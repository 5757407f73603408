/*
 * Lets a test start the app against the local IdsCloudServer and returns that server, with await
 * to poll for results that arrive asynchronously. withLocalCloud must be called at the start of
 * each test, before any provider is used, because its steps only take effect on the providers it
 * creates itself.
 */
package com.huawei.ids.core.cloud;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.huawei.ids.adapter.HiAiAdapter;
import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.resource.download.ResDownloadManager;
import com.huawei.ids.util.IdsEnvInitUtil;

import localcloud.IdsCloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The app's start on a device with the cloud on this machine. Robolectric gives each test a new application but
 * keeps the JVM, so the start-once flags still hold the first test's: they are cleared as a new process has them.
 * The device's access key file and the stored cloud route (the grs_sp entry that GrsManager reads before the
 * shipped grs config) are set, then the process creates its providers: the facade provider brings up IdsCore.
 */
public final class AppStart {
    private AppStart() {
    }

    public static IdsCloudServer withLocalCloud() {
        // All three flags are reset before any provider is created; otherwise a later test would
        // skip initialisation and keep state tied to an earlier application.
        ReflectionHelpers.setStaticField(IdsEnvInitUtil.class, "isInitialised", false);
        ReflectionHelpers.setStaticField(HiAiAdapter.class, "isInitialized", false);
        ReflectionHelpers.setField(IdsCore.getInstance(), "isInitialized", false);
        Application app = RuntimeEnvironment.getApplication();
        IdsCloudServer server = IdsCloudServer.getInstance();
        try {
            // Written before the providers are created below, so the file exists when they start.
            Files.write(new File(app.getFilesDir(), "accessserver_info.dat").toPath(),
                "local-secret".getBytes(StandardCharsets.UTF_8));
            // commit writes synchronously, so the route to the server is stored before any
            // provider reads it.
            app.createDeviceProtectedStorageContext().getSharedPreferences("grs_sp", Context.MODE_PRIVATE).edit()
                .putString("unifiedAccessServiceROOT", server.getUrl()).commit();
            // Every provider the manifest declares is acquired once, which makes Robolectric
            // create it, the facade provider bringing up IdsCore.
            for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
                app.getContentResolver().acquireContentProviderClient(provider.authority).close();
            }
        } catch (IOException | PackageManager.NameNotFoundException e) {
            // Checked failures become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
        // the download manager keeps the job scheduler of the application it was first made in
        ReflectionHelpers.setField(ResDownloadManager.getInstance(), "scheduler",
            ContextHolder.getAppContext().getSystemService("jobscheduler"));
        // The caller uses the server to seed data and inspect what was stored.
        return server;
    }

    public static void await(BooleanSupplier condition) {
        // A 15000 ms deadline polled every 50 ms: a condition already true returns at once, and
        // one never true fails after about 15 s.
        long end = System.currentTimeMillis() + 15000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping between checks keeps the loop from spinning while the reply is worked
                // on elsewhere.
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
