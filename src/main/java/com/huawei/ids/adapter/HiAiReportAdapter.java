/*
 * Forwards both report kinds to the ReportCoreManager singleton. On each call it converts the core
 * DOriginInfo into the report library's bean with BeanConverter, and passes the type string
 * through unchanged.
 */
package com.huawei.ids.adapter;

import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.ids.core.cloud.report.DOriginInfo;
import com.huawei.ids.core.cloud.report.IReportAdapter;

/**
 * 上报adapter
 */
public class HiAiReportAdapter implements IReportAdapter {
    @Override
    public void onOriginDataReport(String type, DOriginInfo info) {
        ReportCoreManager.getInstance().onOriginDataReport(type, BeanConverter.convertReportInfo(info));
    }

    @Override
    public void onMaintenanceReport(String type, DOriginInfo info) {
        ReportCoreManager.getInstance().onMaintenanceReport(type, BeanConverter.convertReportInfo(info));
    }
}
