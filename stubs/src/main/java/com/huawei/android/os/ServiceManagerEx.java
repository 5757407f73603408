/*
 * Stand-in for the device framework's ServiceManagerEx: looks a system service up by name. It
 * hands on to the framework's ServiceManager and also knows the device's own services that the
 * framework here lacks (the distributed data service, kept by the DdmpDistributedData stand-in).
 */
package com.huawei.android.os;

import android.os.IBinder;
import android.os.ServiceManager;

import com.huawei.ddmp.DdmpDistributedData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceManagerEx {
    private static final Map<String, IBinder> DEVICE_SERVICES = new ConcurrentHashMap<>();

    static {
        DEVICE_SERVICES.put("DdmpDistributedData", new DdmpDistributedData());
    }

    public static IBinder getService(String name) {
        IBinder service = ServiceManager.getService(name);
        return service != null ? service : DEVICE_SERVICES.get(name);
    }
}
