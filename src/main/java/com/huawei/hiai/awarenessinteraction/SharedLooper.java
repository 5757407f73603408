package com.huawei.hiai.awarenessinteraction;

import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Looper for service default handle event.
 *
 */
public final class SharedLooper {
    /**
     * Started once at class load, so getLooper does not return null; every user shares this one
     * thread.
     */
    private static final HandlerThread thread = new HandlerThread("SharedLooper");

    static {
        thread.start();
    }

    /**
     * to get the shared looper
     *
     * @return shared looper
     */
    @NonNull
    public static Looper getLooper() {
        return thread.getLooper();
    }
}
