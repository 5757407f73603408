/*
 * Base activity that forwards always-on-display events from an AodHelper to overridable hooks and
 * checks that subclasses call through to those hooks. The helper is attached in onCreate and
 * notified on resume, pause, stop and destroy. It calls back into the anonymous AodCallback. For
 * each event, the callback clears superCalled, invokes the matching ...Super hook, and logs a
 * debug message if the base hook did not set the flag.
 */
package com.huawei.watch.kit.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.huawei.watch.kit.hiaib.LogUtil;

@TargetApi(21)
public class WatchActivity extends Activity {
    /**
     * Flag shared between the callback and the hooks. It is reset before every hook dispatch, so
     * it reflects only the most recent event.
     */
    private boolean superCalled;

    private final AodCallback callback = new AodCallback() {
        @Override
        public void onEnterAod(Bundle outState) {
            // Clearing first matters: a true left over from an earlier event would otherwise hide
            // an override that skips the super call.
            superCalled = false;
            WatchActivity.this.onEnterAodSuper(outState);
            if (!superCalled) {
                // A missing super call is only logged at debug level; event handling carries on
                // unchanged.
                LogUtil.d("WatchActivity", "%{public}s Activity did not call through to super.onEnterAod()",
                        new String[]{toString()});
            }
        }

        @Override
        public void onUpdateAod() {
            superCalled = false;
            WatchActivity.this.onUpdateAodSuper();
            if (!superCalled) {
                LogUtil.d("WatchActivity", "%{public}s Activity did not call through to super.onUpdateAod()",
                        new String[]{toString()});
            }
        }

        @Override
        public void onInvalidateAodOffload() {
            superCalled = false;
            WatchActivity.this.onInvalidateAodOffloadSuper();
            if (!superCalled) {
                LogUtil.d("WatchActivity",
                        "%{public}s Activity did not call through to super.onInvalidateAodOffload()",
                        new String[]{toString()});
            }
        }

        @Override
        public void onExitAod() {
            superCalled = false;
            WatchActivity.this.onExitAodSuper();
            if (!superCalled) {
                LogUtil.d("WatchActivity", "%{public}s Activity did not call through to super.onExitAod()",
                        new String[]{toString()});
            }
        }
    };

    @Nullable
    private final AodHelper aodHelper = new AodHelper(callback);

    /**
     * Subclasses overriding any of these hooks must call the base version, because setting
     * superCalled here is the only way the callback's check passes.
     */
    @CallSuper
    public void onEnterAodSuper(Bundle outState) {
        superCalled = true;
    }

    @CallSuper
    public void onUpdateAodSuper() {
        superCalled = true;
    }

    @CallSuper
    public void onInvalidateAodOffloadSuper() {
        superCalled = true;
    }

    @CallSuper
    public void onExitAodSuper() {
        superCalled = true;
    }

    @Override
    @CallSuper
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // attach runs after super.onCreate, so the Activity is initialised before the helper sees
        // it. The null checks match the field's @Nullable annotation.
        if (aodHelper != null) {
            aodHelper.attach(this);
        }
    }

    @Override
    @CallSuper
    protected void onDestroy() {
        if (aodHelper != null) {
            aodHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    @CallSuper
    protected void onPause() {
        // Helper teardown runs before the superclass callback in pause, stop and destroy, while
        // resume and create notify the helper after the superclass call.
        if (aodHelper != null) {
            aodHelper.pause();
        }
        super.onPause();
    }

    @Override
    @CallSuper
    protected void onResume() {
        super.onResume();
        if (aodHelper != null) {
            aodHelper.resume();
        }
    }

    @Override
    @CallSuper
    protected void onStop() {
        if (aodHelper != null) {
            aodHelper.stop();
        }
        super.onStop();
    }
}
