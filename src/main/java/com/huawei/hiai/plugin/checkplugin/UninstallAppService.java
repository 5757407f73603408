/*
 * Runs the scheduled uninstall of the package named in the job extras and reports its outcome as
 * maintenance event 060005. onStartJob checks the extras and calls the plugin installer's
 * uninstall. It then builds the report from timing, device fields and the result, and finishes the
 * job before returning.
 */
package com.huawei.hiai.plugin.checkplugin;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.text.TextUtils;

import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.bigreport.DOriginInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.SystemPropertiesUtil;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.hiai.utils.UdidUtil;

import java.util.LinkedHashMap;

public class UninstallAppService extends JobService {
    private LinkedHashMap<String, String> buildReportParams(long startTime, long endTime) {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        linkedHashMap.put("startTime", String.valueOf(startTime));
        linkedHashMap.put("endTime", String.valueOf(endTime));
        linkedHashMap.put("district", String.valueOf(RegionUtil.getRegion()));
        linkedHashMap.put("romVersion", DeviceUtil2.getDisplayId());
        linkedHashMap.put("productName", SystemPropertiesUtil.getDeviceModel());
        linkedHashMap.put("huaweiDeviceType", DeviceUtil2.getOsDeviceType());
        linkedHashMap.put("harmonyOsDeviceType", DeviceUtil2.getDeviceCharacteristics());
        linkedHashMap.put("aiengineVersion", AppUtil.getVersionName(AppContextHolder.getAppContext()));
        return linkedHashMap;
    }

    @Override
    public boolean onStartJob(JobParameters param) {
        // Missing extras or an empty package name return false, so the system treats the job as
        // done and nothing is reported.
        if (param == null || param.getExtras() == null) {
            HiAILog.e("UninstallAppService", "uninstallApp params error");
            return false;
        }
        String packageName = param.getExtras().getString("key_package_name");
        if (TextUtils.isEmpty(packageName)) {
            HiAILog.e("UninstallAppService", "uninstallApp no packageName");
            return false;
        }
        long startTime = System.currentTimeMillis();
        // The uninstall runs inside onStartJob, and endTime is read right after it returns, so the
        // reported span covers only the uninstall.
        PluginCheckScheduler.UninstallResult res = PluginInstaller.getInstance().uninstallPlugin(packageName);
        LinkedHashMap<String, String> mapValues = buildReportParams(startTime, System.currentTimeMillis());
        mapValues.put("resultCode", res.getResultCode());
        if (!"0x00".equals(res.getResultCode())) {
            mapValues.put("resultDetails", "{'Exception':" + res.getResultDetails() + '}');
        }
        HiAILog.d("UninstallAppService", "eventId is: 060005,mapValues: " + mapValues);
        // Added after the debug log, so the udid is not logged.
        mapValues.put("udid", UdidUtil.getUdid());
        DOriginInfo dOriginInfo = new DOriginInfo(mapValues);
        ReportCoreManager.getInstance().onMaintenanceReport("060005", dOriginInfo);
        // The job is finished here without reschedule, before onStartJob returns true.
        jobFinished(param, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters param) {
        return false;
    }
}
