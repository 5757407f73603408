/*
 * Runs one silent update pass on its own thread. It first checks that silent update is allowed,
 * then runs the model update to completion, then the plugin update. stopTask may be called from
 * another thread at any time. The lock makes setting the flag and creating the model thread one
 * step each, so a stop either finds the model thread and stops it, or run sees the flag and exits.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice.task;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.update.ModelSilentUpdateThread;
import com.huawei.hiai.plugin.update.UpdateTask;
import com.huawei.hiai.plugin.update.silent.PluginResourceDownloader;
import com.huawei.hiai.plugin.update.silent.PluginSilentUpdater;

/**
 * Runs the model update and then the plugin update on this thread. stopTask cancels both.
 */
public class SilentUpdateThread extends Thread implements UpdateTask {
    private static final String TAG = SilentUpdateThread.class.getSimpleName();
    /**
     * Guards isStopped together with modelSilentUpdateThread, so a check in one thread and a
     * creation in the other can't interleave.
     */
    private final Object lock = new Object();
    private ModelSilentUpdateThread modelSilentUpdateThread;
    /**
     * volatile so the check made outside the lock, after the model update, sees a stop set by
     * another thread.
     */
    private volatile boolean isStopped = false;

    public SilentUpdateThread() {
        super(TAG);
    }

    @Override // com.huawei.hiai.plugin.update.UpdateTask
    public void stopTask() {
        HiAILog.i(TAG, "stopTask()");
        // stop can arrive before run creates the model thread; the stopped flag makes run skip
        // both updates in that case.
        synchronized (this.lock) {
            this.isStopped = true;
            // Cancels the plugin install even if run hasn't reached it yet.
            PluginSilentUpdater.getInstance().cancelInstall();
            if (this.modelSilentUpdateThread != null) {
                this.modelSilentUpdateThread.stopTask();
            }
        }
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        HiAILog.i(TAG, "CarSilentUpdatePluginTask start");
        // When silent update is not allowed, neither update runs.
        if (!PluginResourceDownloader.getInstance().isSilentUpdateAllowed()) {
            return;
        }
        synchronized (this.lock) {
            if (this.isStopped) {
                return;
            }
            this.modelSilentUpdateThread = new ModelSilentUpdateThread();
        }
        // run() is called directly rather than start(), so the model update finishes on this
        // thread before the plugin update begins.
        this.modelSilentUpdateThread.run();
        // Checked again so that a stop arriving during the model update keeps the plugin update
        // from starting.
        if (this.isStopped) {
            return;
        }
        PluginSilentUpdater.getInstance().silentUpdatePlugin();
    }
}
