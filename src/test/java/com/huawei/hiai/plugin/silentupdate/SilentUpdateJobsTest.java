/*
 * Runs the plugin silent update jobs in a Robolectric process the way the job scheduler would,
 * against a local update server that offers versions of three preset plugin splits. setUp makes
 * the app report those splits with apks of plausible size and seeds the offers. tearDown stops the
 * server and clears the updater's static state, so each test starts from a fresh process state.
 * Each test builds and starts job services directly through run or runPending, then polls with
 * waitFor, which idles the main looper between checks, until a job finishes, a job becomes pending
 * or a plugin version changes. Awareness messages are observed through a bound Messenger, and
 * maintenance reports and check results through files in the app's files directory.
 */
package com.huawei.hiai.plugin.silentupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.huawei.hiaction.outer.IHiActionPowerInterface;
import com.huawei.hiai.EngineClient;
import com.huawei.hiai.ISilentUpdateService;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.PluginService;
import com.huawei.hiai.plugin.checkplugin.PluginCheckScheduler;
import com.huawei.hiai.plugin.checkplugin.UninstallAppService;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigManager;
import com.huawei.hiai.plugin.silentupdate.jobservice.ChargeJobService;
import com.huawei.hiai.plugin.silentupdate.jobservice.KillCAProcessService;
import com.huawei.hiai.plugin.silentupdate.jobservice.PluginModelSilentUpdateJobService;
import com.huawei.hiai.plugin.silentupdate.jobservice.TimeDelayJobService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newhigh.HighPriorityChargeService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newhigh.HighPriorityIdleService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newlow.LowPriorityUpdateService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newmedium.MediumPriorityChargeService;
import com.huawei.hiai.plugin.silentupdate.jobservice.newmedium.MediumPriorityIdleService;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.VehicleSilentUpdateUtil;
import com.huawei.hiai.utils.FileUtil2;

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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The silent update chain as the scheduler runs it: the app's start schedules the periodic query
 * (job 1); the query asks the update server about the installed plugins and schedules the
 * priority checks (18/22 delay, 19/21 charge, 23 low); a check schedules the update job of its
 * priority (115-118), and the update job installs the newer plugins.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentUpdateJobsTest {
    /** Installed plugins of assets/split_info.json (split name = plugin id). */
    private static final String HIGH = "131072";
    /**
     * MEDIUM is given a newer offer in setUp; CURRENT is offered at the version it already has.
     */
    private static final String MEDIUM = "65536";
    private static final String CURRENT = "393216";

    private Application app;
    private JobScheduler scheduler;
    /**
     * Made in setUp and stopped in tearDown, once per test.
     */
    private PluginUpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        scheduler = app.getSystemService(JobScheduler.class);
        // The update query service and plugin cloud on this machine, on Wi-Fi (the network the plugins allow
        // by default).
        server = EngineClient.pluginCloud();

        // Mutable package info lets the app report split names and apk paths as if the splits were
        // installed.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.applicationInfo.splitNames = new String[] {HIGH, MEDIUM, CURRENT};
        // their apks, of a plugin's size (the plugin check counts one under 50 KiB as broken)
        info.applicationInfo.splitSourceDirs = new String[3];
        for (int i = 0; i < 3; i++) {
            File apk = new File(app.getCodeCacheDir(), "split_" + info.applicationInfo.splitNames[i] + ".apk");
            // 64 * 1024 zero bytes, enough to clear the size floor the check uses.
            Files.write(apk.toPath(), new byte[64 * 1024]);
            info.applicationInfo.splitSourceDirs[i] = apk.getPath();
        }
        // the plugin check's scheduler as this process makes it (it keeps the context of its first use)
        ReflectionHelpers.setField(PluginCheckScheduler.getInstance(), "jobScheduler", scheduler);
        // Below EMUI API 25 the installed version is the one each plugin reports (1 here: no version
        // is recorded for the preset splits).
        // Two plugins have newer versions; one is already current.
        EngineClient.offer(server, HIGH, 4, "high");
        EngineClient.offer(server, MEDIUM, 3, "medium");
        EngineClient.offer(server, CURRENT, 1, "low");
    }

    @After
    public void tearDown() {
        server.stop();
        // the process ends: its cached update messages and HiAction link go with it
        ReflectionHelpers.setStaticField(PluginSilentUpdater.class, "pluginDetailInfos", null);
        ReflectionHelpers.setStaticField(PluginSilentUpdater.class, "instance", null);
        ReflectionHelpers.setField(VehicleSilentUpdateUtil.getInstance(), "connected", false);
    }

    @Test
    public void appStartSchedulesThePeriodicQuery() {
        // The query is scheduled by the app's start, so its presence is polled rather than read
        // once.
        waitFor(() -> scheduler.getPendingJob(1) != null);
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(PluginModelSilentUpdateJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
    }

    /**
     * One run of the chain, in the scheduler's order (the engine's update state is process-wide).
     */
    @Test
    public void eachJobDoesItsWorkAndSchedulesTheNext() {
        // A check before any query has nothing to update: it finishes and asks for a retry.
        JobService early = run(ChargeJobService.class, 21);
        waitFor(() -> shadowOf(early).getIsJobFinished());
        assertTrue(shadowOf(early).getIsRescheduleNeeded());
        // 118 is the high charge update job; no update job is scheduled when the check had nothing
        // to do.
        assertNull(scheduler.getPendingJob(118));

        // A broken server reply: nothing is stored, no check is scheduled.
        server.setCorrupt(true);
        runQuery();
        // The server counts the query even though its reply is corrupt.
        assertEquals(1, server.queries.size());
        // ResponseMessage.json holds an answered query; its absence shows the broken reply was not
        // kept.
        assertFalse(new File(app.getFilesDir(), "ResponseMessage.json").exists());
        assertNull(scheduler.getPendingJob(22));

        // The query asks for the installed plugins and schedules the checks of their priorities.
        server.setCorrupt(false);
        runAnsweredQuery();
        // queries has one entry per query, each holding the plugin ids sent; index 1 is this
        // second query.
        assertTrue(server.queries.get(1).containsAll(Arrays.asList(HIGH, MEDIUM, CURRENT)));
        // 22 and 21 are the high plugin's delay and charge checks, 19 the medium plugin's charge
        // check.
        assertEquals(TimeDelayJobService.class.getName(), scheduler.getPendingJob(22).getService().getClassName());
        assertEquals(ChargeJobService.class.getName(), scheduler.getPendingJob(21).getService().getClassName());
        assertEquals(ChargeJobService.class.getName(), scheduler.getPendingJob(19).getService().getClassName());
        // The only low plugin is current: no low update job.
        assertNull(scheduler.getPendingJob(23));

        // Each check schedules the update job of its priority.
        JobService delay = run(TimeDelayJobService.class, 22);
        waitFor(() -> shadowOf(delay).getIsJobFinished());
        assertEquals(HighPriorityIdleService.class.getName(), scheduler.getPendingJob(117).getService().getClassName());
        JobService charge = run(ChargeJobService.class, 19);
        waitFor(() -> shadowOf(charge).getIsJobFinished());
        assertEquals(MediumPriorityChargeService.class.getName(),
            scheduler.getPendingJob(116).getService().getClassName());

        // The high update job installs the newer high plugin, and only that one.
        JobService high = run(HighPriorityIdleService.class, 117);
        // The version is polled first, then the job's finish, so a finish before the install
        // completes would still be caught.
        waitFor(() -> version(HIGH) == 4);
        waitFor(() -> shadowOf(high).getIsJobFinished());
        // MEDIUM stays at 1: the high job leaves the plugins of other priorities alone.
        assertEquals(1, version(MEDIUM));
        // With the screen on, the update leaves the restart of the awareness service to idle job 20.
        waitFor(() -> scheduler.getPendingJob(20) != null);
        assertEquals(KillCAProcessService.class.getName(), scheduler.getPendingJob(20).getService().getClassName());

        // The low job has no update of its own here (its thread finishes at once).
        JobService low = run(LowPriorityUpdateService.class, 23);
        waitFor(() -> shadowOf(low).getIsJobFinished());
        assertFalse(shadowOf(low).getIsRescheduleNeeded());

        // The next query finds the high plugin current: no high check again, the medium one still.
        scheduler.cancelAll();
        runAnsweredQuery();
        assertNull(scheduler.getPendingJob(21));
        assertNull(scheduler.getPendingJob(22));
    }

    @Test
    public void killCaJobTellsTheAwarenessServiceToStop() {
        List<Integer> received = awarenessMessages();
        // The job hands the work to its thread and is done at once.
        assertFalse(Robolectric.buildService(KillCAProcessService.class).create().get().onStartJob(params(20)));
        waitFor(() -> received.contains(1));
    }

    /**
     * The report of an update job runs the plugin check; with every plugin in place it schedules the
     * idle checks (100, 101): each checks that the installed plugins the last query named still load,
     * writes the ones to get again and reports; the awareness check has no awareness plugin here and
     * finishes.
     */
    @Test
    public void pluginCheckJobsCheckThatTheQueriedPluginsLoad() throws Exception {
        // Reports go offline so the maintenance report can be read back below.
        reportOffline();
        runAnsweredQuery();
        // The finish of this medium idle update job leads to the plugin check that schedules 100
        // and 101.
        JobService mediumIdle = run(MediumPriorityIdleService.class, 115);
        waitFor(() -> shadowOf(mediumIdle).getIsJobFinished());
        waitFor(() -> scheduler.getPendingJob(100) != null && scheduler.getPendingJob(101) != null);
        JobService all = runPending(100);
        waitFor(() -> shadowOf(all).getIsJobFinished());
        // An empty map: every queried plugin still loads and nothing is to be installed again.
        assertEquals("{}", read("all_need_install_map.txt"));
        // the file is made before its content is written
        waitFor(() -> String.valueOf(read("ReportMaintenanceInfo.json"))
            .matches(".*\"060003\".*\"resultCode\":\"0x00\".*"));

        JobService ca = runPending(101);
        waitFor(() -> shadowOf(ca).getIsJobFinished());
        // With no awareness plugin no map file is written at all; read returns null for a missing
        // file.
        assertNull(read("ca_need_install_map.txt"));
    }

    /**
     * With no plugin in place, the plugin check after a failed install schedules job 102 to uninstall
     * the engine: the uninstall goes to the installer, then its report.
     */
    @Test
    public void uninstallJobAsksTheInstallerAndReports() throws Exception {
        reportOffline();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Empty split lists make the app report no plugin installed.
        info.applicationInfo.splitNames = new String[0];
        info.applicationInfo.splitSourceDirs = new String[0];
        // With the offer's media hash replaced, installOffered for CURRENT fails with -14, and
        // that failure schedules job 102.
        EngineClient.offer(server, CURRENT, 1, "low").setMediaSha256("0".repeat(64));
        assertEquals(-14, EngineClient.installOffered(CURRENT));
        waitFor(() -> scheduler.getPendingJob(102) != null);
        // The job's extras name the package to uninstall.
        assertEquals("com.huawei.hiai", scheduler.getPendingJob(102).getExtras().getString("key_package_name"));

        // the engine is a system app holding DELETE_PACKAGES
        shadowOf(app).grantPermissions(android.Manifest.permission.DELETE_PACKAGES);
        // runPending asserts that onStartJob returns true, so the uninstall goes on after the
        // call.
        runPending(102);
        // the file is made before its content is written
        waitFor(() -> String.valueOf(read("ReportMaintenanceInfo.json"))
            .matches(".*\"060005\".*\"resultCode\":\"0x00\".*"));
        // no package name: nothing to do
        assertFalse(Robolectric.buildService(UninstallAppService.class).create().get().onStartJob(params(102)));
    }

    /** Medium idle job 115 updates the newer medium plugin only. */
    @Test
    public void mediumIdleJobUpdatesTheMediumPlugin() {
        runAnsweredQuery();
        JobService mediumIdle = run(MediumPriorityIdleService.class, 115);
        waitFor(() -> shadowOf(mediumIdle).getIsJobFinished());
        // Only MEDIUM moves to 3; HIGH stays at 1 because this job handles the medium priority
        // alone.
        assertEquals(3, version(MEDIUM));
        assertEquals(1, version(HIGH));
    }

    /**
     * The charge jobs 118 and 116 under the preset settings that the app's start loads: charging
     * with the screen off, each installs the newer plugin of its priority and leaves the current one.
     */
    @Test
    public void chargeJobsUpdateTheNewerPlugins() {
        // Screen off is the case in which the update restarts the awareness service itself instead
        // of scheduling job 20.
        shadowOf(app.getSystemService(PowerManager.class)).turnScreenOn(false);
        List<Integer> awareness = awarenessMessages();
        runAnsweredQuery();
        JobService high = run(HighPriorityChargeService.class, 118);
        waitFor(() -> shadowOf(high).getIsJobFinished());
        JobService medium = run(MediumPriorityChargeService.class, 116);
        waitFor(() -> shadowOf(medium).getIsJobFinished());
        assertEquals(4, version(HIGH));
        assertEquals(3, version(MEDIUM));
        // CURRENT was offered at its installed version and is left as it is.
        assertEquals(1, version(CURRENT));
        // With the screen off, the awareness service is restarted at once.
        waitFor(() -> awareness.contains(1));
    }

    /**
     * A downloaded config replaces the preset only when it is valid and of a higher version.
     */
    @Test
    public void aValidDownloadedConfigOfAHigherVersionReplacesThePreset() throws IOException {
        String preset = FileUtil2.readAssetContents("hiai/config/pluginPresetConfig.json", "UTF-8");
        // preset is the config asset the app ships; downloaded is the path loadConfig reads a
        // downloaded config from.
        File downloaded = new File(SilentConfigManager.appDataDir, "hiai/pluginconfig/hiai_plugin_update_config.json");
        assertTrue(downloaded.getParentFile().isDirectory() || downloaded.getParentFile().mkdirs());
        try {
            // A copy of the preset with version 2 instead of 1 is valid and newer, so it is taken.
            Files.write(downloaded.toPath(), preset.replace("\"version\": 1", "\"version\": 2")
                .getBytes(StandardCharsets.UTF_8));
            SilentConfigManager.getInstance().loadConfig();
            assertEquals(2, SilentConfigManager.getInstance().getCurrentConfig().getVersion());
            // no retry delay: invalid
            Files.write(downloaded.toPath(), preset.replace("\"version\": 1", "\"version\": 3")
                .replaceFirst("\"chargeRetryDelay\": 5", "\"chargeRetryDelay\": 0").getBytes(StandardCharsets.UTF_8));
            SilentConfigManager.getInstance().loadConfig();
            // The download claims version 3, but with the retry delay at 0 it is rejected and the
            // preset, version 1, is in use again.
            assertEquals(1, SilentConfigManager.getInstance().getCurrentConfig().getVersion());
        } finally {
            // The file is removed and the config reloaded so later tests see the preset.
            assertTrue(downloaded.delete());
            SilentConfigManager.getInstance().loadConfig();
        }
    }

    /**
     * On a car, HiAction's standby call (binder action com.huawei.hiai.silent.update) runs the silent
     * update thread: the newer plugins are installed, the current one is left.
     */
    @Test
    public void carStandbyUpdatesTheNewerPlugins() throws Exception {
        // The product type is set on the static field directly and restored in finally.
        ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "car");
        EngineClient.mountHalfFreeStorage();
        // HiAction's power service, which the engine binds; as on a device, unbinding calls no
        // onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.huawei.hiaction",
            "com.huawei.hiaction.service.HiActionService"), new IHiActionPowerInterface.Stub() {
                @Override
                public void subscribe(int flag) {
                }

                @Override
                public void unsubscribe() {
                }
            });
        try {
            // The query runs first so the updater knows which newer plugins exist.
            runQuery();
            Intent intent = new Intent("com.huawei.hiai.silent.update").setClassName(app, PluginService.class.getName());
            ISilentUpdateService update = ISilentUpdateService.Stub.asInterface(
                Robolectric.buildService(PluginService.class, intent).create().get().onBind(intent));
            // Calls now look as if they come from uid 12345, named as the power service's package.
            ShadowBinder.setCallingUid(12345);
            shadowOf(app.getPackageManager()).setNameForUid(12345, "com.huawei.hiaction");
            // A move from active to standby starts the update thread; the last argument names the
            // calling package.
            update.startCarSilentUpdate("ACTIVE_STATE", "STANDBY_STATE", "com.huawei.hiaction");
            waitFor(() -> version(HIGH) == 4 && version(MEDIUM) == 3);
            assertEquals(1, version(CURRENT));
            // the engine leaves the foreground 10 s after the install result, which ends the update thread
            // (the result comes just after the installer's record)
            Thread thread = ReflectionHelpers.getField(VehicleSilentUpdateUtil.getInstance(), "silentUpdateTask");
            waitFor(() -> {
                // Each poll advances the main looper by a second, moving its delayed messages
                // forward, the 10 s one included.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return !thread.isAlive();
            });
            // the car wakes
            update.startCarSilentUpdate("STANDBY_STATE", "ACTIVE_STATE", "com.huawei.hiaction");
        } finally {
            // Cleared here because tearDown leaves ShadowBinder alone, so the faked uid would
            // reach later tests.
            ShadowBinder.reset();
            ReflectionHelpers.setStaticField(ProductTypeUtil.class, "sProductType", "");
        }
    }

    /** A plugin's installed version, as the engine reads it. */
    private static int version(String id) {
        // Plugin ids are split names parsed as ints, so "131072" is looked up as 131072.
        return PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(id));
    }

    /** The messages that the awareness service, when bound, receives. */
    private List<Integer> awarenessMessages() {
        List<Integer> received = new CopyOnWriteArrayList<>();
        // The handler runs on the main looper, so messages reach received only while waitFor idles
        // it; CopyOnWriteArrayList lets the test thread read while the handler adds.
        Messenger awareness = new Messenger(new Handler(Looper.getMainLooper(), msg -> received.add(msg.what)));
        // From now on, binding the awareness service's component returns this Messenger's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app.getPackageName(),
            "com.huawei.hiai.awareness.service.AwarenessManagementService"), awareness.getBinder());
        return received;
    }

    /** Maintenance reports go to the offline store, where a test can read them. */
    private void reportOffline() {
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_user_experience_improvement", 1);
        Settings.Global.putString(app.getContentResolver(), "hiai_offlinemode_enabled", "true");
    }

    private String read(String name) {
        try {
            File file = new File(app.getFilesDir(), name);
            // Null for a missing file, so a test can tell a file never written from an empty one.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void runQuery() {
        // Job 1 is the periodic query that the app's start schedules.
        JobService query = run(PluginModelSilentUpdateJobService.class, 1);
        waitFor(() -> shadowOf(query).getIsJobFinished());
    }

    /**
     * The query job's answer is stored after the job has finished, before the checks of its
     * priorities are scheduled (in the order 21, 22, 23, 18, 19).
     */
    private void runAnsweredQuery() {
        runQuery();
        // 19 is the last check scheduled, so once it is pending the answer is stored and every
        // check of its priorities is in place.
        waitFor(() -> scheduler.getPendingJob(19) != null);
    }

    /** Runs a pending job as the scheduler does: the service its JobInfo names, with its id and extras. */
    @SuppressWarnings("unchecked")
    private JobService runPending(int jobId) throws ReflectiveOperationException {
        JobInfo pending = scheduler.getPendingJob(jobId);
        // The JobInfo names the service class, which is loaded by name and cast.
        Class<? extends JobService> service = (Class<? extends JobService>) Class.forName(pending.getService().getClassName());
        JobService job = Robolectric.buildService(service).create().get();
        // A true return means the job goes on working after onStartJob, so callers wait for its
        // finish.
        assertTrue(job.onStartJob(params(jobId, pending.getExtras())));
        return job;
    }

    private static <T extends JobService> T run(Class<T> service, int jobId) {
        T job = Robolectric.buildService(service).create().get();
        // Like runPending but with empty extras, for jobs started directly rather than from a
        // pending JobInfo.
        assertTrue(job.onStartJob(params(jobId)));
        return job;
    }

    static JobParameters params(int id) {
        return params(id, new PersistableBundle());
    }

    static JobParameters params(int id, PersistableBundle extras) {
        // Only the id and extras are filled; every other constructor argument is null, zero or
        // false.
        return new JobParameters(null, null, id, extras, null, null, 0, false, false, false, null, null, null);
    }

    static void waitFor(BooleanSupplier condition) {
        // Deadline of 20 s; each pass idles the main looper and then sleeps 20 ms, so work on
        // other threads can post messages that the next idle runs.
        long end = System.currentTimeMillis() + 20000L;
        while (!condition.getAsBoolean()) {
            // Fails the test once the deadline has passed with the condition still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20L);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
