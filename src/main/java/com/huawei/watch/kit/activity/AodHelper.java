/*
 * A single flag, inAod, gates every callback. resume refreshes and pause invalidates the offload
 * only while inAod holds, and both stop and destroy go through exitAod.
 */
package com.huawei.watch.kit.activity;

import android.app.Activity;

/**
 * Follows its activity's life cycle for the always-on display: an activity that stops or goes away
 * while it is in AOD leaves AOD first. The watch's system drives entering AOD; a phone has none.
 */
public class AodHelper {
    private final AodCallback callback;

    private Activity activity;

    private boolean inAod;

    public AodHelper(AodCallback callback) {
        this.callback = callback;
    }

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public void resume() {
        if (inAod) {
            callback.onUpdateAod();
        }
    }

    public void pause() {
        if (inAod) {
            callback.onInvalidateAodOffload();
        }
    }

    public void stop() {
        exitAod();
    }

    public void destroy() {
        exitAod();
        // Cleared after exiting, so the helper keeps no reference to a destroyed activity.
        activity = null;
    }

    private void exitAod() {
        // The flag is cleared before onExitAod runs, so a stop followed by destroy reports leaving
        // AOD only once.
        if (inAod) {
            inAod = false;
            callback.onExitAod();
        }
    }
}
