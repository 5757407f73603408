/*
 * Decides whether a scheduled job has plugin work. It maps the job id to a priority level, checks
 * for configs at that level, and reports the result to an UpdateCallback.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;

import java.util.HashMap;

public class PluginUpdateJudger {
    private UpdateCallback callback;
    private JobService jobService;
    private JobParameters jobParameters;
    private boolean timeDelay;
    private HashMap<String, String> updateFlags;
    private HashMap<String, String> updateInfos;

    public PluginUpdateJudger(UpdateCallback callback, JobService jobService, JobParameters jobParameters, boolean timeDelay) {
        this.callback = callback;
        this.jobService = jobService;
        this.jobParameters = jobParameters;
        this.timeDelay = timeDelay;
        updateFlags = new HashMap<>();
        updateInfos = new HashMap<>();
    }

    public void judgeNeedUpdate() {
        // The priority level comes from the job id, so each scheduled job id stands for one
        // priority.
        String priority = SilentUpdateUtil2.getPriorityLevel(jobParameters.getJobId());
        HiAILog.i("PluginInfoQuery", "judgeNeedUpdate, is timeDelay=" + timeDelay + ",jobId=" + jobParameters.getJobId() + ",priority=" + priority);
        if (!PluginSilentUpdater.getInstance().containsPriority(priority)) {
            HiAILog.e("PluginInfoQuery", "pluginDetailInfoList is empty, priority: " + priority);
            callback.onNoPluginInfo();
            // With no config the callback hears first, then the job ends with reschedule true so
            // it runs again later.
            jobService.jobFinished(jobParameters, true);
        } else {
            HashMap<String, Boolean> updateFlags = new HashMap<>();
            updateFlags.put(getUpdateFlagKey(), true);
            // The callback receives needUpdate true and this object's updateFlags and updateInfos
            // maps, which the constructor creates empty.
            callback.onNeedUpdate(true, this.updateFlags, updateInfos);
        }
    }

    public void onJudgeFinished(boolean isAllModelNeedUpdate) {

    }

    private String getUpdateFlagKey() {
        // Picks the flag key by scenario: the time-delay job uses one key and the charging job
        // uses the other.
        String key = timeDelay ? "TIMEDELAY_FLAG_NEED_UPDATE" : "CHARGE_FLAG_NEED_UPDATE";
        return key;
    }

    public interface UpdateCallback {
        void onNeedUpdate(boolean needUpdate, HashMap<String, String> updateFlags,
                          HashMap<String, String> updateMessages);

        void onNoPluginInfo();
    }


}
