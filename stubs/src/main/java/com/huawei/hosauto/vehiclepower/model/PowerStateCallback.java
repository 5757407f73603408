package com.huawei.hosauto.vehiclepower.model;

/**
 * Stand-in for the car OS SDK's power state listener.
 */
public interface PowerStateCallback {
    void onChangeSignal(int powerState);
}
