/*
 * Acts as the single Binder entry point of the core service. Callers obtain it through getInstance
 * and then either ask it for a sub-service binder or send plugin requests, which it passes
 * straight to PluginManager2. Each sub-service binder is created on the first permitted request
 * and kept in a field, so every later caller receives the same object. Most methods first run a
 * PermissionUtil check against the current Binder caller and return null, or simply return, when
 * it fails. The resource-package and account getters use their own checks, and all plugin
 * bookkeeping stays in PluginManager2 rather than here.
 */
package com.huawei.hiai.hiaid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.core.aimodel.ModelCoreBinder;
import com.huawei.hiai.core.aimodel.ResPackageCoreBinder;
import com.huawei.hiai.hiaid.account.AccountBinder;
import com.huawei.hiai.core.cloud.CloudStrategyService;
import com.huawei.hiai.hiaid.hiaie.DispatchCoreBinder;
import com.huawei.hiai.hiaid.hiaif.HealthCoreBinder;
import com.huawei.hiai.service.pluginlabel.PluginLabelBinder;
import com.huawei.hiai.hiaid.galnorix.report.ReportCoreStub;
import com.huawei.hiai.hiaid.taskcore.TaskCoreBinder;
import com.huawei.hiai.hiaid.upgrade.UpgradeStrategyBinder;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PermissionUtil;

import java.util.List;

/**
 * Core service binder: hands out the sub-service binders and forwards plugin operations.
 */
public class CoreService extends ICoreService.Stub implements ICoreService {
    private static final String TAG = CoreService.class.getSimpleName();
    /**
     * Process-wide instance created by the first getInstance call; every later call returns this
     * same object whatever context it passes.
     */
    private static CoreService instance;
    /**
     * Each sub-service binder field below stays null until its getter runs its creation step once,
     * and from then on the same object is handed to every caller for the life of this instance.
     */
    private HealthCoreBinder healthCoreBinder;
    private CloudStrategyService cloudStrategyBinder;
    private ResPackageCoreBinder resPackageCoreBinder;
    private ModelCoreBinder modelCoreBinder;
    private DispatchCoreBinder dispatchServiceBinder;
    private TaskCoreBinder taskServiceBinder;
    private UpgradeStrategyBinder upgradeStrategyBinder;
    private ReportCoreStub reportCoreBinder;
    private PluginLabelBinder pluginLabelBinder;
    private AccountBinder accountBinder;

    private CoreService(Context context) {
    }

    /**
     * Synchronized so that two threads making the first call at the same time still end up with
     * one shared instance.
     */
    public static synchronized ICoreService getInstance(Context context) {
        if (instance == null) {
            instance = new CoreService(context);
        }
        return instance;
    }

    /**
     * Registers update requests for the named package with PluginManager2 and returns its
     * per-request int results; a caller failing the permission check gets null instead of an
     * array, so clients must handle a null result.
     */
    @Override
    public int[] registerUpdatePlugin(List<PluginRequest> requests, String pkgName) throws RemoteException {
        HiAILog.d(TAG, "coreServiceBinder registerUpdatePlugin start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "registerUpdatePlugin permission deny");
            return null;
        }
        return PluginManager2.getInstance().registerUpdatePlugin(requests, pkgName);
    }

    /**
     * Counterpart of registerUpdatePluginV2: passes the V2 requests to
     * PluginManager2.unregisterUpdatePlugin, and a denied caller gets null as with the register
     * methods.
     */
    @Override
    public int[] unregisterUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException {
        HiAILog.d(TAG, "coreServiceBinder unregisterUpdatePluginV2 start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "unregisterUpdatePluginV2 permission deny");
            return null;
        }
        return PluginManager2.getInstance().unregisterUpdatePlugin(requests, pkgName);
    }

    /**
     * Same flow as registerUpdatePlugin, but for PluginRequestV2 lists, routed to the V2
     * registration method of PluginManager2.
     */
    @Override
    public int[] registerUpdatePluginV2(List<PluginRequestV2> requests, String pkgName) throws RemoteException {
        HiAILog.d(TAG, "coreServiceBinder registerUpdatePluginV2 start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "registerUpdatePluginV2 permission deny");
            return null;
        }
        return PluginManager2.getInstance().registerUpdatePluginV2(requests, pkgName);
    }

