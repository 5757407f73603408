/*
 * Abstraction of an application context; the static helpers fetch the app context by type and the
 * one registered under DE_CONTEXT by name from the current Container.
 */
package com.huawei.ids.core.base;

import com.huawei.intelligence.component.Container;

import java.io.File;

public interface ContextHolder {
    String DE_CONTEXT = "deContext";
    /**
     * These are service names for getSystemService, which AndroidContext resolves as Container
     * component names.
     */
    String JOB_SCHEDULER_SERVICE = "jobscheduler";
    String BATTERY_SERVICE = "batterymanager";

    static ContextHolder getAppContext() {
        return Container.getCurrent().getComponent(ContextHolder.class);
    }

    static ContextHolder getAppDeContext() {
        return (ContextHolder) Container.getCurrent().getComponent(ContextHolder.DE_CONTEXT);
    }

    File getFilesDir();

    /**
     * For implementations without a package lookup, the default returns an empty array rather than
     * null.
     */
    default String[] getPackagesForUid(int uid) {
        return new String[] {};
    }

    Object getSystemService(String serviceName);
}
