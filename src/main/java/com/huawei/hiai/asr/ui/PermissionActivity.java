/*
 * An activity that shows nothing and finishes itself during onCreate. A BadParcelableException
 * thrown while finishing is logged rather than crashing the process.
 */
package com.huawei.hiai.asr.ui;

import android.app.Activity;
import android.os.BadParcelableException;
import android.os.Bundle;

import com.huawei.hiai.pdk.utils.HiAILog;

public class PermissionActivity extends Activity {
    private static final String TAG = PermissionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Finishing right after super.onCreate means no layout is ever set.
            finish();
        } catch (BadParcelableException e) {
            HiAILog.e(TAG, "Failed to finish PermissionActivity");
        }
    }
}
