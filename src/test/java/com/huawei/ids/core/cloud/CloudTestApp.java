package com.huawei.ids.core.cloud;

import android.app.Application;

import com.huawei.ids.adapter.HiAiRequestAuthKeyUtil;
import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.ids.core.cloud.unifiedaccess.request.IRequestAuthKey;
import com.huawei.ids.core.resource.download.ResDownloadManager;
import com.huawei.intelligence.component.Container;

import localcloud.IdsCloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts the ids core for this test's application (a process singleton, set up again for each new
 * application), points the stored access route at the local cloud server and returns it.
 */
public final class CloudTestApp {
    private CloudTestApp() {
    }

    public static IdsCloudServer start() {
        Application app = RuntimeEnvironment.getApplication();
        // the process creates its providers at start; the ids ones register their authorities then
        for (String provider : new String[] {"idsCeProvider", "idsDeProvider"}) {
            app.getContentResolver().acquireContentProviderClient("com.huawei.hiai.provider." + provider).close();
        }
        ReflectionHelpers.setField(IdsCore.getInstance(), "isInitialized", false);
        IdsCore.getInstance().init(app);
        // the download manager keeps the job scheduler of the application it was first made in
        ReflectionHelpers.setField(ResDownloadManager.getInstance(), "scheduler",
            ContextHolder.getAppContext().getSystemService("jobscheduler"));
        // as HiAiAdapter.init does after IdsCore.init at the app's start; the key file is the device's
        Container.getCurrent().registerComponent(IRequestAuthKey.class, new HiAiRequestAuthKeyUtil());
        try {
            Files.write(new File(app.getFilesDir(), "accessserver_info.dat").toPath(),
                "local-secret".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        IdsCloudServer server = IdsCloudServer.getInstance();
        Container.getCurrent().getComponent(ISpUtil.class).storePrefToSpecifiedSp(ContextHolder.getAppContext(),
            "unifiedAccessServiceROOT", server.getUrl(), "grs_sp");
        return server;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
