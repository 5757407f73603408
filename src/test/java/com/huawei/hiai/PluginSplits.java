package com.huawei.hiai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import com.huawei.hiai.plugin.PluginManager2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test side of the plugin splits: installs the given ability splits in the app's package, as the
 * platform's installer would, and binds a service as a client does.
 */
public final class PluginSplits {
    private PluginSplits() {
    }

    public static void install(String... splits) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.splitNames = splits;
        // what the engine does after an install
        PluginManager2.getInstance().clearLoadedPlugins();
        PluginManager2.getInstance().updateInstalledSplits();
    }

    public static IBinder bind(Class<? extends android.app.Service> service) {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), service.getName());
        return Robolectric.buildService(service, intent).create().get().onBind(intent);
    }
}
