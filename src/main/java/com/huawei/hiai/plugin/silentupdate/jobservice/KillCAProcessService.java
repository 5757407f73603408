/*
 * Kills the CA process on a background thread when the job starts. It then records SUCCESS or
 * FAILED under the job_flag_job_service flag and reports statistics through
 * SilentUpdateController.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.silent.AwarenessKiller;
import com.huawei.hiai.plugin.update.silent.SilentUpdateController;

/**
 * Description 升级后杀死 CA 进程的 JobService
 *
 */

public class KillCAProcessService extends JobService {
    private static final String TAG = KillCAProcessService.class.getSimpleName();

    private KillCAProcessThread killThread;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        int jobId = jobParameters.getJobId();
        HiAILog.d(TAG, "schedule job service. Job id is " + jobId);

        killThread = new KillCAProcessThread();
        killThread.start();
        // Returning false tells JobScheduler the job is already complete. The thread keeps running
        // on its own and never calls jobFinished.
        return false;
    }

    /**
     * 当前Job服务停止时被调用
     *
     * @param jobParameters JobParameters
     * @return boolean false
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        HiAILog.d(TAG, "schedule job service. onStopJob ");
        return false;
    }

    /**
     * Static nested class, so it holds no reference to the service. Only the result of killCa
     * chooses the recorded flag.
     */
    private static class KillCAProcessThread extends Thread {
        public KillCAProcessThread() {
            super.setName("KillCAProcessThread");
        }

        @Override
        public void run() {
            boolean isKillCASuccess = AwarenessKiller.killCa();
            HiAILog.i(TAG, "kill ca after update CA by: IDLE Job Service");
            if (isKillCASuccess) {
                SilentUpdateController.getInstance()
                    .recordJobFlag("job_flag_job_service",
                            "SUCCESS");
            } else {
                SilentUpdateController.getInstance()
                        .recordJobFlag("job_flag_job_service",
                                "FAILED");
            }
            SilentUpdateController.getInstance().reportStatistics();
        }
    }
}
