/*
 * Stand-in for the car OS SDK's remote exception (a failed call to a vehicle service).
 */
package com.huawei.hosauto;

public class RemoteException extends Exception {
    public RemoteException(String message) {
        super(message);
    }
}
