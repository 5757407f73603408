/*
 * Gates a job by checking, in order, authentication since boot (skipped on TV devices), the main
 * switch and the auto-update switch, returning the first failing Status or OK. App and switch
 * components are looked up from the current Container on every call.
 */
package com.huawei.ids.core.resource.utils;

import com.huawei.ids.core.base.ContextHolder;
import com.huawei.ids.core.base.utils.IAppUtil;
import com.huawei.ids.core.base.utils.ISwitchUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.log.Logger;

public class JobRequirementsCheckUtil {

    private static final String TAG = "JobRequirementsCheckUti";

    /**
     * Each message string equals its constant's name.
     */
    public enum Status {
        OK("OK"),
        NOT_AUTHENTICATED("NOT_AUTHENTICATED"),
        MAIN_SWITCH_OFF("MAIN_SWITCH_OFF"),
        AUTOUPDATE_SWITCH_OFF("AUTOUPDATE_SWITCH_OFF");

        private String message;

        Status(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static Status checkJobRequirements() {
        // An empty device-type result counts as not a TV, so the authentication check then runs.
        if (!(boolean) getAppUtil().isTvDeviceType(ContextHolder.getAppContext()).orElse(Boolean.FALSE)) {
            if (!SilentUpdateUtil.isConditionSatisfied()) {
                Logger.warn(TAG, "user has not authenticated since boot, return");
                return Status.NOT_AUTHENTICATED;
            }
        }
        // Checks stop at the first failure, so with both switches off the result is
        // MAIN_SWITCH_OFF.
        if (!getSwitchUtil().isMainSwitchOn()) {
            Logger.warn(TAG, "main switch closed");
            return Status.MAIN_SWITCH_OFF;
        }
        if (!getSwitchUtil().isAutoUpdateSwitchOn()) {
            Logger.warn(TAG, "auto update switch closed");
            return Status.AUTOUPDATE_SWITCH_OFF;
        }
        return Status.OK;
    }

    private static IAppUtil getAppUtil() {
        return Container.getCurrent().getComponent(IAppUtil.class);
    }

    private static ISwitchUtil getSwitchUtil() {
        return Container.getCurrent().getComponent(ISwitchUtil.class);
    }
}
