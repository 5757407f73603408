/*
 * Wraps the process's original Instrumentation so that the feature framework's UI controller can
 * act on activity starts, activity creation, and the create and destroy callbacks before the
 * wrapped instance does the real work. Every hook fetches the controller again from FeatureLoader.
 * Until a framework exists the controller is null, and each call then passes straight through to
 * mBase. The class also serves as a Handler.Callback that lets the controller see each message
 * without consuming it.
 */
package com.huawei.featurelayer.featureframework;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.huawei.featurelayer.featureframework.view.StubActivityForMxx;

/**
 * extend instrumentation, it is easy to change some details,
 * and it handles some customized flow interception such as startActivity and so on
 */
class FLInstrumentation extends Instrumentation implements Handler.Callback {
    private static final String TAG = FeatureLoader.TAG;
    /**
     * The Instrumentation that was in place before this wrapper; every real start, instantiation
     * and lifecycle call is delegated to it.
     */
    private final Instrumentation mBase;

    FLInstrumentation(Instrumentation base) {
        mBase = base;
    }

    /**
     * Returning false tells the Handler that the callback did not consume the message, so the
     * Handler's own handleMessage still runs after the controller has seen it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        IUiController uiController = FeatureLoader.getUiController();
        if (uiController != null) {
            uiController.handleMessage(msg);
        }
        return false;
    }

    /**
     * The intent object given to fakeActivity is the same one handed to the real start, so any
     * change the controller makes to it decides what actually launches; the two log lines show it
     * before and after.
     */
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        Log.d(TAG, "execStartActivity expect=" + intent);
        IUiController uiController = FeatureLoader.getUiController();
        if (uiController != null) {
            uiController.fakeActivity(who, intent);
        }
        Log.d(TAG, "execStartActivity fakeActivity=" + intent);
        return realExecStartActivity(who, contextThread, token, target, intent, requestCode,
                options);
    }

    private ActivityResult realExecStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        ActivityResult ret = null;
        try {
            // The type list must match the declared seven-argument signature exactly, including
            // int.class for the primitive request code, or the lookup of mBase's execStartActivity
            // fails.
            Class<?>[] args = new Class[]{Context.class, IBinder.class, IBinder.class,
                    Activity.class, Intent.class, int.class, Bundle.class};
            ret = (ActivityResult) InstrumentationHooker.invoke(Instrumentation.class, mBase,
                    "execStartActivity", args, who, contextThread, token, target, intent,
                    requestCode, options);
        } catch (Exception e) {
            // An ActivityNotFoundException from the real start arrives as the cause of a wrapping
            // exception; it is unwrapped and rethrown so callers see the same exception a normal
            // start raises, while any other failure is only logged and null is returned.
            if (e.getCause() instanceof ActivityNotFoundException) {
                // rethrow
                throw (ActivityNotFoundException) e.getCause();
            }
            Log.e(TAG, "realExecStartActivity" + e);
        }
        return ret;
    }

    /**
     * The controller gets the first chance to build the activity; only a result that is an
     * Activity is used, so null or any other object falls back to the base instantiation below.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className,
                                Intent intent)
            throws InstantiationException, IllegalAccessException,
            ClassNotFoundException {
        IUiController uiController = FeatureLoader.getUiController();
        if (uiController != null) {
            Object object = uiController.newActivity(mBase, cl, className, intent);
            if (object instanceof Activity) {
                return (Activity) object;
            }
        }
        Activity ret;
        // A class under this package prefix is not instantiated directly; the stub activity is
        // created instead, with the same intent.
        if (className.startsWith("com.huawei.featurelayer.featureloader.")) {
            // means this case is monkey test or processes restarted
            Log.i(TAG, "newActivity it runs as monkey or the processes is restarted. " +
                    "className=" + className);
            ret = mBase.newActivity(cl, StubActivityForMxx.class.getCanonicalName(), intent);
        } else {
            ret = mBase.newActivity(cl, className, intent);
        }
        return ret;
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        // The controller sees the activity before the base Instrumentation dispatches its
        // onCreate.
        IUiController uiController = FeatureLoader.getUiController();
        if (uiController != null) {
            uiController.callActivityOnCreate(activity, icicle);
        }
        mBase.callActivityOnCreate(activity, icicle);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        // As with creation, the controller is notified before the base Instrumentation dispatches
        // onDestroy.
        IUiController uiController = FeatureLoader.getUiController();
        if (uiController != null) {
            uiController.callActivityOnDestroy(activity);
        }
        mBase.callActivityOnDestroy(activity);
    }

    /**
     * The wrapper holds no context or component of its own, so these getters report the wrapped
     * instance's values.
     */
    @Override
    public Context getContext() {
        return mBase.getContext();
    }

    @Override
    public Context getTargetContext() {
        return mBase.getTargetContext();
    }

    @Override
    public ComponentName getComponentName() {
        return mBase.getComponentName();
    }
}
