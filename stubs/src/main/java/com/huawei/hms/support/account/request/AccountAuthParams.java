/*
 * Stand-in for the HMS account kit's sign-in parameters (outside code): which fields a sign-in asks for.
 */
package com.huawei.hms.support.account.request;

import java.util.Collections;
import java.util.Set;

public class AccountAuthParams {
    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(Collections.emptySet());

    private final Set<String> scopes;

    AccountAuthParams(Set<String> scopes) {
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    Set<String> getScopes() {
        return scopes;
    }
}
