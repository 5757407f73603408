/*
 * Checks that the application is HiAiApplication and is the very instance AppContextHolder hands
 * out. It then prints the package's component counts and names from PackageManager and resolves
 * the launcher intent. An empty result ends the test without failing; otherwise the first match is
 * built and driven until it is resumed.
 */
package com.huawei.hiai;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.huawei.hiai.utils.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start (the README's start command runs this class): builds the application from the
 * manifest, starts its launcher screen if the build has one, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class HiAiApplicationTest {
    @Test
    public void appStartsFromManifestAndSetsTheContextTheCodeReads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof HiAiApplication);
        // assertSame demands the identical object, so a holder set to any other context fails
        // here.
        assertSame(app, AppContextHolder.getAppContext());

        PackageManager pm = app.getPackageManager();
        // The flags are ORed so that one lookup fills all four component arrays.
        PackageInfo info = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES
            | PackageManager.GET_SERVICES | PackageManager.GET_PROVIDERS | PackageManager.GET_RECEIVERS);
        System.out.println("started " + app.getClass().getName() + " for " + app.getPackageName());
        print("activities", info.activities);
        print("services", info.services);
        print("providers", info.providers);
        print("receivers", info.receivers);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.getPackageName());
        List<ResolveInfo> screens = pm.queryIntentActivities(launcher, 0);
        // A build with no launcher activity passes rather than fails, and only the printed message
        // tells the two outcomes apart.
        if (screens.isEmpty()) {
            System.out.println("no launcher screen in the build");
            return;
        }
        // Only the first resolved activity is started. Its class must load as an Activity
        // subclass, or asSubclass throws ClassCastException.
        Class<? extends Activity> screen =
            Class.forName(screens.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so its screen is up.
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        System.out.println("launcher screen up: " + activity.getClass().getName());
    }

    private static void print(String kind, android.content.pm.ComponentInfo[] components) {
        // PackageInfo leaves an array null when the package declares nothing of that kind, which
        // is printed as 0.
        System.out.println(kind + ": " + (components == null ? 0 : components.length));
        if (components != null) {
            for (android.content.pm.ComponentInfo component : components) {
                System.out.println("  " + component.name);
            }
        }
    }
}
