/*
 * Coordinates silent plugin updates on car devices around the vehicle's power and keep-standby
 * state. Fence triggers feed startCarSilentUpdate, which starts a SilentUpdateThread only when the
 * car moves from ACTIVE_STATE to STANDBY_STATE, the ivi power state from IviPowerStateQuery is 1,
 * and keep-standby is set. Other transitions stop the thread, and the callback registered by
 * subscribeCarPower stops everything once the power state leaves 1. A bound power-interface
 * service handles subscribing and unsubscribing: startListenPower and unsubscribe call it when
 * connected, and otherwise bind with a flag that makes onServiceConnected repeat the same action.
 */
package com.huawei.hiai.plugin.update.silent;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiaction.outer.IHiActionPowerInterface;
import com.huawei.hiai.awarenessinteraction.RequestDispatcher;
import com.huawei.hiai.awarenessinteraction.bean.FenceInfoPayload;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.silentupdate.jobservice.task.SilentUpdateThread;
import com.huawei.hiai.plugin.update.UpdateTask;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.MultiUserUtil2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * silent update util for vehicle device
 */
public class VehicleSilentUpdateUtil {
    /**
     * Ids of JobScheduler jobs that cancelSilentJobs cancels when they are pending.
     */
    private static final List<Integer> JOB_IDS = Arrays.asList(21, 22, 18, 19, 115, 116, 117, 118);

    private static final String TAG = "VehicleSilentUpdateUtil";

    /**
     * Volatile because the connection callbacks set it while callers on other threads read it.
     */
    private volatile boolean connected = false;

    private ServiceConnection connection;

    /**
     * Valid only while connected is true; startListenPower and unsubscribe call it only under that
     * check.
     */
    private IHiActionPowerInterface mHiActionPower;

    private HashMap<String, UpdateTask> taskMap = new HashMap<>();

    /**
     * -1 means no id is recorded, and cancelTasks skips negative ids. These ids are set only by
     * recordTaskId.
     */
    private int highTaskId = -1;

    private int lowTaskId = -1;

    private int mediumTaskId = -1;

    /**
     * Keeps startCarSilentUpdate from starting a second thread. It is set before the thread starts
     * and cleared in stopSilentUpdateTask.
     */
    private volatile boolean silentUpdateRunning = false;

    private SilentUpdateThread silentUpdateTask;

    /**
     * The holder class defers construction until the first getInstance call and relies on class
     * initialization for thread safety.
     */
    private static class SingletonHolder {
        private static final VehicleSilentUpdateUtil INSTANCE = new VehicleSilentUpdateUtil();
    }

    private VehicleSilentUpdateUtil() {
    }

    /**
     * Pending installs are cancelled first, then the tasks in taskMap are stopped and removed,
     * then pending jobs are cancelled. Called from the subscribeCarPower callback when the power
     * state leaves 1.
     */
    private synchronized void stopAll() {
        cancelTasks();
        clearTasks();
        cancelSilentJobs();
    }

    private void cancelTasks() {
        // Each priority slot is cancelled only if recordTaskId stored an id for it.
        if (highTaskId > -1) {
            cancelInstall(highTaskId);
        }
        if (lowTaskId > -1) {
            cancelInstall(lowTaskId);
        }
        if (mediumTaskId > -1) {
            cancelInstall(mediumTaskId);
        }
    }

    private synchronized void clearTasks() {
        // Removing through the iterator empties the map while walking it, without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, UpdateTask>> iterator = taskMap.entrySet().iterator();
        while (iterator.hasNext()) {
            UpdateTask task = iterator.next().getValue();
            task.stopTask();
            iterator.remove();
        }
    }

    private void stopSilentUpdateTask() {
        if (silentUpdateTask != null) {
            // The running flag drops before the thread is stopped, so a following
            // startCarSilentUpdate can start a new one.
            silentUpdateRunning = false;
            silentUpdateTask.stopTask();
            silentUpdateTask = null;
        }
    }