    /**
     * Returns the single int status that PluginManager2 computes for the whole request list.
     */
    @Override
    public int checkPluginInstalled(List<PluginRequest> requests) throws RemoteException {
        HiAILog.d(TAG, "checkPluginInstalled");
        return PluginManager2.getInstance().checkPluginInstalled(requests);
    }

    /**
     * Returns nothing to the caller; any outcome has to come back through the callback, which is
     * handed to PluginManager2 as given.
     */
    @Override
    public void downloadInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback)
        throws RemoteException {
        HiAILog.d(TAG, "core downloadInstallPlugin start");
        PluginManager2.getInstance().downloadInstallPlugin(requests, pkgName, callback);
    }

    /**
     * Unlike downloadInstallPlugin, this calls PluginManager2.installPlugin, again reporting only
     * through the supplied callback.
     */
    @Override
    public void startInstallPlugin(List<PluginRequest> requests, String pkgName, ILoadPluginCallback callback)
        throws RemoteException {
        HiAILog.d(TAG, "startInstallPlugin, packageName " + pkgName);
        PluginManager2.getInstance().installPlugin(requests, pkgName, callback);
    }

    /**
     * Creates the report binder on first use and returns the cached one on every later call.
     */
    @Override
    public IBinder getReportCoreBinder() throws RemoteException {
        HiAILog.d(TAG, "getReportCoreBinder");
        if (reportCoreBinder == null) {
            HiAILog.d(TAG, "mReportCoreBinder is null");
            reportCoreBinder = new ReportCoreStub();
        }
        return reportCoreBinder;
    }

    /**
     * Builds CloudStrategyService on the first permitted call and reuses it afterwards; a denied
     * caller gets null and nothing is created.
     */
    @Override
    public IBinder getCloudStrategyBinder() throws RemoteException {
        HiAILog.d(TAG, "getCloudStrategyBinder");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getCloudStrategyBinder permission deny");
            return null;
        }
        if (cloudStrategyBinder == null) {
            HiAILog.d(TAG, "mCloudStrategyBinder is null");
            cloudStrategyBinder = new CloudStrategyService();
        }
        return cloudStrategyBinder;
    }

    /**
     * The permission test comes before the lazy creation step, so a denied caller receives null
     * and never causes the health binder to be built.
     */
    @Override
    public IBinder getHealthCoreBinder() throws RemoteException {
        HiAILog.d(TAG, "getHealthCoreBinder");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getHealthCoreBinder permission deny");
            return null;
        }
        if (healthCoreBinder == null) {
            HiAILog.d(TAG, "mHealthCoreBinder is null");
            healthCoreBinder = new HealthCoreBinder();
        }
        return healthCoreBinder;
    }

    @Override
    public IBinder getDataServiceBinder() throws RemoteException {
        HiAILog.d(TAG, "getDataServiceBinder");
        return null;
    }

    /**
     * Same check-then-cache sequence as the health getter, applied to the model core binder.
     */
    @Override
    public IBinder getModelCoreBinder() throws RemoteException {
        HiAILog.d(TAG, "getModelCoreBinder");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getModelCoreBinder permission deny");
            return null;
        }
        if (modelCoreBinder == null) {
            HiAILog.d(TAG, "mModelCoreBinder is null");
            modelCoreBinder = new ModelCoreBinder();
        }
        return modelCoreBinder;
    }

    @Override
    public IBinder getResPackageCoreBinder() throws RemoteException {
        HiAILog.d(TAG, "getResPackageCoreBinder");
        // Resolves the caller's package name from its Binder uid and lets
        // PermissionUtil.isCallerAllowed judge that name, instead of the self-or-permitted check
        // used by the other getters.
        Context context = AppContextHolder.getAppContext();
        PackageManager packageManager = context.getPackageManager();
        // Binder.getCallingUid reflects the remote caller only while this incoming call is being
        // handled, so the lookup must stay here, on the Binder thread, before any hand-off to
        // another thread.
        String pkgName = packageManager.getNameForUid(Binder.getCallingUid());
        if (!PermissionUtil.isCallerAllowed(pkgName)) {
            HiAILog.e(TAG, "getResPackageCoreBinder permission deny");
            return null;
        }
        if (resPackageCoreBinder == null) {
            HiAILog.d(TAG, "mResPackageCoreBinder is null");
            resPackageCoreBinder = new ResPackageCoreBinder();
        }
        return resPackageCoreBinder;
    }

    /**
     * Dispatch and task binders follow the shared pattern: a denied caller gets null, otherwise
     * one instance is created on first use and shared.
     */
    @Override
    public IBinder getDispatchServiceBinder() throws RemoteException {
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getDispatchServiceBinder permission denied");
            return null;
        }
        if (dispatchServiceBinder == null) {
            dispatchServiceBinder = new DispatchCoreBinder();
        }
        return dispatchServiceBinder;
    }

    @Override
    public IBinder getTaskServiceBinder() throws RemoteException {
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getTaskServiceBinder permission denied");
            return null;
        }
        if (taskServiceBinder == null) {
            taskServiceBinder = new TaskCoreBinder();
        }
        return taskServiceBinder;
    }

    /**
     * The upgrade strategy binder is built on the first call and then reused for every caller.
     */
    @Override
    public IBinder getUpgradeStrategyBinder() throws RemoteException {
        HiAILog.d(TAG, "getUpgradeStrategyBinder");
        if (upgradeStrategyBinder == null) {
            HiAILog.d(TAG, "mUpgradeStrategyBinder is null");
            upgradeStrategyBinder = new UpgradeStrategyBinder();
        }
        return upgradeStrategyBinder;
    }

    /**
     * Delegates to PluginManager2.getBinder, passing this service as the second argument along
     * with the plugin id, and returns whatever binder it produces.
     */
    @Override
    public IBinder getSplitBinder(int pluginId) throws RemoteException {
        HiAILog.d(TAG, "getBinder: " + pluginId);
        return PluginManager2.getInstance().getBinder(pluginId, this);
    }

    /**
     * Name lookups come in two forms: getSplitBinderName and getSplitBinderNames use
     * PluginManager2's plain plugin names, while getPluginName and getPluginNames use its
     * effective names.
     */
    @Override
    public String getSplitBinderName(int pluginId) throws RemoteException {
        return PluginManager2.getInstance().getPluginName(pluginId);
    }

    @Override
    public String getPluginName(int pluginId) throws RemoteException {
        return PluginManager2.getInstance().getEffectivePluginName(pluginId);
    }

    @Override
    public List<String> getSplitBinderNames(int[] ids) throws RemoteException {
        return PluginManager2.getInstance().getPluginNames(ids);
    }

    @Override
    public List<String> getPluginNames(int[] ids) throws RemoteException {
        return PluginManager2.getInstance().getEffectivePluginNames(ids);
    }

    /**
     * Reports PluginManager2's availability flag for the given plugin id.
     */
    @Override
    public boolean isOpen(int pluginId) throws RemoteException {
        return PluginManager2.getInstance().isPluginAvailable(pluginId);
    }

    /**
     * A denied caller's strategy value is dropped with only an error log; the void return gives
     * the caller no sign that it was ignored.
     */
    @Override
    public void setOucDownloadStrategy(int strategy) throws RemoteException {
        HiAILog.d(TAG, "coreServiceBinder setOucDownloadStrategy start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "setOucDownloadStrategy permission deny");
            return;
        }
        PluginManager2.getInstance().setOucDownloadStrategy(strategy);
    }

    /**
     * The plugin label binder follows the same pattern: null on denial, otherwise created once and
     * then shared.
     */
    @Override
    public IBinder getPluginLabelBinder() throws RemoteException {
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "getPluginLabelBinder permission deny");
            return null;
        }
        if (pluginLabelBinder == null) {
            HiAILog.d(TAG, "mPluginLabelBinder is null");
            pluginLabelBinder = new PluginLabelBinder();
        }
        return pluginLabelBinder;
    }

    /**
     * Gated by hasStartComponentPermission rather than the self-or-permitted check, and returns
     * null without logging on denial; once allowed, one AccountBinder is created and shared by all
     * callers.
     */
    @Override
    public IBinder getAccountBinder() {
        HiAILog.d(TAG, "getAccountBinder");
        if (!PermissionUtil.hasStartComponentPermission()) {
            return null;
        } else {
            if (accountBinder == null) {
                HiAILog.d(TAG, "mAccountBinder is null");
                accountBinder = new AccountBinder();
            }
            return accountBinder;
        }
    }
}
