/*
 * Checks the current screen state and either kills CA right away or defers the kill to an
 * idle-time job, then reports the outcome as event 6013. handleScreenOff stamps the start time in
 * the shared stats object. recordJobFlag stores the result code, job flag and end time, and
 * reportStatistics reads all three to build the report, so recordJobFlag must run first. Job id 20
 * links the two branches: screen on schedules it, and screen off cancels it if it is still
 * pending. sendInstallBroadcast separately announces a plugin install within the package.
 */
package com.huawei.hiai.plugin.update.silent;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.plugin.silentupdate.jobservice.KillCAProcessService;
import com.huawei.hiai.utils.UdidUtil;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class SilentUpdateController {
    private static final String TAG = "y";

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still share one
     * instance.
     */
    private static SilentUpdateController instance;

    private Context context = AppContextHolder.getAppContext();

    /**
     * Shared across calls: each handleScreenOff overwrites the start time, and a job flag recorded
     * earlier stays until it is replaced.
     */
    private PluginReportData stats = new PluginReportData();

    /**
     * private constructor
     */
    private SilentUpdateController() {
    }

    public static synchronized SilentUpdateController getInstance() {
        if (instance == null) {
            instance = new SilentUpdateController();
        }
        return instance;
    }

    public void handleScreenOff() {
        stats.setStartTime(System.currentTimeMillis());
        // The current screen state, not the call itself, picks the branch: only a screen that is
        // off now kills CA; otherwise the kill is deferred to job 20.
        boolean isScreenOn = SilentUpdateUtil2.isScreenOn();
        if (!isScreenOn) {
            //KILL CA
            boolean killCA = AwarenessKiller.killCa();
            HiAILog.i(TAG, "kill ca after update CA by: screen Off");
            if (killCA){
                recordJobFlag("job_flag_screen_off", "SUCCESS");
            } else {
                recordJobFlag("job_flag_screen_off", "FAILED");
            }
            // Only this branch reports; the screen-on branch schedules the job without reporting.
            reportStatistics();
            // screen off to cancel idle job
            JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
            List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
            // Ids are collected first so that cancel runs only for a job that is actually pending.
            List<Integer> pendingIds = allPendingJobs.stream().map(JobInfo::getId).collect(Collectors.toList());
            if (pendingIds.contains(20)) {
                HiAILog.d(TAG, "scheduler cancel KILL_CA_IDLE_JOB_ID");
                jobScheduler.cancel(20);
            }
        } else {
            //schedule job service when screen on
            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            ComponentName mServiceCompont = new ComponentName(context, KillCAProcessService.class);
            // Scheduling with an id already in use replaces that job, so repeated screen-on events
            // keep a single pending job 20.
            JobInfo.Builder builder = new JobInfo.Builder(20, mServiceCompont);
            // All four constraints must hold at once: the service runs only while battery and
            // storage are not low and the device is both charging and idle.
            builder.setRequiresBatteryNotLow(true).setRequiresStorageNotLow(true).setRequiresCharging(
                    true).setRequiresDeviceIdle(true);
            scheduler.schedule(builder.build());
            HiAILog.d(TAG, "schedule job service by jobid:" + 20);
        }
    }

    public void reportStatistics() {
        // Overwrites the end time that recordJobFlag stored, so the reported end time is the
        // moment of reporting.
        stats.setEndTime(System.currentTimeMillis());
        final LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("startTime", String.valueOf(stats.getStartTime()));
        map.put("district", String.valueOf(RegionUtil.isAvailable()));
        map.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        map.put("romVersion", DeviceUtil2.getDisplayId());
        // The udid goes into the reported map but is left out of the debug log below.
        map.put("udid", UdidUtil.getUdid());
        map.put("productName", SystemPropertiesUtil.getDeviceModel());
        map.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        map.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        map.put("endTime", String.valueOf(stats.getEndTime()));
        map.put("resultCode", stats.getResultCode().toString());
        // When no flag was recorded, the key is left out rather than sent blank.
        if (!TextUtils.isEmpty(stats.getJobFlag())) {
            map.put("jobFlag", stats.getJobFlag());
        }
        HiAILog.d(TAG, "eventId is: 6013" +
                " startTime: " + stats.getStartTime() + "6013" +
                " endTime: " + stats.getEndTime() +
                " district： " + RegionUtil.isAvailable() +
                " appVersion: " + AppUtil.getVersionName(AppContextHolder.getAppContext()) +
                " romVersion:" + DeviceUtil2.getDisplayId() +
                " huaweiDeviceType: " + DeviceUtil2.getOsDeviceType() +
                " harmonyOsDeviceType: " + DeviceUtil2.getDeviceCharacteristics() +
                " productName: " + SystemPropertiesUtil.getDeviceModel() +
                " resultCode: " + stats.getResultCode() +
                " jobflag：" + stats.getJobFlag());
        final DOriginInfo info = new DOriginInfo(map);
        ReportCoreManager.getInstance().onOriginDataReport("6013", info);
    }

    /**
     * Sends a broadcast to CA when a plugin is installed.
     *
     * @param resourceName resourceName
     */
    public void sendInstallBroadcast(final String resourceName) {
        if (TextUtils.isEmpty(resourceName)) {
            HiAILog.e(TAG, "sendAwarenessUpdateBroadcast, resourceName empty");
            return;
        }
        // setPackage limits delivery to that package, and the permission argument restricts it to
        // receivers that hold the permission.
        Intent mIntent = new Intent("com.huawei.hiai.AWARENESS_PLUGIN_INSTALL_SUCCESS");
        mIntent.setPackage("com.huawei.hiai");
        mIntent.putExtra("resourceName", resourceName);
        try {
            HiAILog.d(TAG, "update plugin success sendBroadcast to CA");
            // Errors are caught along with exceptions, so a failed send on either path is logged
            // as a warning instead of propagating.
            if (MultiUserUtil2.isMultiDisplayEnabled()) {
                MultiUserUtil2.sendBroadcastAsUser(mIntent, "com.huawei.hiai.permission.CUSTOM_BROADCAST_EVENT");
            } else {
                AppContextHolder.getAppContext().sendBroadcast(mIntent,
                        "com.huawei.hiai.permission.CUSTOM_BROADCAST_EVENT");
            }
        } catch (Exception | Error e) {
            HiAILog.w(TAG, "sendAwarenessUpdateBroadcast exception");
        }
    }

    public void recordJobFlag(String jobEntryFlag, String res) {
        // Each call replaces the whole result-code map with a single entry under "196608", so only
        // the latest outcome is reported.
        Map<String, String> resultCode = new HashMap<>();
        resultCode.put(String.valueOf(196608), res);
        stats.setResultCode(resultCode);
        stats.setJobFlag(jobEntryFlag);
        stats.setEndTime(System.currentTimeMillis());
    }
}
