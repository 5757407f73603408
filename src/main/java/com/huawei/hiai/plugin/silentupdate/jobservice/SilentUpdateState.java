/*
 * Holds two process-wide flags, whether a time-delay update is needed and whether a charge update
 * is needed. Both start false and change only through the setters.
 */
package com.huawei.hiai.plugin.silentupdate.jobservice;

import java.util.HashMap;

public final class SilentUpdateState {
    private boolean timeDelayNeeded = false;

    private boolean chargeNeeded = false;

    /**
     * The JVM creates INSTANCE once, during class initialization on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final SilentUpdateState INSTANCE = new SilentUpdateState();
    }

    public static SilentUpdateState getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isTimeDelayNeeded() {
        return timeDelayNeeded;
    }

    public boolean isChargeNeeded() {
        return chargeNeeded;
    }

    public void setTimeDelayNeeded(boolean timeDelayNeeded) {
        this.timeDelayNeeded = timeDelayNeeded;
    }

    public void setChargeNeeded(boolean chargeNeeded) {
        this.chargeNeeded = chargeNeeded;
    }

    private SilentUpdateState() {
        new HashMap<>();
    }
}
