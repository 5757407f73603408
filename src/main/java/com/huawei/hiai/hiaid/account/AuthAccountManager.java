/*
 * Obtains the current account by running a silent sign-in through the account library on every
 * getAuthAccount call, blocking for at most three seconds. The success and failure listeners write
 * the shared authAccount field under the static lock and then release the latch the waiting thread
 * is blocked on. The first successful sign-in also registers a broadcast receiver for the
 * account-removal action. When that broadcast arrives, the stored account is cleared and the
 * receiver unregisters itself, so the next successful sign-in registers it again.
 */
package com.huawei.hiai.hiaid.account;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hiai.pdk.account.AuthAccount;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Signs in silently with the HUAWEI ID and keeps the resulting account until it is removed.
 */
public class AuthAccountManager {
    private static final String TAG = "HwIdAccountUtil";
    /**
     * Guards authAccount and accountListener, which the sign-in listeners, the removal receiver
     * and getAuthAccount all read or write from their own call paths.
     */
    private static final Object lock = new Object();
    /**
     * Static, so at most one removal receiver is registered per process; null means none is
     * currently registered.
     */
    private static AccountRemoveReceiver accountListener;
    private AuthAccount authAccount;

    private AuthAccountManager() {
    }

    private static class InstanceHolder {
        private static final AuthAccountManager instance = new AuthAccountManager();
    }

    /**
     * get instance of AuthAccountManager by singleton pattern
     *
     * @return AuthAccountManager instance
     */
    public static AuthAccountManager getInstance() {
        return AuthAccountManager.InstanceHolder.instance;
    }

    /**
     * build auth params
     */
    private AccountAuthParams buildAuthParams() {
        // Adds the access token and the uid to the default request parameters, so the silent
        // sign-in asks for both.
        return new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAccessToken().setUid()
            .createParams();
    }

    private void onSignInSuccess(final CountDownLatch countDownLatch,
        com.huawei.hms.support.account.result.AuthAccount authInfo) {
        handleSignInSuccess(authInfo, countDownLatch);
    }

    private void onSignInFailure(final CountDownLatch countDownLatch, Exception exception) {
        handleSignInFailure(exception, countDownLatch);
    }

    /**
     * Clears any earlier account, so a failed sign-in does not leave the previous one readable,
     * and then releases the waiting thread; the status code is logged only when the failure is an
     * ApiException.
     */
    private void handleSignInFailure(Exception exception, CountDownLatch countDownLatch) {
        HiAILog.i(TAG, "login hwid failure");
        synchronized (lock) {
            authAccount = null;
        }
        if (exception instanceof ApiException) {
            HiAILog.e(TAG, "sign failed status:" + ((ApiException) exception).getStatusCode());
        }
        countDownLatch.countDown();
    }

    private void handleSignInSuccess(com.huawei.hms.support.account.result.AuthAccount authInfo,
        CountDownLatch countDownLatch) {
        HiAILog.i(TAG, "login hwid success");
        synchronized (lock) {
            // The new AuthAccount is built and filled while the lock is held, so getAuthAccount,
            // which reads under the same lock, never sees a half-copied object.
            authAccount = new AuthAccount();
            copyAccountInfo(authInfo, authAccount);
            registerAccountListener();
        }
        // Counting down after the lock is released lets the waiting getAuthAccount thread go on
        // and take the lock at once.
        countDownLatch.countDown();
    }

    private void copyAccountInfo(com.huawei.hms.support.account.result.AuthAccount authInfo,
        AuthAccount authAccount) {
        // A null source leaves the target with the default values its constructor gave it.
        if (authInfo != null && authAccount != null) {
            authAccount.setUid(authInfo.getUid());
            authAccount.setAccessToken(authInfo.getAccessToken());
            authAccount.setAgeRange(authInfo.getAgeRange());
            authAccount.setEmail(authInfo.getEmail());
            authAccount.setCarrierId(authInfo.getCarrierId());
            authAccount.setAvatarUriString(authInfo.getAvatarUriString());
            authAccount.setExpirationTimeSecs(authInfo.getExpirationTimeSecs());
            authAccount.setFamilyName(authInfo.getFamilyName());
            authAccount.setGivenName(authInfo.getGivenName());
            authAccount.setHomeZone(authInfo.getHomeZone());
            authAccount.setIdToken(authInfo.getIdToken());
            authAccount.setGender(authInfo.getGender());
            authAccount.setDisplayName(authInfo.getDisplayName());
            authAccount.setCountryCode(authInfo.getCountryCode());
            authAccount.setStatus(authInfo.getStatus());
        }
    }

    /**
     * Reached only from handleSignInSuccess with the lock held, which keeps this null check and
     * the assignment atomic with respect to the receiver's unregister step.
     */
    private void registerAccountListener() {
        // only one removal listener is kept registered at a time
        if (accountListener != null) {
            return;
        }
        HiAILog.i(TAG, "registerAccountListener");
        accountListener = new AccountRemoveReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.hwid.ACTION_REMOVE_ACCOUNT");
        AppContextHolder.getAppContext().registerReceiver(accountListener, intentFilter);
    }

    /**
     * Blocks the calling thread until one of the listeners fires or three seconds pass. On
     * timeout, the field keeps whatever the last completed sign-in stored, and a late callback
     * still updates it afterwards.
     */
    private void silentSignInSync() {
        HiAILog.d(TAG, "silentSignInSync:" + System.currentTimeMillis());
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        Context context = AppContextHolder.getAppContext();
        AccountAuthParams authParams = buildAuthParams();
        Task<com.huawei.hms.support.account.result.AuthAccount> task = AccountAuthManager
            .getService(context, authParams).silentSignIn();
        // With no task, the method returns at once and getAuthAccount reports the previously
        // stored account, if there is one.
        if (task == null) {
            HiAILog.e(TAG, "task is null");
            return;
        }
        task.addOnSuccessListener(authAccount -> onSignInSuccess(countDownLatch, authAccount));
        task.addOnFailureListener(e -> onSignInFailure(countDownLatch, e));
        try {
            // The boolean result of await is not checked, so a timeout and a completed sign-in
            // continue along the same path.
            countDownLatch.await(3L, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "silentSignInSync await InterruptedException!");
        }
    }

    private class AccountRemoveReceiver extends SafeBroadcastReceiver {
        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the removal action clears the account; any other intent reaching this receiver
            // is ignored.
            if (!"com.huawei.hwid.ACTION_REMOVE_ACCOUNT".equals(action)) {
                return;
            }
            HiAILog.i(TAG, "ACTION_REMOVE_ACCOUNT by pdk");
            // Clearing the account and unregistering under the lock keeps registerAccountListener
            // from seeing a receiver that is about to be dropped.
            synchronized (lock) {
                authAccount = null;
                if (accountListener != null) {
                    AppContextHolder.getAppContext().unregisterReceiver(accountListener);
                    accountListener = null;
                    HiAILog.i(TAG, "unregisterAccountListener");
                }
            }
        }
    }

    /**
     * get auth account from hms account center
     *
     * @return AuthAccount
     */
    public Optional<AuthAccount> getAuthAccount() {
        // Every call runs a fresh sign-in before reading, so the field holds the result of the
        // latest attempt; an empty Optional means no account was obtained or it has since been
        // removed.
        silentSignInSync();
        synchronized (lock) {
            if (this.authAccount == null) {
                return Optional.empty();
            } else {
                return Optional.of(this.authAccount);
            }
        }
    }
}
