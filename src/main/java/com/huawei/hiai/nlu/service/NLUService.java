/*
 * Bound service whose onCreate builds one NLUPubServiceBinder from the application context. onBind
 * hands that same binder to every client, whatever the intent.
 */
package com.huawei.hiai.nlu.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class NLUService extends Service {
    private NLUPubServiceBinder mbinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mbinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        mbinder = new NLUPubServiceBinder(context);
    }
}
