/*
 * Android service whose binder, built once in onCreate, is returned from every onBind, so all
 * clients share the same AsrServiceBinder.
 */
package com.huawei.hiai.asr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Service that exposes the ASR binder
 *
 */
public class AsrService extends Service {
    private static final String TAG = "AsrService";
    private AsrServiceBinder mBinder = null;

    @Override
    public void onCreate() {
        HiAILog.d(TAG, "onCreate: ");
        super.onCreate();
        // Passes the application context, so the binder does not keep a reference to this service.
        mBinder = new AsrServiceBinder(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        HiAILog.d(TAG, "onBind, intent=" + intent);
        return mBinder;
    }

    @Override
    public void onDestroy() {
        HiAILog.d(TAG, "onDestroy");
        super.onDestroy();
    }
}
