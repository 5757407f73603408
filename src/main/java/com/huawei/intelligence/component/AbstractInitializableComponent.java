/*
 * Base for components that build their state once, on first demand. initIfRequired runs the
 * subclass's doInit under a lock and marks the component done only after doInit returns.
 */
package com.huawei.intelligence.component;

import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.intelligence.utils.exception.Assert;
import com.huawei.intelligence.utils.log.Logger;

public abstract class AbstractInitializableComponent extends ComponentAware implements InitializableComponent {

    private static final String TAG = "AbstractInitializableComponent";

    protected volatile boolean isInit;
    private final Object initLock = new Object();

    protected abstract void doInit();

    protected void assertHasInited() {
        Assert.isTrue(isInit, "Component has not initialized yet : " + this);
    }

    @Override
    public void initIfRequired() {
        // The flag is volatile, so after the first successful doInit callers skip the lock. If
        // doInit throws, the flag stays false and the next call tries again.
        if (!isInit) {
            synchronized (initLock) {
                if (!isInit) {
                    Logger.info(TAG, "Initializing component %s", this);
                    doInit();
                    isInit = true;
                    Logger.info(TAG, "Initialized component %s", this);
                }
            }
        }
    }

    @Override
    public String toString() {
        // Gives a short class-and-hash label, which the log lines and failure messages use.
        return getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }

    protected Object[] asKeys(Object...keys) {
        return keys;
    }
}
