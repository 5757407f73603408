/*
 * Supplies the HUAWEI account uid and access token through one of two paths. With multi-user mode
 * on, it binds a car service for the caller's Android user, waits up to two seconds for the
 * connection, reads the value over the car adapter and unbinds. Otherwise it serves a cached
 * HwIdAuthInfo guarded by lock, and on a miss runs a silent sign-in whose callbacks fill or clear
 * the cache and release a latch that the caller waits on for up to three seconds. After each
 * successful sign-in, a registered receiver clears the cache when the account-removal broadcast
 * arrives.
 */
package com.huawei.ids.core.data.hwid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.ids.adapter.ICarAdapter;
import com.huawei.ids.core.data.utils.CallCarServiceUtil;
import com.huawei.ids.core.data.utils.MultiUserUtil;
import com.huawei.ids.core.sdk.IdsException;
import com.huawei.ids.core.sdk.IdsStatusCode;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.ids.core.utils.EnvironmentUtil;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.StringUtils;
import com.huawei.intelligence.utils.log.Logger;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Implementation of obtaining AccessToken and UID of HUAWEI account
 */
public class HwIdInfoManager implements IHwIdInfoManager {
    private static final String TAG = "HwIdInfoManager";
    private static final String ACTION_REMOVE_ACCOUNT = "com.huawei.hwid.ACTION_REMOVE_ACCOUNT";
    /**
     * In seconds, because both car-service methods pass it with TimeUnit.SECONDS to the latch
     * wait.
     */
    private static final long BIND_SERVICE_TIME_OUT = 2L; // sync bind time out 2s
    private final static int WAIT_SECONDS = 3;
    /**
     * Static, so it is shared by every instance. The connection callbacks set it, and the
     * car-service methods read it to decide whether to unbind.
     */
    private static boolean isConnected = false;
    /**
     * Guards cachedHwIdAuthInfo and status across the sign-in callbacks, the removal receiver and
     * the public getters.
     */
    private final Object lock = new Object();
    private HwIdAuthInfo cachedHwIdAuthInfo;
    private HwIdStatus status = HwIdStatus.APPUNLOGIN;
    private AccountChangeReceiver accountChangeReceiver;
    /**
     * Replaced with a fresh one-count latch before each car-service bind. The connect callback
     * releases it, and the disconnect callback sets it to null.
     */
    private CountDownLatch serviceCountDown;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Logger.info(TAG, "onServiceConnected");
            isConnected = true;
            carAdapter = ICarAdapter.Stub.asInterface(iBinder);
            // The disconnect callback can null the latch, so it is checked before counting down.
            if (serviceCountDown != null) {
                serviceCountDown.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Logger.info(TAG, "onServiceDisconnected");
            isConnected = false;
            serviceCountDown = null;
        }
    };
    private ICarAdapter carAdapter;

    private void handleLoginSuccess(CountDownLatch countDownLatch, AuthAccount authAccount) {
        loginSuccess(authAccount, countDownLatch);
    }

    private void handleLoginFailure(CountDownLatch countDownLatch, Exception e) {
        loginFail(e, countDownLatch);
    }

    /**
     * Synchronized on the instance, as getCarMultiUserHwUid also is. This keeps two car calls from
     * swapping the shared latch and adapter under each other.
     */
    private synchronized HwIdAuthInfo getCarMultiUserAuthInfo() {
        Logger.info(TAG, "getCarMultiUserHwIdAuthInfo");
        serviceCountDown = new CountDownLatch(1);
        int callingUid = Binder.getCallingUid();
        // Android user id of the caller
        int userId = callingUid / 100000;
        boolean isTimeOut = false;
        // Routes the bind to the caller's user. For example, calling uid 1010045 / 100000 gives
        // user 10.
        CallCarServiceUtil.callCarService("com.huawei.ids.car.intent.authInfo", serviceConnection, userId);
        try {
            // await returns false when the two seconds pass. An interrupt leaves isTimeOut false,
            // so the flow falls through to the adapter check.
            isTimeOut = !serviceCountDown.await(BIND_SERVICE_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException");
        }
        if (isTimeOut) {
            Logger.error(TAG, "bind service timed out");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service timed out");
        }
        if (carAdapter == null) {
            Logger.error(TAG, "car adapter is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service get car adapter failed");
        }
        String authInfo = null;
        try {
            authInfo = carAdapter.getAuthInfo();
        } catch (RemoteException e) {
            Logger.error(TAG, "getAuthInfo RemoteException");
            // Only unbinds while the connection callback reports connected, then turns the remote
            // failure into an IdsException.
            if (isConnected) {
                Container.getCurrent().getComponent(MultiUserUtil.class).unbindService(serviceConnection);
            }
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "get auth info multi-user failed");
        }
        // Unbinds only while connected. A RemoteException above unbinds and throws before this
        // point.
        if (isConnected) {
            Container.getCurrent().getComponent(MultiUserUtil.class).unbindService(serviceConnection);
        }
        // Unlike the single-user path, the parsed result is returned without an expiry check.
        return GsonUtil.parseStrToObject(authInfo, HwIdAuthInfo.class);
    }

    private synchronized String getCarMultiUserHwUid() {
        Logger.info(TAG, "getCarMultiUserHwUid");
        serviceCountDown = new CountDownLatch(1);
        int callingUid = Binder.getCallingUid();
        // Android user id of the caller
        int userId = callingUid / 100000;
        boolean isTimeOut = false;
        CallCarServiceUtil.callCarService("com.huawei.ids.car.intent.hwid", serviceConnection, userId);
        try {
            isTimeOut = !serviceCountDown.await(BIND_SERVICE_TIME_OUT, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException");
        }
        if (isTimeOut) {
            Logger.error(TAG, "bind service timed out");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service timed out");
        }
        if (carAdapter == null) {
            Logger.error(TAG, "car adapter is null");
            throw new IdsException(IdsStatusCode.PARAM_INVALID, "bind car service get car adapter failed");
        }
        String hwUid = null;
        try {
            // A RemoteException here is only logged and leaves hwUid null. getHwUid turns a null
            // or empty result into an IdsException.
            hwUid = carAdapter.getHwUid();
        } catch (RemoteException e) {
            Logger.error(TAG, "getHwUid RemoteException");
        }
        if (isConnected) {
            Container.getCurrent().getComponent(MultiUserUtil.class).unbindService(serviceConnection);
        }
        return hwUid;
    }

    /**
     * Asks for both the access token and the uid, so the AuthAccount passed to loginSuccess
     * carries both.
     */
    private AccountAuthParams initAuthParams() {
        return (new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM))
                .setAccessToken()
                .setUid()
                .createParams();
    }

    /**
     * Clears the cache and resets the status under the lock, then releases the latch outside it so
     * the waiting caller can proceed.
     */
    private void loginFail(Exception e, CountDownLatch countDownLatch) {
        Logger.info(TAG, "login hwid failure");
        synchronized (lock) {
            cachedHwIdAuthInfo = null;
            status = HwIdStatus.APPUNLOGIN;
        }
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException)e;
            Logger.info(TAG, "sign failed status:%d", apiException.getStatusCode());
        }
        countDownLatch.countDown();
    }

    private void loginSuccess(AuthAccount authAccount, CountDownLatch countDownLatch) {
        Logger.info(TAG, "login hwid success");
        synchronized (lock) {
            String uid = authAccount.getUid();
            if (uid == null) {
                Logger.error(TAG, "uid is null");
            }
            // The constructor stamps the expiry at now plus 3,000,000 ms, which is 50 minutes. A
            // null uid is still cached, but the post-sign-in checks in both getters reject it.
            cachedHwIdAuthInfo = new HwIdAuthInfo(uid, authAccount.getAccessToken());
            // Registers the receiver on every successful sign-in, reusing one receiver object. The
            // receiver unregisters itself when the account is removed.
            registerAccountListener();
            status = HwIdStatus.READY;
        }
        countDownLatch.countDown();
    }

    private void registerAccountListener() {
        Logger.info(TAG, "registerAccountListener");
        if (accountChangeReceiver == null) {
            accountChangeReceiver = new AccountChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REMOVE_ACCOUNT);
        EnvironmentUtil.getAppContext().registerReceiver(accountChangeReceiver, filter);
    }

    /**
     * Blocks the caller until one of the callbacks fires or three seconds pass. It returns at once
     * if the task is null. The outcome reaches callers only through the cached fields.
     */
    private void silentSignInSync() {
        Logger.debug(TAG, "silentSignInSync:" + System.currentTimeMillis());
        CountDownLatch countDownLatch = new CountDownLatch(1);
        AccountAuthParams mAuthParam = initAuthParams();
        AccountAuthService mAuthManager =
                AccountAuthManager.getService(EnvironmentUtil.getAppContext(), mAuthParam);
        Task<AuthAccount> task = mAuthManager.silentSignIn();
        if (task == null) {
            Logger.error(TAG, "task is null");
            return;
        }
        task.addOnSuccessListener(authAccount -> handleLoginSuccess(countDownLatch, authAccount));
        task.addOnFailureListener(e -> handleLoginFailure(countDownLatch, e));
        try {
            // A timeout is only logged. Callers decide success by rechecking the cache under the
            // lock.
            Logger.info(TAG, "countDownLatch timeout ? %b",
                    !countDownLatch.await(WAIT_SECONDS, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            Logger.error(TAG, "silentSignInSync await InterruptedException!");
        }
    }

    /**
     * Get login status
     *
     * @return HwIdStatus
     * @throws IdsException
     */
    @Override
    public IHwIdInfoManager.HwIdStatus getHwIdStatus() throws IdsException {
        // Only READY and APPUNLOGIN are ever stored, so ATEXPIRED is derived from the token's age.
        // A token cached at time t reports READY until t + 3,000,000 ms and ATEXPIRED after that.
        synchronized (lock) {
            if (status != IHwIdInfoManager.HwIdStatus.APPUNLOGIN && cachedHwIdAuthInfo != null) {
                if (cachedHwIdAuthInfo.isAtExpired()) {
                    return IHwIdInfoManager.HwIdStatus.ATEXPIRED;
                } else {
                    return IHwIdInfoManager.HwIdStatus.READY;
                }
            }
            return IHwIdInfoManager.HwIdStatus.APPUNLOGIN;
        }
    }

    /**
     * Get HWID info
     *
     * @return hwid
     * @throws IdsException
     */
    @Override
    public String getHwUid() throws IdsException {
        // Multi-user mode skips the local cache and sign-in entirely, and fetches the uid from the
        // car service on every call.
        if (Container.getCurrent().getComponent(MultiUserUtil.class).isMultiUserEnable()) {
            String carMultiUserHwUid = getCarMultiUserHwUid();
            if (StringUtils.isEmpty(carMultiUserHwUid)) {
                throw new IdsException(IdsStatusCode.PARAM_INVALID, "get hwid multi-user failed");
            }
            return carMultiUserHwUid;
        }
        synchronized (lock) {
            // Returns the cached uid even when the access token has expired, since only the token
            // has an expiry.
            if (cachedHwIdAuthInfo != null) {
                return cachedHwIdAuthInfo.getUid();
            }
        }
        // Called with the lock released, because the sign-in callbacks must take the same lock to
        // store their result.
        silentSignInSync();
        synchronized (lock) {
            if (cachedHwIdAuthInfo != null && cachedHwIdAuthInfo.getUid() != null) {
                return cachedHwIdAuthInfo.getUid();
            }
        }
        throw new IdsException(IdsStatusCode.PARAM_INVALID, "get hwid failed");
    }

    /**
     * Get authentication information
     *
     * @return hwIdAuthInfo
     * @throws IdsException
     */
    @Override
    public HwIdAuthInfo getHwIdAuthInfo() throws IdsException {
        if (Container.getCurrent().getComponent(MultiUserUtil.class).isMultiUserEnable()) {
            return getCarMultiUserAuthInfo();
        }
        synchronized (lock) {
            if (cachedHwIdAuthInfo != null && !cachedHwIdAuthInfo.isAtExpired()) {
                // Returns a new instance rather than the cached one, and the constructor restarts
                // its expiry. A token cached 40 minutes ago is handed out with a fresh 50-minute
                // expiry, while the cached entry still expires in 10 minutes.
                return new HwIdAuthInfo(cachedHwIdAuthInfo.getUid(), cachedHwIdAuthInfo.getAccessToken());
            }
        }
        // Reached when nothing is cached or the cached token has expired. A successful sign-in
        // replaces the cached entry.
        silentSignInSync();
        synchronized (lock) {
            // Requires a non-null uid and an unexpired token. A failed or timed-out sign-in leaves
            // the cache null, or still expired, and ends in the exception.
            if (cachedHwIdAuthInfo != null && cachedHwIdAuthInfo.getUid() != null
                    && !cachedHwIdAuthInfo.isAtExpired()) {
                return new HwIdAuthInfo(cachedHwIdAuthInfo.getUid(), cachedHwIdAuthInfo.getAccessToken());
            } else {
                throw new IdsException(IdsStatusCode.PARAM_INVALID);
            }
        }
    }

    /**
     * Ignores any other action. On account removal, it drops the cached credentials so the next
     * request signs in again.
     */
    private class AccountChangeReceiver extends SafeBroadcastReceiver {
        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (!ACTION_REMOVE_ACCOUNT.equals(intent.getAction())) {
                return;
            }
            Logger.info(TAG, "ACTION_REMOVE_ACCOUNT");
            synchronized (lock) {
                cachedHwIdAuthInfo = null;
                status = IHwIdInfoManager.HwIdStatus.APPUNLOGIN;
                // Unregisters itself while holding the lock, so only a later successful sign-in
                // registers it again.
                EnvironmentUtil.getAppContext().unregisterReceiver(accountChangeReceiver);
            }
        }
    }

}
