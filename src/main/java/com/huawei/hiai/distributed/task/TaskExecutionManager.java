/*
 * Singleton for remote AI task control; checkSupport answers every request with a result_code of
 * -1, and the prepare, process, stop and release methods neither read their Bundle nor invoke the
 * callback.
 */
package com.huawei.hiai.distributed.task;

import android.os.Bundle;

import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;

public class TaskExecutionManager {
    private TaskExecutionManager() {
    }

    public static TaskExecutionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Bundle checkSupport(Bundle bundle) {
        return generateResult(-1);
    }

    public void prepareRemotely(Bundle bundle, IAiResultCallback iAiResultCallback) {
    }

    public void processRemotely(Bundle bundle, IAiResultCallback iAiResultCallback) {
    }

    public void stopRemotely(Bundle bundle, IAiResultCallback iAiResultCallback) {
    }

    public void releaseRemotely(Bundle bundle, IAiResultCallback iAiResultCallback) {
    }

    /**
     * Wraps a status code in a new Bundle under the key result_code, so checkSupport callers read
     * -1 from that key.
     */
    private Bundle generateResult(int i) {
        Bundle bundle = new Bundle();
        bundle.putInt("result_code", i);
        return bundle;
    }

    private static final class InstanceHolder {
        private static final TaskExecutionManager INSTANCE = new TaskExecutionManager();

        private InstanceHolder() {
        }
    }
}
