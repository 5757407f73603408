package com.huawei.hiai.plugin;

/**
 * PluginCallback 插件操作结果回调
 *
 */
public interface PluginCallback {
    /**
     * onSuccess called when interaction is over and works fine
     */
    void onSuccess();

    /**
     * onFailure called when failure happens
     * @param errorCode denotes error Code
     * @param msg  denotes information accompanied with errorCode
     */
    void onFailure(int errorCode, String msg);
}
