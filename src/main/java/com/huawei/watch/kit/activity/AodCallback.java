/*
 * The events are entering AOD with a state bundle, refreshing while in it, invalidating its
 * offload, and leaving it.
 */
package com.huawei.watch.kit.activity;

import android.os.Bundle;

/**
 * The always-on-display events that AodHelper hands to its activity.
 */
public interface AodCallback {
    void onEnterAod(Bundle outState);

    void onUpdateAod();

    void onInvalidateAodOffload();

    void onExitAod();
}
