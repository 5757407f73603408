/*
 * Stand-in for the car OS SDK's vehicle power service exception.
 */
package com.huawei.hosauto.vehiclepower;

public class IviPowerServiceException extends Exception {
    public IviPowerServiceException(String message) {
        super(message);
    }
}
