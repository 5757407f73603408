/*
 * Stand-in for the car OS SDK's vehicle power manager (the head unit's power service, a device
 * that is not rebuilt). It reports the running state (1), and keeps the standby request and the
 * subscribed listeners.
 */
package com.huawei.hosauto.vehiclepower;

import com.huawei.hosauto.RemoteException;
import com.huawei.hosauto.vehiclepower.model.PowerStateCallback;

import java.util.ArrayList;
import java.util.List;

public class IviPowerManager {
    private static final IviPowerManager INSTANCE = new IviPowerManager();

    private final List<PowerStateCallback> callbacks = new ArrayList<>();

    private int powerState = 1;

    private int standbySeconds;

    private IviPowerManager() {
    }

    public static IviPowerManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getIviPowerState() throws IviPowerServiceException, RemoteException {
        return powerState;
    }

    public synchronized void keepStandby(int seconds) throws IviPowerServiceException, RemoteException {
        standbySeconds = seconds;
    }

    public synchronized void cancelKeepingStandby() throws IviPowerServiceException, RemoteException {
        standbySeconds = 0;
    }

    public synchronized void subscribeIviPowerStateWithCompletion(PowerStateCallback callback)
            throws IviPowerServiceException, RemoteException {
        callbacks.add(callback);
    }

    public synchronized void unsubscribeIviPowerState() throws IviPowerServiceException, RemoteException {
        callbacks.clear();
    }

    public synchronized void finishedTask() {
        standbySeconds = 0;
    }
}
