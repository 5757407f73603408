/*
 * Stand-in for the device framework's multi-display user API: a device with one display and one
 * user, so multi-display users are off and every lookup gives the current user.
 */
package com.huawei.android.app;

import android.content.Context;
import android.os.UserHandle;

public class HwMultiDisplayUserEx {
    public static int getAppUserId(Context context) {
        return UserHandle.myUserId();
    }

    public static int getTopUserIdByDisplayType(int displayType) {
        return UserHandle.myUserId();
    }

    public static int getDisplayTypeByUser(int userId) {
        return 0;
    }

    public static boolean isMultiDisplayUserEnable() {
        return false;
    }
}
