/*
 * Stand-in for the device framework's UserHandleEx.
 */
package com.huawei.android.os;

import android.os.UserHandle;

public class UserHandleEx {
    public static final int USER_OWNER = 0;

    public static UserHandle getUserHandle(int userId) {
        return UserHandle.getUserHandleForUid(userId * 100000);
    }
}
