/*
 * Stand-in for the HMS account kit's entry point (outside code). There is no account on this
 * machine unless a test's own call sets one with setSignedInAccount.
 */
package com.huawei.hms.support.account;

import android.content.Context;

import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;

public final class AccountAuthManager {
    private static volatile AuthAccount signedInAccount;

    private AccountAuthManager() {
    }

    public static AccountAuthService getService(Context context, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static AuthAccount getSignedInAccount() {
        return signedInAccount;
    }

    /**
     * For tests only: the account a silent sign-in finds; null signs out.
     */
    public static void setSignedInAccount(AuthAccount account) {
        signedInAccount = account;
    }
}
