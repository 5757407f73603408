/*
 * Implements ISystemClock with SystemClock.elapsedRealtime, milliseconds since boot including time
 * spent asleep.
 */
package com.huawei.ids.core.base.utils;

import android.os.SystemClock;

public class AndroidSystemClock implements ISystemClock {

    @Override
    public long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
