package com.huawei.ids.core.cloud.report;

/**
 * BigDataReport resolves this adapter from the component Container for each report call.
 */
public interface IReportAdapter {
    /**
     * 上报运维事件
     *
     * @param bigDataParamInfoEventId 指定运维事件ID
     * @param dOriginInfo 运维事件具体的信息
     */
    void onMaintenanceReport(String bigDataParamInfoEventId, DOriginInfo dOriginInfo);

    /**
     * 上报运营事件
     *
     * @param transactionId 事务ID
     * @param originInfo 属性列表
     */
    void onOriginDataReport(String transactionId, DOriginInfo originInfo);
}
