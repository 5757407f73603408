/*
 * Binder stub for resource package operations that checks each request and forwards it to the
 * ResPackageManager singleton. The load, get and query calls first check the caller package with
 * PermissionUtil.isCallerAllowed and then validate the request list and the package name, in that
 * order. A disallowed caller therefore always gets code 200, even when its parameters are also
 * invalid. Invalid parameters give -1. Callback methods report these codes through onResult with a
 * null result, while queryResInfo turns them into a result list through returnErrorCode.
 * queryAllResPackage and queryResPackageIsLoaded forward directly to the manager.
 */
package com.huawei.hiai.core.aimodel;

import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.hiai.core.aimodel.resourcedownload.resourcepackagedownload.ResPackageManager;
import com.huawei.hiai.pdk.aimodel.IResPackageCore;
import com.huawei.hiai.pdk.respackage.IGetResPackageCallback;
import com.huawei.hiai.pdk.respackage.ILoadResPackageCallback;
import com.huawei.hiai.pdk.respackage.ResPackageInfo;
import com.huawei.hiai.pdk.respackage.ResPackageLoadRequest;
import com.huawei.hiai.pdk.respackage.ResPackageLoadResult;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PermissionUtil;

import java.util.List;

public class ResPackageCoreBinder extends IResPackageCore.Stub implements IResPackageCore {

    private static final String TAG = ResPackageCoreBinder.class.getSimpleName();

    /**
     * A list is valid only if it is non-empty and every request has a non-null resId; for example
     * [resId "a", resId null] fails.
     */
    private boolean checkResPackageLoadRequest(List<ResPackageLoadRequest> resPackageLoadRequestList) {
        if (resPackageLoadRequestList == null || resPackageLoadRequestList.isEmpty()) {
            return false;
        }

        for (ResPackageLoadRequest resPackageLoadRequest : resPackageLoadRequestList) {
            if (resPackageLoadRequest.getResId() == null) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void loadResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList,
            String proxyPackageName, ILoadResPackageCallback cb) throws RemoteException {
        HiAILog.i(TAG, "loadResPackage");
        // With no callback there is no way to report a result, so the call returns silently.
        if (cb == null) {
            HiAILog.e(TAG, "cb is null");
            return;
        }

        if (!PermissionUtil.isCallerAllowed(proxyPackageName)) {
            HiAILog.i(TAG, "checkCallPackageVerify fail");
            // Code 200 with a null result is sent for a disallowed caller, and nothing is loaded.
            cb.onResult(200, null);
            return;
        }

        if (!checkResPackageLoadRequest(resPackageLoadRequestList) || TextUtils.isEmpty(proxyPackageName)) {
            HiAILog.e(TAG, "queryResPackage params is invalid.");
            // Code -1 covers an empty or null list, any null resId, or an empty proxy package
            // name.
            cb.onResult(-1, null);
            return;
        }

        HiAILog.i(TAG, "loadResPackage " + resPackageLoadRequestList.size());

        // From here the manager owns the callback and reports the load outcome through it.
        ResPackageManager.getInstance().loadResPackage(resPackageLoadRequestList, proxyPackageName, cb);
    }

    @Override
    public List<ResPackageInfo> queryResInfo(List<ResPackageLoadRequest> resIdList, String proxyPackageName)
            throws RemoteException {
        HiAILog.i(TAG, "queryResInfo");

        if (!PermissionUtil.isCallerAllowed(proxyPackageName)) {
            HiAILog.i(TAG, "checkCallPackageVerify fail");
            // queryResInfo has no callback, so the same codes 200 and -1 are returned as a list
            // built by returnErrorCode from the request list.
            return ResPackageManager.getInstance().returnErrorCode(resIdList, 200);
        }

        if (!checkResPackageLoadRequest(resIdList) || TextUtils.isEmpty(proxyPackageName)) {
            HiAILog.e(TAG, "queryResInfo params is invalid.");
            return ResPackageManager.getInstance().returnErrorCode(resIdList, -1);
        }

        // Reached only for an allowed caller with a valid list, so the manager gets only checked
        // requests.
        return ResPackageManager.getInstance().queryResInfo(resIdList, proxyPackageName);
    }

    @Override
    public void getResPackage(List<ResPackageLoadRequest> resPackageLoadRequestList,
            String proxyPackageName, IGetResPackageCallback cb) throws RemoteException {
        HiAILog.i(TAG, "getResPackage");
        if (cb == null) {
            HiAILog.e(TAG, "cb is null");
            return;
        }

        if (!PermissionUtil.isCallerAllowed(proxyPackageName)) {
            HiAILog.i(TAG, "checkCallPackageVerify fail");
            // Same permission and parameter checks and codes as loadResPackage, reported through
            // the get callback.
            cb.onResult(200, null);
            return;
        }

        if (!checkResPackageLoadRequest(resPackageLoadRequestList) || TextUtils.isEmpty(proxyPackageName)) {
            HiAILog.e(TAG, "queryResInfo params is invalid.");
            cb.onResult(-1, null);
            return;
        }

        // The manager reports the outcome of the get through cb.
        ResPackageManager.getInstance().getResPackage(resPackageLoadRequestList, proxyPackageName, cb);
    }

    @Override
    public List<ResPackageLoadResult> queryAllResPackage() throws RemoteException {
        HiAILog.d(TAG, "queryAllResPackage is start");
        return ResPackageManager.getInstance().queryAllResPackage();
    }

    @Override
    public boolean queryResPackageIsLoaded(String resName, String proxyPackageName) throws RemoteException {
        // No checks happen here; resName and proxyPackageName go to the manager unchanged.
        return ResPackageManager.getInstance().queryResPackage(resName, proxyPackageName);
    }

    @Override
    public boolean deleteResPackage(String resName, String proxyPackageName) throws RemoteException {
        // A denied caller gets false, the same value as a failed delete, so callers cannot tell
        // the two apart.
        if (!PermissionUtil.isCallerAllowed(proxyPackageName)) {
            HiAILog.i(TAG, "checkCallPackageVerify fail");
            return false;
        }
        return ResPackageManager.getInstance().deleteResPackage(resName, proxyPackageName);
    }
}
