/*
 * Gives out DataBase instances that look up the real component only when a method is called. Each
 * call on the proxy asks the current Container for the component under the given key, then invokes
 * the same method on it by reflection. Any exception from that call is rethrown as an IdsException
 * with DATABASE_EXCEPTION, which gives callers one exception type for every database failure.
 */
package com.huawei.ids.core.local.database;

import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class DataBaseProxy {

    private static final String TAG = "DataBaseProxy";

    /**
     * Static helpers only; no instances.
     */
    private DataBaseProxy() {

    }

    /**
     * Obtain a database proxy object based on the component ID
     *
     * @param keyOfComponent keyOfComponent
     * @return proxy object
     */
    public static DataBase getProxy(String keyOfComponent) {
        final Object proxy = Proxy.newProxyInstance(
                DataBase.class.getClassLoader(),
                new Class[] {
                        DataBase.class
                },
                (proxy1, method, args) -> {
                    // The lookup runs on every call, including toString, equals and hashCode, so
                    // the proxy follows whichever container is current at that moment.
                    DataBase component = (DataBase) Container
                            .getCurrent()
                            .getComponent(keyOfComponent);
                    return invokeWithWrappingDbException(component, method, args);
                }
        );
        Assert.isTrue(proxy instanceof DataBase,
                "Database initialization failed");
        return (DataBase) proxy;
    }

    private static Object invokeWithWrappingDbException(Object target,
            Method method,
            Object[] args)
            throws IdsException {
        try {
            // When the target throws, reflection raises InvocationTargetException, and getCause
            // below recovers the exception the database method actually threw.
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.error(TAG, "invoke exception");
            throw new IdsException(IdsStatusCode.DATABASE_EXCEPTION,
                    e.getCause(),
                    "Db Exception:: Invoke Exception");
        }
    }
}
