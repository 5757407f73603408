/*
 * Maps the core multi-user contract onto static MultiUserUtil2 calls. For binding, user id 0 takes
 * the top-user path and any other id takes the per-user path.
 */
package com.huawei.ids.adapter;

import android.content.Intent;
import android.content.ServiceConnection;

import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.intelligence.utils.log.Logger;

/**
 * 多用户适配
 */
public class HiAiMultiUserUtil extends MultiUserUtil {
    private static final String TAG = "HiAiMultiUserUtil";

    /**
     * Reports the multi-display state from MultiUserUtil2; there is no separate multi-user check
     * here.
     */
    @Override
    public boolean isMultiUserEnable() {
        return MultiUserUtil2.isMultiDisplayEnabled();
    }

    @Override
    public int getCurrentUser() {
        return MultiUserUtil2.getCurrentUser();
    }

    @Override
    public void bindServiceAsUser(Intent service, ServiceConnection conn, int userId) {
        // For example, userId 0 goes to bindServiceTopUser, which is given no user id, while
        // userId 10 is passed through unchanged to bindServiceAsUser.
        if (userId == 0) {
            // 0 表示主屏用户
            Logger.info(TAG, "calling with main screen user id");
            MultiUserUtil2.bindServiceTopUser(service, conn);
        } else {
            MultiUserUtil2.bindServiceAsUser(service, conn, userId);
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Every unbind goes through the top-user call, whichever bind path was used for this
        // connection.
        MultiUserUtil2.unbindServiceTopUser(conn);
    }
}
