package com.huawei.hosauto.vehiclepower;

/**
 * Stand-in for the car OS SDK's vehicle power service exception.
 */
public class IviPowerServiceException extends Exception {
    public IviPowerServiceException(String message) {
        super(message);
    }
}
