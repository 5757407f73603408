/*
 * An abstract base for IReportCore binder stubs. It adds one package-private check that reads,
 * through AiEngineSettings and the application context, whether user experience improvement is
 * enabled.
 */
package com.huawei.hiai.hiaid.galnorix.report;

import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.bigreport.IReportCore;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * Base for IReportCore binder stubs.
 */
public abstract class ReportCoreBase extends IReportCore.Stub {
    /**
     * Nothing is cached here, so each call returns the setting's current value as AiEngineSettings
     * reports it.
     */
    static boolean isEnabled() {
        return AiEngineSettings.getInstance(AppContextHolder.getAppContext())
                .isUserExperienceImprovementEnabled();
    }
}
