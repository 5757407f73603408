/*
 * Holds one ReportHandler created when this class is initialised; getInstance always returns that
 * same object, so every caller shares it.
 */
package com.huawei.hiai.common.interfaceinfo;

import com.huawei.hiai.hiaid.galnorix.report.ReportHandler;

/**
 * The one ReportHandler that every report from the report binder goes to.
 */
public final class ReportDispatcher {
    private static final ReportHandler INSTANCE = new ReportHandler();

    private ReportDispatcher() {
    }

    public static ReportHandler getInstance() {
        return INSTANCE;
    }
}
