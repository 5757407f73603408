/*
 * Wraps the vehicle power manager for silent updates. It reads the IVI power state, asks the
 * system to keep standby while work runs, and reports outcomes to a PowerStateCallback2 listener
 * as 1 for success or -1 for failure. Keeping standby also subscribes a PowerSignalCallback, which
 * forwards later state changes and acknowledges state 0 with finishedTask. Cancelling standby
 * leaves that subscription in place; unsubscribePowerState removes it.
 */
package com.huawei.hiai.plugin.update.silent;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hosauto.RemoteException;
import com.huawei.hosauto.vehiclepower.IviPowerManager;
import com.huawei.hosauto.vehiclepower.IviPowerServiceException;
import com.huawei.hosauto.vehiclepower.model.PowerStateCallback;

/**
 * Responsible for subscribing IVI car state.
 */
public final class IviPowerStateQuery {
    private static final String TAG = "IviPowerStateQuery";

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and class initialization
     * guarantees it is created once across threads.
     */
    private static class Holder {
        private static final IviPowerStateQuery INSTANCE = new IviPowerStateQuery();
    }

    private IviPowerManager iviPowerManager = IviPowerManager.getInstance();

    public static IviPowerStateQuery getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Obtains the state from IVI power.
     *
     * @return Returns the state obtained from IVI power.
     *          Returns -1 if the interface is abnormal during IVI state obtaining.
     */
    public int getIviPowerState() {
        // Any exception becomes -1, so callers cannot tell a failed query from a manager that
        // itself returns -1.
        try {
            int powerState = iviPowerManager.getIviPowerState();
            HiAILog.i(TAG, "iviPowerManager state is: " + powerState);
            return powerState;
        } catch (IviPowerServiceException e) {
            HiAILog.e(TAG, "RemoteException when cancelKeepingActive");
        } catch (RemoteException e) {
            HiAILog.e(TAG, "IviPowerServiceException when cancelKeepingActive");
        } catch (Exception e) {
            HiAILog.e(TAG, "Exception when cancelKeepingActive");
        }
        return -1;
    }

    /**
     * Queries the IVI state and notifies the listener with 1, or with -1 if the query failed.
     *
     * @param listener the PowerStateCallback for callback
     * @return the IVI state, or -1 if the interface is abnormal during IVI state obtaining.
     */
    public int queryPowerState(VehicleSilentUpdateUtil.PowerStateCallback2 listener) {
        if (listener == null) {
            HiAILog.e(TAG, "listener is null");
            return -1;
        }
        // The listener gets 1 for any successful read, whatever the value; only the caller sees
        // the real state. Example: state 3 gives onStateChanged(1) and returns 3.
        int powerState = getIviPowerState();
        HiAILog.i(TAG, "iviPowerManager state is: " + powerState);
        if (powerState == -1) {
            listener.onStateChanged(-1);
        } else {
            listener.onStateChanged(1);
        }
        return powerState;
    }

    /**
     * Whether to keep standby or not.
     *
     * @param isKeepStandby Indicates whether to keep standby.
     */
    public boolean setKeepStandby(boolean isKeepStandby, VehicleSilentUpdateUtil.PowerStateCallback2 listener) {
        try {
            if (listener == null) {
                HiAILog.e(TAG, "listener is null");
                return false;
            }
            // keepStandby runs before the subscription, so if it throws, no subscription is made
            // and the listener gets -1.
            if (isKeepStandby) {
                HiAILog.i(TAG, "ivi power keep standby");
                int time = 900;
                iviPowerManager.keepStandby(time);
                PowerSignalCallback callBack = new PowerSignalCallback(listener);
                iviPowerManager.subscribeIviPowerStateWithCompletion(callBack);
            } else {
                HiAILog.i(TAG, "ivi power cancel keeping standby");
                iviPowerManager.cancelKeepingStandby();
            }
            // Reports that the request was accepted, not a power state.
            listener.onStateChanged(1);
            return true;
        } catch (IviPowerServiceException e) {
            HiAILog.e(TAG, "IviPowerServiceException when iviPowerManager");
        } catch (RemoteException e) {
            HiAILog.e(TAG, "RemoteException when iviPowerManager");
        } catch (NoSuchMethodError e) {
            HiAILog.e(TAG, "NoSuchMethodError when iviPowerManager");
        } catch (Exception e) {
            HiAILog.e(TAG, "Exception when iviPowerManager");
        }
        if (listener != null) {
            listener.onStateChanged(-1);
        }
        return false;
    }

    /**
     * Non-static so it can reach the outer iviPowerManager; each instance keeps the listener
     * passed to the setKeepStandby call that created it.
     */
    private class PowerSignalCallback implements PowerStateCallback {
        private VehicleSilentUpdateUtil.PowerStateCallback2 listener;

        public PowerSignalCallback(VehicleSilentUpdateUtil.PowerStateCallback2 listener) {
            this.listener = listener;
        }

        @Override
        public void onChangeSignal(final int powerState) {
            // State 1 is filtered out, so the listener hears every other value, including 0,
            // before finishedTask acknowledges it.
            if (powerState != 1) {
                listener.onStateChanged(powerState);
            }
            // state 0: tell the vehicle power service that the task is finished
            if (powerState == 0) {
                try {
                    iviPowerManager.finishedTask();
                } catch (IllegalArgumentException e1) {
                    HiAILog.e(TAG, "finishedTask IllegalArgument error");
                } catch (Exception | Error e) {
                    HiAILog.e(TAG, "finishedTask IPC error");
                }
            }
        }
    }

    /**
     * Only cancel the subscription.
     */
    public void unsubscribePowerState() {
        try {
            iviPowerManager.unsubscribeIviPowerState();
        } catch (IviPowerServiceException e) {
            HiAILog.e(TAG, "IviPowerServiceException when iviPowerManager");
        } catch (RemoteException e) {
            HiAILog.e(TAG, "RemoteException when iviPowerManager");
        } catch (Exception | Error e) {
            HiAILog.e(TAG, "onUnsubscribe IPC error");
        }
    }
}
