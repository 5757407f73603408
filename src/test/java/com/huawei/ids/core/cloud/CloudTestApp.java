package com.huawei.ids.core.cloud;

import android.app.Application;

import com.huawei.ids.core.IdsCore;
import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.ISpUtil;
import com.huawei.intelligence.component.Container;

import localcloud.IdsCloudServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        ReflectionHelpers.setField(IdsCore.getInstance(), "isInitialized", false);
        IdsCore.getInstance().init(app);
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
