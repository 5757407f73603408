/*
 * Fills in the caller details of an interface-usage record and limits which interface ids may be
 * reported. checkCaller keeps a package name already set on the record only when the binder caller
 * is com.huawei.hiai. Otherwise it resolves the package from the record's stored pid and uid and
 * sets foreground state and version for ordinary apps. For com.huawei.fastapp it only checks,
 * replaces or trims the package name already on the record. The singleton uses double-checked
 * locking on a volatile field.
 */
package com.huawei.hiai.common.interfaceinfo;

import android.content.Context;
import android.os.Binder;
import android.text.TextUtils;

import com.huawei.hiai.pdk.bigreport.DInterfaceInfo;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.RegionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * InterfaceCallerChecker
 */
public class InterfaceCallerChecker {
    private static final String TAG = "a";
    private static List<String> allowedInterfaceIds = new ArrayList<>(Arrays.asList(
        "6003", "6004", "6005", "5004", "6002", "5002", "5003"));
    private static volatile InterfaceCallerChecker instance = null;
    public static InterfaceCallerChecker getInstance() {
        if (instance == null) {
            synchronized (InterfaceCallerChecker.class) {
                if (instance == null) {
                    instance = new InterfaceCallerChecker();
                }
            }
        }
        return instance;
    }

    private void fillCallInfo(DInterfaceInfo bean, int callingUid, String pkg) {
        Context context = AppContextHolder.getAppContext();
        // Call state 0 means the caller's uid is in the foreground, 1 that it is not.
        if (AppUtil.isAppForeground(context, callingUid)) {
            bean.setCallState(0);
        } else {
            bean.setCallState(1);
        }
        bean.setPkgName(pkg);
        bean.setCallVersion(AppUtil.getVersionName(context, pkg));
    }

    private void verifyFastApp(DInterfaceInfo bean) {
        String pkgName = bean.getPkgName();
        String callVersion = bean.getCallVersion();
        // Falls back to the fast app's own package name when the record lacks a package name or
        // version.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(callVersion)) {
            HiAILog.e(TAG, "verifyFastApp pkgName or version code illegal");
            bean.setPkgName("com.huawei.fastapp");
            return;
        }
        // pkgName更长时，截取最新的有效信息
        int maxPkgNameLength = 100;
        // Keeps the last 100 characters: a 130-character name gives start 30 and end 130; names of
        // 100 or fewer are left unchanged.
        int startIndex = pkgName.length() - 100;
        int endIndex = pkgName.length();
        if (endIndex > maxPkgNameLength) {
            bean.setPkgName(pkgName.substring(startIndex, endIndex));
        }
    }

    private void fillCallerInfo(DInterfaceInfo bean) {
        // Uses the pid and uid already stored on the record, not the current binder identity.
        int pid = bean.getCallingPid();
        int uid = bean.getCallingUid();
        String pkg = AppUtil.getPkgName(AppContextHolder.getAppContext(), pid, uid);
        HiAILog.d(TAG, "package name is " + pkg);
        if ("com.huawei.fastapp".equals(pkg)) {
            verifyFastApp(bean);
        } else {
            fillCallInfo(bean, uid, pkg);
        }
    }

    public void checkCaller(DInterfaceInfo bean) {
        if (bean == null) {
            HiAILog.e(TAG, "interfaceInfo is null");
            return;
        }
        String calledPkg = bean.getPkgName();
        if (TextUtils.isEmpty(calledPkg)) {
            fillCallerInfo(bean);
        } else {
            int pid = Binder.getCallingPid();
            int uid = Binder.getCallingUid();
            String callingPkg = AppUtil.getPkgName(AppContextHolder.getAppContext(), pid, uid);
            HiAILog.d(TAG, "callingPackage name is " + callingPkg);
            if (callingPkg.equals("com.huawei.hiai")) {
                HiAILog.d(TAG, "ca package name is " + calledPkg);
                bean.setPkgName(calledPkg);
            } else {
                fillCallerInfo(bean);
            }
        }
    }

    public boolean isAllowed(String interfaceId) {
        // When RegionUtil reports unavailable, every id is allowed; otherwise only the seven
        // listed ids pass.
        if (!RegionUtil.isAvailable()) {
            return true;
        }
        return allowedInterfaceIds.contains(interfaceId);
    }
}
