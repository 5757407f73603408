/*
 * Bound service that creates one NLPPubServiceBinder in onCreate and returns that same binder to
 * every client that binds.
 */
package com.huawei.hiai.nlu.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class NLPService extends Service {
    private NLPPubServiceBinder mbinder;

    @Override
    public IBinder onBind(Intent intent) {
        return mbinder;
    }

    @Override
    public void onCreate() {
        mbinder = new NLPPubServiceBinder(getApplicationContext());
    }
}
