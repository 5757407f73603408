/*
 * Binder implementation of IPluginService returned by PluginService for ordinary binds. Almost
 * every method forwards to the PluginManager2 singleton for install checks, downloads, plugin
 * names and per-service binders, while getHostBinder exposes the CoreService binder that
 * getSplitBinder passes to the manager. The methods that register or unregister update plugins or
 * set the download strategy first require the caller to be this process or a permitted caller, and
 * return null or do nothing when refused.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.pluginbridge.ICoreService;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.IPluginService;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.PermissionUtil;

import java.util.List;

/**
 * PluginServiceBinder transfers plugin info, functions
 *
 */
public class PluginServiceBinder extends IPluginService.Stub {
    private static final String TAG = "PluginServiceBinder";

    private static PluginServiceBinder instance;

    /**
     * Obtained once in the constructor from the context of the first getInstance call and reused
     * by every getHostBinder call.
     */
    private ICoreService coreService;

    /**
     * private to ensure singleton pattern.
     */
    private PluginServiceBinder(Context context) {
        coreService = CoreService.getInstance(context);
    }

    /**
     * synchronization to ensure thread safe of check and instantiating
     * @return IBinder
     */public static synchronized IBinder getInstance(Context context) {
        // Created under the class lock; a later call with a different context gets the existing
        // instance, so its context is never used.
        if (instance == null) {
            instance = new PluginServiceBinder(context);
        }
        return instance;
    }

    @Override
    public int checkPluginInstalled(List<PluginRequest> pluginRequests) throws RemoteException {
        return PluginManager2.getInstance().checkPluginInstalled(pluginRequests);
    }

    @Override
    public void downloadInstallPlugin(List<PluginRequest> pluginRequests, String packageName,
            ILoadPluginCallback loadPluginCallback) throws RemoteException {
        HiAILog.d(TAG, "downloadInstallPlugin start");
        PluginManager2.getInstance().downloadInstallPlugin(pluginRequests, packageName, loadPluginCallback);
    }

    @Override
    public IBinder getHostBinder() throws RemoteException {
        return coreService.asBinder();
    }

    @Override
    public String getPluginName(int serviceId) throws RemoteException {
        // Uses the manager's effective-name lookup, whereas getSplitBinderName below uses its
        // plain getPluginName for the same service id.
        return PluginManager2.getInstance().getEffectivePluginName(serviceId);
    }

    @Override
    public List<String> getPluginNames(int[] serviceId) throws RemoteException {
        return PluginManager2.getInstance().getEffectivePluginNames(serviceId);
    }

    @Override
    public Bundle process(Bundle input) throws RemoteException {
        return null;
    }

    @Override
    public IBinder getSplitBinder(int serviceId) throws RemoteException {
        HiAILog.d(TAG, "getBinder id: " + serviceId);
        // Passes the CoreService host binder together with the service id to the manager, which
        // returns the binder for that service.
        return PluginManager2.getInstance().getBinder(serviceId, getHostBinder());
    }

    @Override
    public String getSplitBinderName(int serviceId) throws RemoteException {
        return PluginManager2.getInstance().getPluginName(serviceId);
    }

    @Override
    public List<String> getSplitBinderNames(int[] serviceId) throws RemoteException {
        return PluginManager2.getInstance().getPluginNames(serviceId);
    }

    @Override
    public boolean isOpen(int serviceId) throws RemoteException {
        return PluginManager2.getInstance().isPluginAvailable(serviceId);
    }

    @Override
    public int[] registerUpdatePlugin(List<PluginRequest> pluginRequests, String loadPluginCallback)
            throws RemoteException {
        HiAILog.d(TAG, "pluginServiceBinder registerUpdatePlugin start");
        // Callers that are neither this process nor permitted get null instead of an id array and
        // nothing is registered; the V2 and unregister variants follow the same rule.
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "registerUpdatePlugin permission deny");
            return null;
        }
        return PluginManager2.getInstance().registerUpdatePlugin(pluginRequests, loadPluginCallback);
    }

    @Override
    public int[] registerUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException {
        HiAILog.d(TAG, "pluginServiceBinder registerUpdatePluginV2 start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "registerUpdatePluginV2 permission deny");
            return null;
        }
        return PluginManager2.getInstance().registerUpdatePluginV2(pluginRequests, callback);
    }

    @Override
    public void setOucDownloadStrategy(int strategy) throws RemoteException{
        HiAILog.d(TAG, "pluginServiceBinder setOucDownloadStrategy start");

        // A refused caller gets no error back; the strategy is left unchanged and only a log line
        // records the denial.
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "setOucDownloadStrategy permission deny");
            return;
        }

        PluginManager2.getInstance().setOucDownloadStrategy(strategy);
    }


    @Override
    public void startInstallPlugin(List<PluginRequest> pluginRequests, String packageName,
            ILoadPluginCallback loadPluginCallback) throws RemoteException {
        // Unlike the registration methods, the install, download and query calls perform no
        // permission check here.
        PluginManager2.getInstance().installPlugin(pluginRequests, packageName, loadPluginCallback);
    }

    @Override
    public int[] unregisterUpdatePluginV2(List<PluginRequestV2> pluginRequests, String callback) throws RemoteException {
        HiAILog.d(TAG, "pluginServiceBinder unregisterUpdatePluginV2 start");
        if (!PermissionUtil.isCallingFromSelfOrPermitted()) {
            HiAILog.e(TAG, "unregisterUpdatePluginV2 permission deny");
            return null;
        }
        return PluginManager2.getInstance().unregisterUpdatePlugin(pluginRequests, callback);
    }
}