    private void cancelSilentJobs() {
        HiAILog.i(TAG, "VehicleSilentUpdateUtil, cancel silent scheduler");
        Optional<JobScheduler> jobScheduler = getJobScheduler();
        JobScheduler scheduler = jobScheduler.orElse(null);
        if (scheduler == null) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return;
        }
        // The ids are first collected from getAllPendingJobs, so only jobs that are actually
        // pending are cancelled.
        List<Integer> scheduledJobs = scheduler.getAllPendingJobs().stream().map(JobInfo::getId)
                .collect(Collectors.toList());
        JOB_IDS.forEach(jId -> {
            if (scheduledJobs.contains(jId)) {
                HiAILog.i(TAG, "stop task,cancel job " + jId);
                scheduler.cancel(jId);
            }
        });
    }

    private void cancelInstall(int taskId) {
        HiAILog.i(TAG, "taskId: " + taskId + ", cancel install: "
                + PluginInstaller.getInstance().cancelPluginInstall(taskId));
    }

    private void connectHiAction(int flag) {
        HiAILog.d(TAG, "is Connect HiAction: " + connected);

        // On the top user of a multi-display setup no bind is made, so neither the subscribe nor
        // the unsubscribe happens.
        if (MultiUserUtil2.isMultiDisplayTopUser()) {
            HiAILog.e(TAG, "MultiDisplayUserEnable needed killSelf by UX0");

            return;
        }

        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hiaction", "com.huawei.hiaction.service.HiActionService"));
        intent.setAction("com.huawei.hiaction.connect");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                HiAILog.d(TAG, "onServiceConnected flag: " + flag);
                mHiActionPower = IHiActionPowerInterface.Stub.asInterface(service);
                connected = true;
                // Flag 1 comes from startListenPower and 2 from unsubscribe; the pending action is
                // repeated now that the interface exists.
                if (flag == 1) {
                    startListenPower();
                } else {
                    unsubscribe();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                HiAILog.d(TAG, "onServiceDisconnected flag: " + flag);
                connected = false;
                // Rebinds with the same flag after the connection drops, so the pending action is
                // retried.
                connectHiAction(flag);
            }
        };
        // connect hiaction service
        boolean isConnectSuccess = AppContextHolder.getAppContext()
                .bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // The return value only says whether the bind was started; connected becomes true later,
        // in onServiceConnected.
        HiAILog.d(TAG, "isConnectSuccess: " + isConnectSuccess);
    }

    private void unbindHiAction() {
        // Clearing connection and connected makes the next subscribe or unsubscribe bind again.
        if (connection != null) {
            AppContextHolder.getAppContext().unbindService(connection);
            connection = null;
            connected = false;
            HiAILog.d(TAG, "unConnectHiAction");
        }
    }

    /**
     * get the instance of VehicleSilentUpdateUtil
     *
     * @return VehicleSilentUpdateUtil
     */
    public static VehicleSilentUpdateUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private Optional<JobScheduler> getJobScheduler() {
        HiAILog.i(TAG, "get silent scheduler");
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e(TAG, "SilentUpdateJobHandler context is null");
            return Optional.empty();
        }
        Object service = context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The instanceof check also rejects a null service.
        if (!(service instanceof JobScheduler)) {
            HiAILog.e(TAG, "get system job scheduler failed");
            return Optional.empty();
        }
        return Optional.of(JobScheduler.class.cast(service));
    }

    private boolean isCarReady() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            HiAILog.d(TAG, "devices type is not car");
            return false;
        }
        // Only a car with pending OUC messages counts as ready.
        boolean isOucMessageReady = PluginSilentUpdater.getInstance().hasOucMessages();
        if (isOucMessageReady) {
            HiAILog.i(TAG, "isOucMessageReady: " + true);
            return true;
        }
        HiAILog.i(TAG, "has no plugin needed update");
        return false;
    }

    private void startSilentUpdateTask() {
        silentUpdateRunning = true;
        // A new thread is created only if none exists or the previous one has finished, because a
        // Thread cannot be started twice.
        if (silentUpdateTask == null || !silentUpdateTask.isAlive()) {
            silentUpdateTask = new SilentUpdateThread();
            silentUpdateTask.start();
        }
    }

    /**
     * unsubscribe hiaction power
     */
    public void unsubscribe() {
        HiAILog.d(TAG, "unsubscribe");
        // When connected, the remote unsubscribe is followed by unbinding, the power-state
        // unsubscription and disconnecting the dispatcher, and a RemoteException skips the rest.
        // When not connected, it binds with flag 2, and onServiceConnected then calls this method
        // again.
        if (connected) {
            try {
                mHiActionPower.unsubscribe();
                unbindHiAction();
                IviPowerStateQuery.getInstance().unsubscribePowerState();
                RequestDispatcher.getInstance().disconnect();
            } catch (RemoteException e) {
                HiAILog.e(TAG, "unsubscribe is error");
            }
        } else {
            connectHiAction(2);
        }
    }

    /**
     * query ivi power state
     *
     * @return ivi power state, or -1 when the device is not a car
     */
    public int getTaskStatus() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            return -1;
        }
        return IviPowerStateQuery.getInstance().getIviPowerState();
    }

    /**
     * query ivi power state, stopping all tasks once the state is no longer 1
     *
     * @return true if the ivi power state is 1
     */
    public boolean subscribeCarPower() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            return false;
        }
        // The callback stops all tasks whenever the state leaves 1, while the return value
        // reflects only the state at query time.
        return IviPowerStateQuery.getInstance().queryPowerState(new PowerStateCallback2() {
            @Override
            public void onStateChanged(int status) {
                if (status != 1) {
                    stopAll();
                }
            }
        }) == 1;
    }

    /**
     * when receive callback of trigger result,start silent update if available
     *
     * @param payload data info
     */
    public synchronized void onFenceTrigger(FenceInfoPayload payload) {
        if (!SilentUpdateUtil2.isCarDevice()) {
            return;
        }
        HiAILog.i(TAG, "onFenceTrigger callback of trigger result");

        // With these empty defaults, a payload missing either key is not treated as a standby
        // transition. A later arg with the same key overrides an earlier one.
        String state = "";
        String lastState = "";
        List<FenceInfoPayload.FenceInfo.FenceArg> args = payload.getFenceInfo().getArgs();
        for (FenceInfoPayload.FenceInfo.FenceArg arg : args) {
            String key = arg.getKey();
            Object value = arg.getValue();
            HiAILog.i(TAG, "onFenceTrigger key is：" + key + ",value is: " + value);
            if ("state".equals(key)) {
                state = String.valueOf(value);
            }
            if ("lastState".equals(key)) {
                lastState = String.valueOf(value);
            }
        }

        // Example: lastState ACTIVE_STATE with state STANDBY_STATE starts the update, and any
        // other pair stops it.
        startCarSilentUpdate(lastState, state);
    }

    /**
     * record silent update task id
     *
     * @param id       task id
     * @param priority task priority
     */
    public void recordTaskId(int id, String priority) {
        if (!SilentUpdateUtil2.isCarDevice()) {
            return;
        }
        // Unknown priorities are ignored, and a repeated priority overwrites the earlier id.
        switch (priority) {
            case "high":
                highTaskId = id;
                break;
            case "low":
                lowTaskId = id;
                break;
            case "medium":
                mediumTaskId = id;
                break;
            default:
                break;
        }
    }

    /**
     * start car silent update when car is idle
     *
     * @param lastState     car last keep state
     * @param currentState  car current keep state
     */
    public void startCarSilentUpdate(String lastState, String currentState) {
        // A non-car device, or a car with no pending updates, unsubscribes from the power service
        // instead of updating.
        if (!isCarReady()) {
            unsubscribe();
            return;
        }

        boolean isStandby = "ACTIVE_STATE".equals(lastState)
                && "STANDBY_STATE".equals(currentState);

        HiAILog.i(TAG, "startCarSilentUpdate isStandby: " + isStandby);
        if (isStandby) {
            if (!SilentUpdateUtil2.isCarDevice()) {
                HiAILog.i(TAG, "device type is not Car");
                return;
            }
            PowerStateCallback2 powerStateCallback2 = new StandbyCallback();
            // The update goes ahead only when the queried state is 1 and keep-standby is accepted.
            // StandbyCallback stops the thread if the state later changes away from 1.
            int ret = IviPowerStateQuery.getInstance().queryPowerState(powerStateCallback2);
            if (ret == 1) {
                boolean isSetIviPowerStateSuccess = IviPowerStateQuery.getInstance()
                        .setKeepStandby(isStandby, powerStateCallback2);
                HiAILog.d(TAG, "isSilentUpdateStart: " + silentUpdateRunning + " isSetIviPowerStateSuccess: "
                        + isSetIviPowerStateSuccess);
                // silentUpdateRunning prevents a second start while one is running.
                if (isSetIviPowerStateSuccess && !silentUpdateRunning) {
                    startSilentUpdateTask();
                }
            }
        } else {
            HiAILog.d(TAG, "startCarSilentUpdate isStandby: " + isStandby);
            stopSilentUpdateTask();
        }
    }

    /**
     * start listener power
     */
    public void startListenPower() {
        HiAILog.i(TAG, "startListerPower");
        // The work runs 10000 ms later on the handler thread.
        final int delayMillis = 10000;
        HandlerThreadUtil.getInstance().postMessageDelayed(() -> {
            HiAILog.i(TAG, "startListerPower " + "running");
            if (!isCarReady()) {
                return;
            }
            boolean hasAvailableNetworkSource = PluginRequestManager.getInstance().hasNetworkSource();

            boolean isAutoUpdate = AiEngineSettings.getInstance(AppContextHolder.getAppContext())
                    .isAutoUpdateModelEnabled();

            // flag is 1 only when a network source exists and automatic model update is off.
            // Example: a network source with auto update on gives 0.
            int flag = 0;
            if (hasAvailableNetworkSource && !isAutoUpdate) {
                flag = 1;
            }
            if (connected) {
                try {
                    mHiActionPower.subscribe(flag);
                    HiAILog.d(TAG, "subscribe FLAG: " + flag);
                    // The binding is released right after subscribing, so a later call binds
                    // again.
                    unbindHiAction();
                } catch (RemoteException e) {
                    HiAILog.e(TAG, "iHiAiPowerInterface setkeepStandby error");
                }
            } else {
                // Binds with flag 1; onServiceConnected then calls startListenPower again, which
                // waits another 10 seconds before subscribing.
                connectHiAction(1);
            }
        }, delayMillis);
    }

    private class StandbyCallback implements PowerStateCallback2 {
        @Override
        public void onStateChanged(int status) {
            // Unlike the subscribeCarPower callback, this stops only the silent update thread, not
            // the installs or jobs.
            if (status != 1) {
                stopSilentUpdateTask();
            }
        }
    }

    /**
     * interface of callback for power state
     */
    public interface PowerStateCallback2 {
        /**
         * callback for power state change
         *
         * @param state power state
         */
        void onStateChanged(int state);
    }
}
