/*
 * Keeps a cached account uid and access token for the car side and fills it through a blocking
 * silent sign-in when the cache is missing or unusable. Public getters first read the cache under
 * LOCK; on a miss they call silentSignInSync, which starts the sign-in and waits up to
 * WAIT_SECONDS on a latch. The success or failure callback writes the cache and status under the
 * same LOCK and then releases the latch. A successful sign-in also registers a receiver for the
 * account-removal broadcast, which clears the cache and unregisters itself. initHwIdInfoManager
 * must run first, because sign-in and receiver registration both use the stored context.
 */
package com.huawei.ids.adapter.car;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.ids.adapter.HwIdAuthInfo;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class CarHwIdAdapter {
    /**
     * Upper bound for the wait in silentSignInSync; after a timeout the caller goes on and reads
     * whatever the cache holds at that moment.
     */
    private static final int WAIT_SECONDS = 3;
    /**
     * Guards cachedHwIdAuthInfo, status and the receiver fields, which are shared by caller
     * threads, the sign-in callbacks and the broadcast receiver.
     */
    private static final Object LOCK = new Object();
    private static final String ACTION_REMOVE_ACCOUNT =
            "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    private static Context mContext;
    private static HwIdAuthInfo cachedHwIdAuthInfo = null;
    /**
     * Holds only APPUNLOGIN or READY: a success callback sets READY, and a failure or the removal
     * broadcast sets APPUNLOGIN.
     */
    private static HwIdStatus status = HwIdStatus.APPUNLOGIN;
    private static AccountChangeReceiver mAccountChangeReceiver = null;
    /**
     * The context the current receiver was registered with; registerAccountListener compares it
     * with mContext to decide whether the receiver can be reused.
     */
    private static Context mReceiverContext = null;

    private static final String TAG = "HwIdInfoManager";

    /**
     * ATEXPIRED is never stored in status; getHwIdStatus derives it from the cached token.
     */
    public enum HwIdStatus {
        APPUNLOGIN("APPUNLOGIN"),
        ATEXPIRED("ATEXPIRED"),
        READY("READY");

        private String value;

        HwIdStatus(String value) {
            this.value = value;
        }
    }

    /**
     * 获取hwid鉴权信息.
     *
     * @return HwIdAuthInfo 华为帐号的AuthInfo.
     * @see HwIdAuthInfo
     */
    public static HwIdAuthInfo getHwIdAuthInfo() throws IdsException {
        synchronized (LOCK) {
            // The fast path hands out a new object built from the cached uid and token, so callers
            // never get the cached instance itself.
            if (cachedHwIdAuthInfo != null && !cachedHwIdAuthInfo.isAtExpired()) {
                return new HwIdAuthInfo(cachedHwIdAuthInfo.getUid(),
                        cachedHwIdAuthInfo.getAccessToken());
            }
        }
        // Called outside LOCK because it blocks for up to WAIT_SECONDS, and the callbacks it waits
        // for must take LOCK to write the cache.
        silentSignInSync();
        synchronized (LOCK) {
            // Failure, timeout and a cached null uid all end here in PARAM_INVALID, because
            // loginSuccess caches a result even when the uid is null.
            if (cachedHwIdAuthInfo == null || cachedHwIdAuthInfo.getUid() == null
                    || cachedHwIdAuthInfo.isAtExpired()) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID);
            }
            return new HwIdAuthInfo(cachedHwIdAuthInfo.getUid(),
                    cachedHwIdAuthInfo.getAccessToken());
        }
    }

    /**
     * 获取hwid登录状态.
     *
     * @return HwIdStatus hwId账号状态.
     * @see HwIdStatus
     */
    public static HwIdStatus getHwIdStatus() throws IdsException {
        synchronized (LOCK) {
            // A missing cache gives APPUNLOGIN even when status says otherwise, and an expired
            // token turns READY into ATEXPIRED.
            if (status == HwIdStatus.APPUNLOGIN || cachedHwIdAuthInfo == null) {
                return HwIdStatus.APPUNLOGIN;
            }
            if (cachedHwIdAuthInfo.isAtExpired()) {
                return HwIdStatus.ATEXPIRED;
            }
            return HwIdStatus.READY;
        }
    }

    /**
     * 初始化.
     *
     * @param context 上下文.
     */
    public static void initHwIdInfoManager(Context context) {
        // Must come before any getter call, since silentSignInSync and registerAccountListener
        // both read mContext.
        mContext = context;
    }

    private static AccountAuthParams initAuthParams() {
        // Asks for the access token and uid on top of the default request, and these are the two
        // values loginSuccess reads.
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAccessToken().setUid().createParams();
    }

    private static void loginSuccess(AuthAccount authAccount, CountDownLatch countDownLatch) {
        Logger.info(TAG, "login hwid success");
        synchronized (LOCK) {
            String uid = authAccount.getUid();
            // A null uid is only logged; it is still cached, and the checks after sign-in in the
            // getters reject it.
            if (uid == null) {
                Logger.error(TAG, "uid is null");
            }
            cachedHwIdAuthInfo = new HwIdAuthInfo(uid, authAccount.getAccessToken());
            // Runs while LOCK is held, which registerAccountListener depends on because it does no
            // locking of its own.
            registerAccountListener();
            status = HwIdStatus.READY;
        }
        // Released after the state is written and the lock is left, so the waiting thread wakes up
        // to the new cache.
        countDownLatch.countDown();
    }

    private static void loginFail(Exception exception, CountDownLatch countDownLatch) {
        Logger.info(TAG, "login hwid failure");
        synchronized (LOCK) {
            // Clears any earlier cache so an old token is not served after a failed sign-in.
            cachedHwIdAuthInfo = null;
            status = HwIdStatus.APPUNLOGIN;
        }
        if (exception instanceof ApiException) {
            ApiException apiException = (ApiException) exception;
            Logger.info(TAG, "sign failed status:%d", apiException.getStatusCode());
        }
        countDownLatch.countDown();
    }

    /**
     * silentSignIn.
     */
    private static void silentSignInSync() {
        Logger.debug(TAG, "silentSignInSync:" + System.currentTimeMillis());
        // A count of one means whichever callback runs first releases the waiting caller.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AccountAuthParams mAuthParam = initAuthParams();
        Task<AuthAccount> task = AccountAuthManager.getService(mContext,
                mAuthParam).silentSignIn();
        // With no task nothing is waited for, and the caller finds the cache unchanged.
        if (task == null) {
            Logger.error(TAG, "task is null");
            return;
        }
        task.addOnSuccessListener(
                authAccount -> loginSuccess(authAccount, countDownLatch));
        task.addOnFailureListener(
                exception -> {
                    loginFail(exception, countDownLatch);
                }
        );
        try {
            // await returns false when the time runs out, so res is true on timeout; an interrupt
            // also ends the wait early.
            boolean res = !countDownLatch.await(WAIT_SECONDS, TimeUnit.SECONDS);
            Logger.info(TAG, "countDownLatch timeout ? %b", res);
        } catch (InterruptedException ex) {
            Logger.error(TAG, "silentSignInSync await InterruptedException!");
        }
    }

    private static class AccountChangeReceiver extends SafeBroadcastReceiver {
        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            // Any action other than account removal is ignored.
            if (!ACTION_REMOVE_ACCOUNT.equals(intent.getAction())) {
                return;
            }
            Logger.info(TAG, "ACTION_REMOVE_ACCOUNT by car");
            synchronized (LOCK) {
                cachedHwIdAuthInfo = null;
                status = HwIdStatus.APPUNLOGIN;
                // The receiver unregisters itself after the first removal, so the next successful
                // sign-in registers a new one.
                if (mAccountChangeReceiver != null) {
                    mContext.unregisterReceiver(mAccountChangeReceiver);
                    mAccountChangeReceiver = null;
                }
            }
        }
    }

    private static void registerAccountListener() {
        Logger.info(TAG, "registerAccountListener");
        // A receiver registered through an earlier service instance went away with it, so only
        // one registered through the current context is reused.
        if (mAccountChangeReceiver != null && mReceiverContext == mContext) {
            return;
        }
        // Reached when there is no receiver yet or mContext has changed since the last
        // registration.
        mAccountChangeReceiver = new AccountChangeReceiver();
        mReceiverContext = mContext;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REMOVE_ACCOUNT);
        // The account app sends the broadcast, so the receiver is exported.
        mContext.registerReceiver(mAccountChangeReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * 获取hwId uid.
     *
     * @return String 帐号的uid.
     */
    public static String getHwUid() throws IdsException {
        synchronized (LOCK) {
            if (cachedHwIdAuthInfo != null) {
                return cachedHwIdAuthInfo.getUid();
            }
        }
        silentSignInSync();
        synchronized (LOCK) {
            if (cachedHwIdAuthInfo == null || cachedHwIdAuthInfo.getUid() == null) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "get hwid failed");
            }
            return cachedHwIdAuthInfo.getUid();
        }
    }
}
