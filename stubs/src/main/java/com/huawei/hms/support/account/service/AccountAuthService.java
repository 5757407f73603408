/*
 * Stand-in for the HMS account kit's sign-in service (outside code). Sign-in services are not
 * rebuilt: a silent sign-in finds the account that a test has set, else fails with "no account".
 */
package com.huawei.hms.support.account.service;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;

public class AccountAuthService {
    /** Status of a silent sign-in without a signed-in account. */
    public static final int SIGN_IN_REQUIRED = 2001;

    public Task<AuthAccount> silentSignIn() {
        AuthAccount account = AccountAuthManager.getSignedInAccount();
        if (account == null) {
            return Task.forException(new ApiException(SIGN_IN_REQUIRED, "no account signed in"));
        }
        return Task.forResult(account);
    }
}
