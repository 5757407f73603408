/*
 * Stand-in for the car OS SDK's power state listener.
 */
package com.huawei.hosauto.vehiclepower.model;

public interface PowerStateCallback {
    void onChangeSignal(int powerState);
}
