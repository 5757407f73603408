/*
 * Exposes the task core remote interface and forwards every incoming call to the shared
 * TaskExecutionManager instance after logging it. checkSupport answers synchronously with the
 * Bundle the manager returns. prepare, process, release and stop pass the caller's callback along,
 * so their results arrive asynchronously through it. The binder keeps no state of its own, so any
 * order between prepare, process, release and stop is left to the manager.
 */
package com.huawei.hiai.hiaid.taskcore;

import android.os.Bundle;

import com.huawei.hiai.distributed.task.TaskExecutionManager;
import com.huawei.hiai.pdk.distributed.task.ITaskCore;
import com.huawei.hiai.pdk.pluginservice.IAiResultCallback;
import com.huawei.hiai.pdk.utils.HiAILog;

public class TaskCoreBinder extends ITaskCore.Stub {

    @Override
    public Bundle checkSupport(Bundle config) {
        HiAILog.i("TaskCoreBinder", "checkSupport received");
        return TaskExecutionManager.getInstance().checkSupport(config);
    }

    @Override
    public void prepare(Bundle config, IAiResultCallback callback) {
        HiAILog.i("TaskCoreBinder", "prepare called");
        TaskExecutionManager.getInstance().prepareRemotely(config, callback);
    }

    @Override
    public void process(Bundle config, IAiResultCallback callback) {
        HiAILog.i("TaskCoreBinder", "process called");
        TaskExecutionManager.getInstance().processRemotely(config, callback);
    }

    @Override
    public void release(Bundle config, IAiResultCallback callback) {
        HiAILog.i("TaskCoreBinder", "release called");
        TaskExecutionManager.getInstance().releaseRemotely(config, callback);
    }

    @Override
    public void stop(Bundle config, IAiResultCallback callback) {
        HiAILog.i("TaskCoreBinder", "stop called");
        TaskExecutionManager.getInstance().stopRemotely(config, callback);
    }
}
