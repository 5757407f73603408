/*
 * Returns log-file access to a caller that started this activity for a result, after checking the
 * caller's signature. With no calling package, or a failed check, it finishes without setting a
 * result, so the caller receives RESULT_CANCELED. Otherwise CallerSignatureUtil attaches the
 * log-file grants to the returned Intent, which is sent with RESULT_OK.
 */
package com.huawei.hiai.beta.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.feedback.log.CallerSignatureUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * 用户查看日志界面
 *
 */
public class ListFileActionActivity extends Activity {
    private static final String TAG = "ListFileActionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only when this activity was started with startActivityForResult, so a plain
        // startActivity is turned away below.
        String callingPackage = getCallingPackage();
        HiAILog.d(TAG, "onCreate callingPackage:" + callingPackage);
        if (TextUtils.isEmpty(callingPackage)) {
            HiAILog.i(TAG, "callingPackage is null");
            finish();
            return;
        }
        // 进行签名校验，校验失败，不在日志接口查看页面把文件做授权
        boolean hasVerifyCaller = CallerSignatureUtil.isCallerTrusted(this, callingPackage);
        HiAILog.i(TAG, "hasVerifyCaller: " + hasVerifyCaller);
        if (!hasVerifyCaller) {
            finish();
            return;
        }

        // 获取日志File
        Intent intent = new Intent();
        CallerSignatureUtil.grantLogFileUris(this, intent);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
