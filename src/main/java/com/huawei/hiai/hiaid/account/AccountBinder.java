/*
 * Serves the signed-in account to other processes over Binder, but only to callers whose package
 * name matches one of the allowed prefixes. silentGetAuthAccount loads the allowed list from
 * AccountIdsManager or falls back to two built-in prefixes, then resolves the caller from its
 * Binder uid. Only after a match does it ask AuthAccountManager for the account. Every call,
 * whether allowed or not, ends with one interface report whose run time is measured from the
 * startTime field set at entry.
 */
package com.huawei.hiai.hiaid.account;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;

import com.huawei.hiai.common.account.config.AccountIdsConfig;
import com.huawei.hiai.common.account.config.AccountIdsManager;
import com.huawei.hiai.common.account.config.AccountIdsPkg;
import com.huawei.hiai.pdk.account.AuthAccount;
import com.huawei.hiai.pdk.account.IAccountCore;
import com.huawei.hiai.pdk.bigreport.DInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Hands the signed-in account to callers whose package name equals an allowed prefix or extends it
 * by further dot-separated segments, and reports every call.
 */
public class AccountBinder extends IAccountCore.Stub {
    private static final String TAG = "AccountBinder";
    /**
     * Set at the start of each silentGetAuthAccount call and read by reportInterfaceCall to work
     * out how long the call took.
     */
    private long startTime = 0;

    @Override
    public AuthAccount silentGetAuthAccount() {
        startTime = System.currentTimeMillis();
        AccountIdsConfig config = AccountIdsManager.getInstance().getConfig();
        List<AccountIdsPkg> authPkgList;
        // A missing config, or one with no package names, falls back to the built-in list, so
        // there is always at least one prefix to test.
        if (config == null || !config.hasPkgNames()) {
            // default allowed package prefixes when no configuration is available
            authPkgList = new ArrayList<>();
            AccountIdsPkg authPkg = new AccountIdsPkg();
            authPkg.setPkgName("com.huawei.hiai");
            authPkgList.add(authPkg);
            AccountIdsPkg authEnginePkg = new AccountIdsPkg();
            authEnginePkg.setPkgName("com.huawei.hiai.engineservice");
            authPkgList.add(authEnginePkg);
        } else {
            authPkgList = config.getPkgNames();
        }
        String caller = getCallerPackageName();
        boolean packageChecked = false;
        String pkg = null;
        // The first matching entry wins, and its prefix rather than the caller's full name is what
        // the success path reports. With the defaults, any caller under com.huawei.hiai already
        // matches the first entry.
        for (AccountIdsPkg authPkg : authPkgList) {
            String pkgName = authPkg.getPkgName();
            if (matchesPackagePrefix(caller, pkgName)) {
                packageChecked = true;
                pkg = pkgName;
                break;
            }
        }
        // A rejected caller is reported as a failure under its own package name and gets null
        // without any sign-in attempt.
        if (!packageChecked) {
            reportInterfaceCall(false, caller);
            return null;
        }
        // This call can block while a silent sign-in runs; the report counts it as a success only
        // when an account is present.
        Optional<AuthAccount> authAccount = AuthAccountManager.getInstance().getAuthAccount();
        reportInterfaceCall(authAccount.isPresent() && authAccount.get() != null, pkg);
        return authAccount.orElse(null);
    }

    /**
     * Matches only on whole dot segments. For prefix com.huawei.hiai, the caller
     * com.huawei.hiai.engineservice passes because the character at index 15 is a dot, while
     * com.huawei.hiaiX fails. An exact match, or a prefix that ends in a dot, also passes. A null
     * caller and a null or empty prefix never match.
     */
    private static boolean matchesPackagePrefix(String caller, String prefix) {
        if (caller == null || prefix == null || prefix.isEmpty() || !caller.startsWith(prefix)) {
            return false;
        }
        return caller.length() == prefix.length() || prefix.endsWith(".")
            || caller.charAt(prefix.length()) == '.';
    }

    private String getCallerPackageName() {
        Context context = AppContextHolder.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        String packageName = packageManager.getNameForUid(Binder.getCallingUid());
        HiAILog.i(TAG, packageName);
        return packageName;
    }

    private void reportInterfaceCall(boolean isSuccess, String caller) {
        // call state: 2 = called by this app itself, 0 = caller in foreground, 1 = caller in background
        String callState = null;
        // The own-package test runs first, so the foreground lookup is skipped for calls this app
        // makes to itself.
        String packageName = AppContextHolder.getAppContext().getPackageName();
        if (caller != null && caller.equals(packageName)) {
            callState = String.valueOf(2);
        }
        if (callState == null) {
            if (AppUtil.isAppForeground(AppContextHolder.getAppContext(), caller)) {
                callState = String.valueOf(0);
            } else {
                callState = String.valueOf(1);
            }
        }
        DInterfaceInfo dInterfaceInfo = new DInterfaceInfo();
        dInterfaceInfo.setCallingPid(Binder.getCallingPid());
        dInterfaceInfo.setCallingUid(Binder.getCallingUid());
        try {
            dInterfaceInfo.setCallState(Integer.parseInt(callState));
        } catch (NumberFormatException e) {
            HiAILog.e(TAG, "callState convert error");
        }
        dInterfaceInfo.setInterfaceName("silentGetAuthAccount");
        if (isSuccess) {
            dInterfaceInfo.setResult("1");
        } else {
            dInterfaceInfo.setResult("0");
        }
        // Math.abs keeps the reported run time non-negative even if the wall clock is set back
        // during the call.
        dInterfaceInfo.setRunTime(Math.abs(System.currentTimeMillis() - startTime));
        String versionName = AppUtil.getVersionName(AppContextHolder.getAppContext(), caller);
        dInterfaceInfo.setCallVersion(versionName);
        dInterfaceInfo.setPkgName(caller);
        ReportCoreManager.getInstance().onInterfaceReport("6011", "ai engine", dInterfaceInfo);
    }
}
