package com.huawei.ids.sdk.dds;

/**
 * 数据库数据更新监听回调消息
 * <p>在客户端数据库数据更新后收到更新事件的回调
 */
public interface IDdsDataObserver {
    /**
     * OnChange
     *
     * @param ddsChangedData ddsChangedData
     */
    void onChange(DdsChangedData ddsChangedData);
}
