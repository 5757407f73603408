/*
 * Runnable that performs one pass of pending push-resource updates through the PushMessageManager
 * singleton, on whichever thread runs it.
 */
package com.huawei.ids.core.resource.push;

import com.huawei.ids.core.resource.push.data.PushMessageManager;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 该线程负责推送能力包下载，线程空闲将释放
 *
 */
public class ResPackagePushUpdateThread implements Runnable {
    private static final String TAG = "ResPackagePushUpdateThread";

    @Override
    public void run() {
        Logger.info(TAG, "run()");
        PushMessageManager.getInstance().updateAllPushResources();
    }
}
