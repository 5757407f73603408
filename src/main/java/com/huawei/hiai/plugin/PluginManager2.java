/*
 * Manages the app's dynamic plugin splits: it tracks which splits are installed, reads their
 * version codes, creates a plugin class from a split's class loader to hand out its binder, and
 * starts downloads for plugins that are missing or too old. installPlugin and
 * downloadInstallPlugin check the callback and requests, register callbacks, drop duplicate names
 * and pass the rest to startDownload, which builds one resource request and calls downloadAndWait.
 * That method sorts plugins into ready ones and installed ones whose cloud version must be checked
 * first, starts a cloud query and blocks on a lock condition until a PluginQueryCallback answer or
 * a timeout; whichever comes first starts the download. Results come back through broadcastResult
 * and broadcastResults, which on success clear the plugin caches and reread the installed splits.
 * One lazily created instance holds this state, installedSplits is guarded by sLock, and several
 * early exits reset oucDownloadStrategy to 0.
 */
package com.huawei.hiai.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.core.aimodel.resourcedownload.CallerInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceDownloadRequest;
import com.huawei.hiai.core.aimodel.resourcedownload.ResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginDownloadImpl;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceInfo;
import com.huawei.hiai.core.aimodel.resourcedownload.plugindownload.PluginResourceRequest;
import com.huawei.hiai.engine.CapabilityChecker;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.plugincheck.PluginChecker;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;
import com.huawei.hiai.pdk.pluginservice.ILoadPluginCallback;
import com.huawei.hiai.pdk.pluginservice.PluginRequest;
import com.huawei.hiai.pdk.pluginservice.PluginRequestV2;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.plugin.info.PluginInfoManager;
import com.huawei.hiai.plugin.update.silent.CarActiveUpdateStrategy;
import com.huawei.hiai.plugin.update.silent.PluginRequestManager;
import com.huawei.hiai.plugin.update.silent.PluginResourceDownloader;
import com.huawei.hiai.plugin.update.silent.SilentUpdateUtil2;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PluginInfoStore;
import com.huawei.hiai.utils.RegionUtil;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.IPluginQueryCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * plugin manager
 *
 */
public class PluginManager2 {
    /**
     * Created on the first getInstance call, which is synchronized on the class, so only one
     * manager is ever built.
     */
    private static PluginManager2 instance;
    private static final String TAG = "PluginManager";
    /**
     * Static monitor taken by isPluginInstalled and updateInstalledSplits around their use of
     * installedSplits.
     */
    private static final Object sLock = new Object();
    /**
     * map: key is pluginId, value is the loaded plugin
     */
    private Map<Integer, IPlugin> loadedPlugins = new ConcurrentHashMap<>();
    /**
     * Every IPlugin built by getPluginInstance is put here by id, including those built only to
     * read a version; cleared together with loadedPlugins.
     */
    private Map<Integer, Object> pluginInstances = new ConcurrentHashMap<>();
    /**
     * Split names of the app package from the last successful updateInstalledSplits; null until
     * then, and replaced as a whole list, never edited in place.
     */
    private List<String> installedSplits;

    /**
     * Paired with condition: downloadAndWait waits on it for the cloud query, and
     * PluginQueryCallback.notifyWaiters signals it.
     */
    private final Lock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();

    /**
     * Stays 0 unless setOucDownloadStrategy stores 2 or 4; a nonzero value lets shouldDownload go
     * ahead on non-car products even when the AI engine center setting is off.
     */
    private int oucDownloadStrategy = 0;

    /**
     * Private so only getInstance builds the manager; the installed split list is read once here.
     */
    private PluginManager2() {
        init();
    }

    /**
     * Classifies one request: -1 when the split is not installed or its version can't be read, -3
     * when the id has no plugin name, -2 when installed but older than a positive requested
     * version, else 0. The local version is stored in PluginInstallManager before any check, so it
     * is recorded even for ids that end as -3.
     */
    private int getPluginStatus(PluginRequest request) {
        if (request == null) {
            HiAILog.e(TAG, "getPluginStatus, pluginRequest is null");
            return -1;
        }

        int pluginId = request.getAbilityId();
        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        int localVersion = queryPluginVersion(pluginId);
        PluginInstallManager.getInstance().setLocalVersion(pluginId, localVersion);
        int requestedVersion = request.getEngineVersion();
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.e(TAG, "getPluginStatus, pluginName is empty");
            return -3;
        }
        if (!isPluginInstalled(pluginName)) {
            return -1;
        }
        if (localVersion == -1) {
            return -1;
        }
        HiAILog.d(TAG, "getPluginStatus, localversion: " + localVersion + ", requestedVersion: " + requestedVersion);
        // Example: local 3 and requested 5 give -2; a requested version of 0 or below skips the
        // test, so any installed version gives 0.
        if (requestedVersion > 0 && localVersion < requestedVersion) {
            return -2;
        }
        return 0;
    }

    private void init() {
        updateInstalledSplits();
    }

    /**
     * A null callback refuses silently since nobody can be told; home vision products refuse and
     * report -2 through the callback.
     */
    private boolean canInstallPlugin(ILoadPluginCallback callback, PluginInstallManager installManager) {
        if (callback == null) {
            HiAILog.d(TAG, "installPlugin, cb is null");
            return false;
        }

        if (ProductTypeUtil.isHomeVision()) {
            HiAILog.d(TAG, "is home vision product");
            installManager.notifyInstallResult(callback, -2);
            return false;
        }

        return true;
    }

    /**
     * Checks only the cached list, so a split installed after the last updateInstalledSplits call
     * reads as missing until the cache is refreshed.
     */
    private boolean isPluginInstalled(String pluginName) {
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.e(TAG, "isPluginInstalled pluginName is empty");
            return false;
        }

        synchronized (sLock) {
            return installedSplits != null && installedSplits.contains(pluginName);
        }
    }

    /**
     * A null or empty list, or any null element, counts as invalid, so callers can read every
     * element afterwards without null checks.
     */
    private boolean hasInvalidRequestsV2(List<PluginRequestV2> pluginRequests) {
        if (pluginRequests == null || pluginRequests.isEmpty()) {
            return true;
        }
        for (PluginRequestV2 pluginRequest : pluginRequests) {
            if (pluginRequest == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same rule as hasInvalidRequestsV2, for first-version requests.
     */
    private boolean hasInvalidRequests(List<PluginRequest> paramList) {
        if (paramList == null || paramList.isEmpty()) {
            return true;
        }
        for (PluginRequest param : paramList) {
            if (param == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs once per request inside the startDownload stream. The first two refusals broadcast -10
     * for that id; the last test silently drops plugins whose name is already in the pending map,
     * so one plugin is not downloaded twice at once.
     */
    private boolean shouldDownload(boolean isAiEngineOpen, PluginInstallManager installManager, PluginRequest pluginRequest) {
        int pluginId = pluginRequest.getAbilityId();
        String type = ProductTypeUtil.getProductType();
        HiAILog.i(TAG, "toDownload, the type of product is " + type);
        // On any product other than car, a closed center setting stops the download unless a
        // nonzero strategy was set.
        if (!"car".equals(type) && !isAiEngineOpen && this.oucDownloadStrategy == 0) { // ai engine center is close
            installManager.broadcastResult(pluginId, -10);
            HiAILog.i(TAG, "toDownload, AiEngineCenter is close");
            return false;
        }

        // Car devices also refuse while the resource downloader says it cannot download now.
        if (SilentUpdateUtil2.isCarDevice() && !PluginResourceDownloader.getInstance().canDownloadNow()) {
            installManager.broadcastResult(pluginId, -10);
            return false;
        }

        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        // The pending map is keyed by plugin name; buildResourceInfo adds the entry.
        return !installManager.getPendingPlugins().keySet().contains(pluginName);
    }

    /**
     * Marks the plugin as pending for clientPackage before building its info, so later requests
     * for the same name are dropped by shouldDownload.
     */
    private PluginResourceInfo buildResourceInfo(PluginInstallManager installManager, String clientPackage, PluginRequest pluginRequest) {
        int pluginId = pluginRequest.getAbilityId();
        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        installManager.getPendingPlugins().put(pluginName, clientPackage);

        PluginResourceInfo resourceInfo = new PluginResourceInfo();
        resourceInfo.setOriginId(PluginInfoManager.getInstance().getOriginId(pluginId));
        resourceInfo.setPluginName(pluginName);
        resourceInfo.setPluginId(pluginId);
        resourceInfo.setRequestedVersion(pluginRequest.getEngineVersion());
        // isUpdate is true for every status except -1, so -3, -2 and 0 all count as updates.
        resourceInfo.setIsUpdate(getPluginStatus(pluginRequest) != -1);

        return resourceInfo;
    }

    /**
     * Creates the split context, builds the plugin object, calls init with the client binder and
     * context, then caches it in loadedPlugins; later getBinder calls for this id reuse it without
     * calling init again. Any failed step returns empty and caches nothing in loadedPlugins.
     */
    private Optional<IBinder> loadPluginBinder(int pluginId, String pluginName, IBinder clientBinder) {
        HiAILog.d(TAG, "loadPlugin, pluginId: " + pluginId + ", pluginName: " + pluginName);

        Context pluginContext = createPluginContext(pluginName).orElse(null);
        if (pluginContext == null) {
            HiAILog.e(TAG, "loadPlugin, pluginContext is null");
            return Optional.empty();
        }

        IPlugin pluginInstance = getPluginInstance(pluginId, pluginContext).orElse(null);
        if (pluginInstance == null) {
            HiAILog.d(TAG, "loadPlugin, pluginInstance is null");
            return Optional.empty();
        }

        pluginInstance.init(clientBinder, pluginContext);
        // Cached even when getPluginBinder then returns null, which getBinder will keep returning
        // for this id until the cache is cleared.
        loadedPlugins.put(pluginId, pluginInstance);

        return Optional.ofNullable(pluginInstance.getPluginBinder());
    }

    /**
     * An empty list does nothing. Otherwise the shared request's resource list is replaced by
     * pluginList, so only the chosen plugins go out: to the car strategy on car devices, to the
     * plain downloader elsewhere.
     */
    private void downloadResources(List<PluginResourceInfo> pluginList, PluginResourceRequest pluginResourceRequest,
                                           PluginDownloadImpl pluginDownloadImpl) {
        if (pluginList.size() > 0) {
            pluginResourceRequest.setPluginResourceInfoList(pluginList);
            if (SilentUpdateUtil2.isCarDevice()) {
                CarActiveUpdateStrategy.getInstance().download(pluginResourceRequest);
            } else {
                pluginDownloadImpl.resourceDownload(pluginResourceRequest);
            }
        }
    }

    /**
     * Reads the center setting once, keeps requests that pass shouldDownload and turns each into a
     * resource info in stream order, then builds the request with caller package and app name.
     * downloadAndWait can block the caller for several seconds.
     */
    private void startDownload(List<PluginRequest> pluginRequests, String clientPackage) {
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        boolean isAiEngineOpen = AiEngineSettings.getInstance(AppContextHolder.getAppContext()).isAiEngineCenterOpen();
        List<PluginResourceInfo> resourceInfoList = pluginRequests.stream()
                .filter(pluginRequest -> shouldDownload(isAiEngineOpen, installManager, pluginRequest))
                .map(pluginRequest -> buildResourceInfo(installManager, clientPackage, pluginRequest))
                .collect(Collectors.toList());

        // When nothing is left to fetch, the strategy is reset so a later request starts from 0.
        if (resourceInfoList == null || resourceInfoList.isEmpty()) {
            HiAILog.d(TAG, "These plugins are being downloaded or do not need to be downloaded.");
            PluginManager2.getInstance().resetOucDownloadStrategy();
            return;
        }

        PluginResourceRequest pluginRequest = new PluginResourceRequest();
        CallerInfo callerInfo = new CallerInfo();
        callerInfo.setClientPackageName(clientPackage);
        String clientAppName = AppUtil.getClientAppName(AppContextHolder.getAppContext(), clientPackage);
        callerInfo.setClientAppName(clientAppName);
        pluginRequest.setCallerInfo(callerInfo);
        pluginRequest.setPluginResourceInfoList(resourceInfoList);

        PluginDownloadImpl pluginDownloadImpl = new PluginDownloadImpl();
        downloadAndWait(pluginRequests, pluginRequest, pluginDownloadImpl);
    }

    /**
     * Keeps the first request per plugin name and drops repeats and ids without a name; ids A, B,
     * A with distinct names give A, B. The shared set is only correct because the stream is
     * sequential.
     */
    private List<PluginRequest> filterDuplicateRequests(List<PluginRequest> pluginRequests, ILoadPluginCallback mCallback) {
        Set<String> pluginNameSet = new HashSet<>(10);
        return pluginRequests.stream()
                .filter(pluginRequest -> {
                    int pluginId = pluginRequest.getAbilityId();
                    String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
                    if (TextUtils.isEmpty(pluginName)) {
                        return false;
                    }
                    if (!pluginNameSet.contains(pluginName)) {
                        HiAILog.d(TAG, "downloading queue not contain plugin " + pluginName);
                        pluginNameSet.add(pluginName);
                        return true;
                    } else {
                        HiAILog.d(TAG, "repeat plugin name " + pluginName);
                        return false;
                    }
                }).collect(Collectors.toList());
    }

    /**
     * Registers resource ids with the downloader, with a multi-plugin call when the request holds
     * more than one plugin. If registration fails, every plugin in the request gets -11 and
     * nothing is queried.
     */
    private void downloadAndWait(List<PluginRequest> filterRequest, PluginResourceRequest pluginResourceRequest, PluginDownloadImpl pluginDownloadImpl) {
        boolean flag;
        if (pluginResourceRequest.getPluginResourceInfoList().size() > 1) {
            HiAILog.i(TAG, "download multi plugins.");
            flag = pluginDownloadImpl.setMultiResourceId(pluginResourceRequest);
        } else {
            HiAILog.i(TAG, "download single plugin.");
            flag = pluginDownloadImpl.setResourceId(pluginResourceRequest);
        }

        if (!flag) {
            PluginManager2.getInstance().resetOucDownloadStrategy();
            PluginManager2.getInstance().broadcastRequestFail(pluginResourceRequest, -11);
            return;
        }

        List<PluginResourceInfo> pluginList = pluginResourceRequest.getPluginResourceInfoList();
        List<PluginResourceInfo> readyInfos = new ArrayList<>();
        List<PluginResourceInfo> pendingInfos = new ArrayList<>();
        // Status -1 and -3 go straight to readyInfos, since there is no installed version to
        // compare with the cloud.
        for (PluginResourceInfo info : pluginList) {
            int status = getPluginStatusById(info.getPluginId(), info.getRequestedVersion());
            // installed plugins (current or too old) are checked against the cloud version first
            if (status == 0 || status == -2) {
                pendingInfos.add(info);
            } else {
                readyInfos.add(info);
            }
        }

        // The query covers every plugin in the request, ready ones included; handleCloudPluginInfo
        // acts only on pending ones.
        List<String> resourceIds = pluginList.stream().map(ResourceInfo::getResourceId).collect(Collectors.toList());
        // Built as an inner instance of this manager so it can use lock, condition and
        // downloadResources.
        PluginQueryCallback pluginQueryCallback = PluginManager2.this.new PluginQueryCallback(
                pluginResourceRequest, readyInfos, pendingInfos, pluginDownloadImpl);

        boolean isTimeout = true;
        lock.lock();
        try {
            // Asked while the lock is held, so the answer's signal can't come before the wait.
            PluginInstaller.getInstance().queryPluginBasicInfo(resourceIds, pluginQueryCallback);
            // Blocks for at most 2000 ms per plugin in the request; for 3 plugins that is 6000 ms.
            // Only a signal from PluginQueryCallback ends the wait early. On timeout only the
            // plugins that were not installed are downloaded, and installed ones waiting on the
            // cloud version are left out; an answer that comes later then downloads nothing.
            isTimeout = !condition.await(pluginList.size() * 2000L, TimeUnit.MILLISECONDS);
            HiAILog.d(TAG, "isTimeout: " + isTimeout);
            // If the wait timed out but the callback already claimed the work, compareAndSet fails
            // and nothing is downloaded twice.
            if (isTimeout && pluginQueryCallback.isHandled.compareAndSet(false, true)) {
                HiAILog.e(TAG, "plugin ouc queryPluginBasicInfoByName timeout");
                downloadResources(readyInfos, pluginResourceRequest, pluginDownloadImpl);
            }
        } catch (InterruptedException e) {
            // After an interrupt nothing downloads here; isHandled is still false, so a later
            // callback answer can still start the download.
            HiAILog.e(TAG, "Single plugin silent update, InterruptedException:" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Binder callback for the cloud version query. It shares readyInfos and pendingInfos with the
     * thread waiting in downloadAndWait and signals that thread when done. Whichever of the answer
     * and the wait's timeout comes first downloads; isHandled keeps the other from doing it again.
     */
    private class PluginQueryCallback extends IPluginQueryCallback.Stub {
        /**
         * Claimed once by whichever of onResult, a failing onStatus, or the timeout branch in
         * downloadAndWait gets there first.
         */
        private final AtomicBoolean isHandled = new AtomicBoolean(false);
        /**
         * Both lists are shared with downloadAndWait: readyInfos grows as cloud answers approve
         * updates, and pendingInfos shrinks as answers arrive.
         */
        private List<PluginResourceInfo> readyInfos;
        private List<PluginResourceInfo> pendingInfos;
        private PluginResourceRequest request;
        private PluginDownloadImpl pluginDownloadImpl;
        public PluginQueryCallback(PluginResourceRequest request, List<PluginResourceInfo> readyInfos,
                                   List<PluginResourceInfo> pendingInfos, PluginDownloadImpl pluginDownloadImpl) {
            this.request = request;
            this.readyInfos = readyInfos;
            this.pendingInfos = pendingInfos;
            this.pluginDownloadImpl = pluginDownloadImpl;
        }

        /**
         * Finds the pending info whose resource id equals the cloud entry's name, stores both
         * versions in the install manager, moves the info to readyInfos when shouldUpdatePlugin
         * allows, and drops it from pendingInfos either way. The removal waits until after the
         * loop, since removing inside the for-each would throw ConcurrentModificationException.
         */
        private void handleCloudPluginInfo(String resourceId, CloudPluginInfo cloudPluginInfo,
                                           PluginInstallManager installManager) {
            boolean isRemove = false;
            int removeIndex = 0;
            for (PluginResourceInfo resourceInfo : pendingInfos) {
                if (resourceInfo.getResourceId().equals(resourceId)) {
                    int pluginId = resourceInfo.getPluginId();
                    int cloudVersion = cloudPluginInfo.getVersionCode();
                    int localVersion = queryPluginVersion(pluginId);
                    int requestedVersion = resourceInfo.getRequestedVersion();
                    HiAILog.d(TAG, "queryPluginBasicInfoByName pluginId:" + resourceInfo.getPluginId() + " localVersion: " + localVersion + " cloudVersion: " + cloudVersion);
                    installManager.setLocalVersion(pluginId, localVersion);
                    installManager.setCloudVersion(pluginId, cloudVersion);
                    if (shouldUpdatePlugin(pluginId, cloudVersion, localVersion, requestedVersion, installManager)) {
                        readyInfos.add(resourceInfo);
                    }
                    isRemove = true;
                    removeIndex = pendingInfos.indexOf(resourceInfo);
                }
            }

            if (isRemove) {
                pendingInfos.remove(removeIndex);
            }
        }

        /**
         * Refuses and broadcasts -15 in two cases. When the requested version is above local, only
         * a cloud version newer than local allows it: requested 5, local 3, cloud 4 updates.
         * Otherwise only requested -1 with a newer cloud allows it: requested -1, local 3, cloud 4
         * updates, while requested 2, local 3, cloud 9 is refused.
         */
        private boolean shouldUpdatePlugin(int pluginId, int cloudVersion, int localVersion, int requestedVersion,
                                           PluginInstallManager installManager) {
            boolean isUpdate = true;
            if (requestedVersion > localVersion) {
                if (localVersion >= cloudVersion) {
                    installManager.broadcastResult(pluginId, -15);
                    isUpdate = false;
                }
            } else if (requestedVersion != -1 || localVersion >= cloudVersion) {
                installManager.broadcastResult(pluginId, -15);
                isUpdate = false;
            }
            return isUpdate;
        }

        /**
         * Condition.signalAll needs the lock held. downloadAndWait holds it from the query until
         * await releases it, so a signal cannot land before the wait begins.
         */
        private void notifyWaiters() {
            lock.lock();
            try {
                condition.signalAll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onResult(int retCode, List<CloudPluginInfo> result) throws RemoteException {
            // If the timeout already claimed the work, the answer is dropped; the waiter has
            // already stopped, so no signal is needed.
            if (!isHandled.compareAndSet(false, true)) {
                HiAILog.d(TAG, "queryPluginBasicInfoByName answered after the timeout");
                return;
            }
            PluginInstallManager installManager = PluginInstallManager.getInstance();
            // An empty answer fails every pending plugin with -15 and downloads only the ready
            // ones.
            if (result == null || result.isEmpty()) {
                HiAILog.d(TAG, "queryPluginBasicInfoByName empty");
                for (PluginResourceInfo resourceInfo : pendingInfos) {
                    installManager.broadcastResult(resourceInfo.getPluginId(), -15);
                }
                PluginManager2.this.downloadResources(readyInfos, request, pluginDownloadImpl);
                notifyWaiters();
                return;
            }

            HiAILog.d(TAG, "Get plugin basic info from cloud.");
            for (CloudPluginInfo cloudPluginInfo : result) {
                // The cloud entry's plugin name is what gets matched against the resource ids.
                String resourceId = cloudPluginInfo.getPluginName();
                handleCloudPluginInfo(resourceId, cloudPluginInfo, installManager);
            }

            // Pending plugins the cloud did not mention get -15 and are not downloaded.
            if (pendingInfos.size() > 0) {
                HiAILog.d(TAG, "remove unQuery Plugin size: " + pendingInfos.size());
                for (PluginResourceInfo resourceInfo : pendingInfos) {
                    installManager.broadcastResult(resourceInfo.getPluginId(), -15);
                }
            }
            PluginManager2.this.downloadResources(readyInfos, request, pluginDownloadImpl);
            notifyWaiters();
        }

        @Override
        public void onStatus(int retCode, int status, String msg) throws RemoteException {
            if (status == 0) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query success");
            } else if (status < 0 && isHandled.compareAndSet(false, true)) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query failed");
                PluginInstallManager installManager = PluginInstallManager.getInstance();
                for (PluginResourceInfo resourceInfo : pendingInfos) {
                    installManager.broadcastResult(resourceInfo.getPluginId(), -15);
                }
                PluginManager2.this.downloadResources(readyInfos, request, pluginDownloadImpl);
            } else {
                HiAILog.d(TAG, "queryPluginBasicInfoByName, status:" + status);
            }
            notifyWaiters();
            HiAILog.d(TAG, "tryLockSelf");
        }
    }

    /**
     * Callers treat -1 as meaning the id has no alternative.
     */
    private int getAlternativePluginId(int pluginId) {
        return PluginInfoManager.getInstance().getEqualId(pluginId);
    }

    /**
     * instance of PluginManager
     *
     * @return instance of PluginManager
     */
    public static synchronized PluginManager2 getInstance() {
        // The constructor reads the split list, so the first call does package manager work.
        if (instance == null) {
            instance = new PluginManager2();
        }
        return instance;
    }

    /**
     * Empty when the app context is missing or the package manager doesn't know the split name.
     */
    private Optional<Context> createPluginContext(String pluginName) {
        if (AppContextHolder.getAppContext() == null) {
            HiAILog.e(TAG, "loadPlugin, context is null");
            return Optional.empty();
        }
        Context context = null;
        try {
            context = AppContextHolder.getAppContext().createContextForSplit(pluginName);
        } catch (PackageManager.NameNotFoundException e) {
            // can not find the package name of the given split
            // 1.wrong split name 2. runtime environment error
            HiAILog.e(TAG, "loadPlugin, NameNotFoundException: " + e.getMessage());
            return Optional.empty();
        }
        return Optional.ofNullable(context);
    }

    /**
     * Synchronized on this, like getBinder and clearLoadedPlugins, so building and caching don't
     * interleave. Each call builds a fresh object and replaces any cached one for the id.
     */
    private synchronized Optional<IPlugin> getPluginInstance(int pluginId, Context pluginContext) {
        Object pluginInstanceObject = getPluginInstanceObject(pluginId, pluginContext).orElse(null);
        // instanceof is false for null too, so a failed build lands here as well.
        if (!(pluginInstanceObject instanceof IPlugin)) {
            HiAILog.e(TAG, "getPluginInstance, invalid IPlugin");
            return Optional.empty();
        }
        // Cache Plugin instance
        pluginInstances.put(pluginId, pluginInstanceObject);
        return Optional.of((IPlugin) pluginInstanceObject);
    }

    /**
     * Creates a new instance of the plugin class named by the plugin's binder name
     * @param pluginId plugin id
     * @param pluginContext plugin context
     * @return return optional object
     */
    private Optional<Object> getPluginInstanceObject(int pluginId, Context pluginContext) {
        HiAILog.d(TAG, "getPluginInstanceObject, pluginId " + pluginId);
        if (pluginContext == null) {
            HiAILog.e(TAG, "getPluginInstanceObject, pluginContext is null");
            return Optional.empty();
        }

        Class<?> pluginClass = null;
        try {
            ClassLoader pluginClassLoader = pluginContext.getClassLoader();
            if (pluginClassLoader == null) {
                HiAILog.e(TAG, "getPluginInstanceObject, pluginClassLoader is null");
                return Optional.empty();
            }

            String binderName = PluginInfoManager.getInstance().getBinderName(pluginId);
            if (TextUtils.isEmpty(binderName)) {
                HiAILog.e(TAG, "getPluginInstanceObject, binderName is empty");
                return Optional.empty();
            }

            // A missing class surfaces as ClassNotFoundException below, not as a null return.
            pluginClass = pluginClassLoader.loadClass(binderName);
            if (pluginClass == null) {
                HiAILog.e(TAG, "pluginClass is null");
                return Optional.empty();
            }
            // Needs a no-argument constructor; each caught exception below leads to the empty
            // result at the end.
            return Optional.ofNullable(pluginClass.getDeclaredConstructor().newInstance());
        } catch (IllegalAccessException e) { // cannot access the constructor
            HiAILog.e(TAG, "getPluginInstanceObject IllegalAccessException ");
        } catch (NoSuchMethodException e) { // cannot find the constructor with 0 parameter
            HiAILog.e(TAG, "getPluginInstanceObject NoSuchMethodException ");
        } catch (InvocationTargetException e) { // the constructor throws an exception
            HiAILog.e(TAG, "getPluginInstanceObject InvocationTargetException ");
        } catch (ClassNotFoundException e) { // runtime environment error
            HiAILog.e(TAG, "getPluginInstanceObject ClassNotFoundException ");
        } catch (InstantiationException e) { // not support new xxx()
            HiAILog.e(TAG, "getPluginInstanceObject InstantiationException ");
        }
        return Optional.empty();
    }

    /**
     * Same codes as getPluginStatus but takes id and version directly. A missing version returns
     * -1 before the name check here, so an unnamed id without a version gives -1, not -3, and
     * lands in readyInfos.
     */
    private int getPluginStatusById(int pluginId, int requestedVersion) {
        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        int localVersion = queryPluginVersion(pluginId);
        installManager.setLocalVersion(pluginId, localVersion);
        if (localVersion == -1) {
            return -1;
        }
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.e(TAG, "getPluginStatus, pluginName is empty");
            return -3;
        }
        if (!isPluginInstalled(pluginName)) {
            return -1;
        }
        HiAILog.d(TAG, "getPluginStatus, localversion: " + localVersion + ", requestedVersion: " + requestedVersion);
        if (requestedVersion > 0 && localVersion < requestedVersion) {
            return -2;
        }
        return 0;
    }

    /**
     * install plugin locally or download plugin from cloud
     *
     * @param pluginRequests plugin request info
     * @param clientPackage app package name to AIEngine
     * @param mCallback plugin callback
     */
    public void installPlugin(List<PluginRequest> pluginRequests, String clientPackage, ILoadPluginCallback mCallback) {
        // When RegionUtil.isAvailable is true it reports -2 and downloads nothing; otherwise
        // downloadInstallPlugin runs and checks the callback again.
        HiAILog.d(TAG, "installPlugin called");
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        if (!canInstallPlugin(mCallback, installManager)) {
            return;
        }
        if (RegionUtil.isAvailable()) {
            installManager.notifyInstallResult(mCallback, -2);
        } else {
            downloadInstallPlugin(pluginRequests, clientPackage, mCallback);
        }
    }

    /**
     * check whether the requested plugin is open or not
     */
    public boolean isPluginAvailable(int pluginId) {
        return PluginInfoManager.getInstance().isOpen(pluginId);
    }

    /**
     * True when already cached, or when the binder class can be loaded from the installed split.
     * The class is loaded but not built or cached, so true does not promise that getBinder will
     * succeed.
     */
    public boolean isPluginBinderLoaded(int pluginId) {
        HiAILog.i(TAG, "isPluginBinderLoaded start");
        if (loadedPlugins.containsKey(pluginId)) {
            HiAILog.i(TAG, "mLoadedPlugins contains " + pluginId);
            return true;
        }

        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        if (!isPluginInstalled(pluginName)) {
            HiAILog.e(TAG, "getBinder " + pluginId + "failed Plugin not Installed");
            return false;
        }

        Context pluginContext = createPluginContext(pluginName).orElse(null);
        if (pluginContext == null) {
            HiAILog.e(TAG, "loadPlugin, pluginContext null");
            return false;
        }

        Class<?> pluginClass = null;
        try {
            ClassLoader pluginClassLoader = pluginContext.getClassLoader();
            if (pluginClassLoader == null) {
                HiAILog.e(TAG, "getPluginInstanceObject, pluginClassLoader null");
                return false;
            }

            String binderName = PluginInfoManager.getInstance().getBinderName(pluginId);
            if (TextUtils.isEmpty(binderName)) {
                HiAILog.e(TAG, "getPluginInstanceObject, binderName empty");
                return false;
            }

            pluginClass = pluginClassLoader.loadClass(binderName);
            if (pluginClass == null) {
                HiAILog.e(TAG, "pluginClass is null");
                return false;
            } else {
                HiAILog.i(TAG, "getPluginInstanceObject, success binderName " + binderName);
                return true;
            }
        } catch (ClassNotFoundException e) { // runtime environment error
            HiAILog.e(TAG, "getPluginInstanceObject ClassNotFoundException ");
        }
        return false;
    }

    /**
     * query plugin version
     */
    public int queryPluginVersion(int pluginId) {
        // Where CapabilityChecker says the system version is too old, the version is read by
        // building the plugin itself; otherwise it comes from the split version codes. -1 means
        // unknown.
        if(!CapabilityChecker.isEmuiVersionSupported()) {
            HiAILog.d(TAG, "queryPluginVersion failed due to EMUI <= 10.x, try old queryPluginVersion method.");
            return queryPluginVersionOld(pluginId);
        }
        return queryPluginVersionBySplit(PluginInfoManager.getInstance().getPluginName(pluginId));
    }

    /**
     * Reads the split version codes and split flags of the app package, then returns the version
     * of the split whose name matches, but only for splits that pass all three flag tests; others
     * are logged and skipped even when the name matches. Empty name, no splits, missing package or
     * no match give -1.
     */
    public int queryPluginVersionBySplit(String pluginName) {
        PackageManager packageManager = AppContextHolder.getAppContext().getPackageManager();
        if (packageManager == null) {
            HiAILog.e(TAG, "queryPluginVersion, packageManager is null");
            return -1;
        }
        try {
            String aiEnginePackageName = "com.huawei.hiai";
            ApplicationInfo appInfo = packageManager.getApplicationInfo(aiEnginePackageName, 8192);

            int[] versions = ApplicationInfoEx.getSplitVersionCodes(appInfo);
            int[] splitFlags = ApplicationInfoEx.getHwSplitFlags(appInfo);

            if (TextUtils.isEmpty(pluginName)) {
                HiAILog.e(TAG, "queryPluginVersion, pluginName is empty");
                return -1;
            }
            if (appInfo.splitNames == null) {
                return -1;
            }
            // versions and splitFlags are read with the same index as splitNames, so both arrays
            // must line up with it.
            for (int i = 0; i < appInfo.splitNames.length; i++) {
                if ((splitFlags[i]&0x20000000) != 0) {
                    HiAILog.w(TAG, "queryPluginVersion, configuration:" + appInfo.splitNames[i]);
                } else if ((splitFlags[i]&0x40000000) == 0) {
                    HiAILog.w(TAG, "queryPluginVersion, unknown split:" + appInfo.splitNames[i]);
                } else if ((splitFlags[i]&0x80000000) == 0) {
                    HiAILog.w(TAG, "queryPluginVersion, dynamic-feature:" + appInfo.splitNames[i]);
                } else if (pluginName.equals(appInfo.splitNames[i])) {
                    return versions[i];
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "queryPluginVersion, app is not installed:" + "com.huawei.hiai");
        }
        return -1;
    }

    /**
     * Builds a split context and a plugin object just to ask its version. Through
     * getPluginInstance the object is left in pluginInstances, but it is not initialized and not
     * put in loadedPlugins.
     */
    public int queryPluginVersionOld(int pluginId) {
        HiAILog.d(TAG, "queryPluginVersionOld: " + pluginId);
        Context aiEngineContext = AppContextHolder.getAppContext();
        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        // check params
        if (TextUtils.isEmpty(pluginName)) {
            HiAILog.e(TAG, "queryPluginVersionOld, pluginName is empty");
            return -1;
        }
        // check context
        Context pluginContext = null;
        try {
            pluginContext = aiEngineContext.createContextForSplit(pluginName);
        } catch (PackageManager.NameNotFoundException e) {
            // can not find the package name of the given split
            // 1.wrong split name 2. runtime environment error
            HiAILog.e(TAG, "queryPluginVersionOld, NameNotFoundException: " + e.getMessage());
            return -1;
        }
        IPlugin plugin = getPluginInstance(pluginId, pluginContext).orElse(null);
        if (plugin == null) {
            HiAILog.e(TAG, "queryPluginVersionOld, plugin is null");
            return -1;
        }
        HiAILog.d(TAG, "queryPluginVersionOld: version = " + plugin.getVersion());
        return plugin.getVersion();
    }

    /**
     * register update plugin
     *
     * @param pluginRequests plugin request info
     * @param callingPackage app package name to AIEngine
     * @return result of processing
     */
    public int[] registerUpdatePlugin(List<PluginRequest> pluginRequests, String callingPackage) {
        // Each ability id's decimal string is used as a split name. It is registered in
        // PluginInfoStore only when that split has no readable version and SilentConfigAnalyzer
        // doesn't whitelist it; other slots stay 0. A bad list returns the single value {201}, not
        // one per request.
        HiAILog.d(TAG, "registerUpdatePlugin, calling package is: " + callingPackage);
        // check params
        if (hasInvalidRequests(pluginRequests) || pluginRequests == null || pluginRequests.isEmpty()) {
            HiAILog.d(TAG, "registerUpdatePlugin, pluginRequests is empty");
            return new int[]{201};
        }

        int[] pushResult = new int[pluginRequests.size()];
        for (int i = 0; i < pluginRequests.size(); i++) {
            String abilityIdStr = String.valueOf(pluginRequests.get(i).getAbilityId());

            // The caller's binder identity is cleared around each step so the package manager and
            // store calls run as this process, then restored.
            long token = Binder.clearCallingIdentity();
            if (queryPluginVersionBySplit(abilityIdStr) == -1
                    && !SilentConfigAnalyzer.getInstance().isWhitePackage(abilityIdStr)) {
                pushResult[i] = PluginInfoStore.registerAbilityId(abilityIdStr);
            } else {
                HiAILog.d(TAG, "registerUpdatePlugin, abilityId exists and abilityId is :" + abilityIdStr);
            }
            Binder.restoreCallingIdentity(token);
        }
        return pushResult;
    }

    public int[] registerUpdatePluginV2(List<PluginRequestV2> pluginrequests, String pkg) {
        // Stores the requests in the request file with the add flag and reports 0 for each one; a
        // bad list or empty package returns {201}.
        HiAILog.d(TAG, "registerUpdatePluginV2, calling package is: " + pkg);
        // check params
        if (hasInvalidRequestsV2(pluginrequests) || pkg == null || pkg.isEmpty()) {
            HiAILog.d(TAG, "registerUpdatePluginV2, pluginRequests is empty");
            return new int[]{201};
        }
        PluginRequestManager.getInstance().updatePluginRequestFile(pluginrequests, pkg, true);
        int[] pushResult = new int[pluginrequests.size()];
        for (int i = 0; i < pluginrequests.size(); i++) {
            HiAILog.d(TAG, pluginrequests.get(i).getAbilityId() + ", networkType = " + pluginrequests.get(i).getNetworkType());
            pushResult[i] = 0;
        }
        return pushResult;
    }

    public void setOucDownloadStrategy(int flag) {
        // Any value other than 2 or 4 stores 0: 3 gives 0, 4 gives 4.
        this.oucDownloadStrategy = 0;
        if (flag == 2 || flag == 4) {
            HiAILog.d(TAG, "setOucDownloadStrategy, flag is: " + flag);
            this.oucDownloadStrategy = flag;
        }
    }

    /**
     * Unregister update plugin
     *
     * @param pluginRequests plugin request info
     * @param callingPackage app package name to AIEngine
     *
     * @return result of processing
     */
    public int[] unregisterUpdatePlugin(List<PluginRequestV2> pluginRequests, String callingPackage) {
        // Same as registerUpdatePluginV2 but removes the requests from the request file.
        HiAILog.d(TAG, "unregisterUpdatePlugin, calling package is: " + callingPackage);
        // check params
        if (hasInvalidRequestsV2(pluginRequests) || callingPackage == null || callingPackage.isEmpty()) {
            HiAILog.d(TAG, "unregisterUpdatePluginV2, pluginRequests is empty");
            return new int[]{201};
        }

        PluginRequestManager.getInstance().updatePluginRequestFile(pluginRequests, callingPackage, false);
        int[] pushResult = new int[pluginRequests.size()];
        for (int i = 0; i < pluginRequests.size(); i++) {
            HiAILog.d(TAG, pluginRequests.get(i).getAbilityId() + ", networkType = " + pluginRequests.get(i).getNetworkType());
            pushResult[i] = 0;
        }
        return pushResult;
    }

    public void updateInstalledSplits() {
        // Each early return keeps the previous list. A package with no splits gives an empty list,
        // so lookups then report not installed instead of failing on null.
        HiAILog.i(TAG, "updateInstalledSplits called");
        Context aiEngineContext = AppContextHolder.getAppContext();
        // check context
        if (aiEngineContext == null) {
            HiAILog.e(TAG, "updateInstalledSplits, context is null");
            return;
        }

        // check PackageManager
        PackageManager packageManager = aiEngineContext.getPackageManager();
        if (packageManager == null) {
            HiAILog.e(TAG, "updateInstalledSplits, packageManager is null");
            return;
        }
        PackageInfo packageInfo;
        try {
            String aiEnginePackage = "com.huawei.hiai";
            packageInfo = packageManager.getPackageInfo(aiEnginePackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            HiAILog.e(TAG, "updateInstalledSplits, NameNotFoundException: " + e.getMessage());
            return;
        }
        if (packageInfo == null) {
            HiAILog.e(TAG, "updateInstalledSplits, packageInfo is null");
            return;
        }

        // check installed splits
        String[] splitNames = packageInfo.splitNames;
        if (splitNames == null) {
            HiAILog.e(TAG, "updateInstalledSplits, packageInfo.splitNames is null");
            splitNames = new String[0];
        }

        // update installed splits
        synchronized (sLock) {
            // Arrays.asList yields a fixed-size list backed by the array; the whole reference is
            // swapped under sLock.
            installedSplits = Arrays.asList(splitNames);
            HiAILog.d(TAG, "updateInstalledSplits:" + installedSplits);
        }
    }

    public void broadcastDialogShow(ResourceDownloadRequest resourceRequest) {
        // Broadcasts progress 1000 only for the first plugin in the request; other request types
        // or an empty list do nothing.
        HiAILog.i(TAG, "broadcastDialogShow ");
        if (!(resourceRequest instanceof PluginResourceRequest)) {
            HiAILog.w(TAG, "resourceDownloadRequest is null ");
            return;
        }
        PluginResourceRequest pluginResourceRequest  = (PluginResourceRequest)resourceRequest;
        List<PluginResourceInfo> pluginResourceInfos = pluginResourceRequest.getPluginResourceInfoList();
        if (pluginResourceInfos == null || pluginResourceInfos.size() == 0) {
            HiAILog.w(TAG, "pluginResourceInfos is null or pluginResourceInfos size is invalid ");
            return;
        }
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        pluginResourceRequest.getPluginResourceInfoList().stream().limit(1)
                .forEach(resourceInfo -> installManager.broadcastProgress(
                        resourceInfo.getPluginId(), 1000));
    }

    public void broadcastRequestFail(ResourceDownloadRequest resourceRequest, int failCode) {
        // Broadcasts failCode to every plugin in the request; other request types or an empty list
        // do nothing.
        HiAILog.d(TAG, "broadcastRequestFail");
        if (!(resourceRequest instanceof PluginResourceRequest)) {
            HiAILog.d(TAG, "resourceDownloadRequest is null");
            return;
        }
        PluginResourceRequest pluginResourceRequest  = (PluginResourceRequest)resourceRequest;
        List<PluginResourceInfo> pluginResourceInfos = pluginResourceRequest.getPluginResourceInfoList();
        if (pluginResourceInfos == null || pluginResourceInfos.size() == 0) {
            HiAILog.d(TAG, "resourceInfos is null");
            return;
        }
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        pluginResourceRequest.getPluginResourceInfoList().stream()
                .forEach(resourceInfo -> installManager.broadcastResult(
                        resourceInfo.getPluginId(), failCode));
    }

    public void broadcastResult(int pluginId, int resultCode) {
        // Code 0 drops every cached plugin and rereads the split list, so the next getBinder loads
        // the new split afresh; the code is forwarded for every result.
        HiAILog.d(TAG, "broadcastResult, pluginId " + pluginId);
        if (resultCode == 0) {
            PluginManager2.getInstance().clearLoadedPlugins();
            PluginManager2.getInstance().updateInstalledSplits();
        }
        PluginInstallManager.getInstance().broadcastResult(pluginId, resultCode);
    }

    public void broadcastResults(List<String> pluginIdStrings, int resultCode) {
        // Clears caches once before the loop on success; a string that isn't an integer is logged
        // and skipped while the remaining ids are still sent.
        HiAILog.d(TAG, "broadcastResult, pluginId " + pluginIdStrings);
        if (resultCode == 0) {
            PluginManager2.getInstance().clearLoadedPlugins();
            PluginManager2.getInstance().updateInstalledSplits();
        }
        pluginIdStrings.stream()
            .forEach(pluginIdString -> {
                HiAILog.d(TAG, "broadcastResult, pluginId: " + pluginIdString + ",resultCode: " + resultCode);
                try {
                    PluginInstallManager.getInstance().broadcastResult(Integer.parseInt(pluginIdString), resultCode);
                } catch (NumberFormatException exception) {
                    HiAILog.d(TAG, "Integer.parseInt error");
                }
            });
    }

    /**
     * Stops at the first request whose status isn't 0, then maps -3 to -2, 0 to 0 and anything
     * else to -6; an installed request followed by a too-old one gives -2, which maps to -6. A
     * null list, or a null element reached before any failure, returns 201.
     */
    public int checkPluginInstalled(List<PluginRequest> pluginRequests) {
        // check parameter
        if (pluginRequests == null || pluginRequests.isEmpty()) {
            HiAILog.e(TAG, "checkPluginInstalled, pluginRequests is empty");
            return 201;
        }
        int result = 0;
        for (PluginRequest request : pluginRequests) {
            // check null parameter
            if (request == null) {
                HiAILog.e(TAG, "checkPluginInstalled, request is null");
                return 201;
            }
            result = getPluginStatus(request);
            if (result != 0) {
                break;
            }
        }
        switch (result) {
            case -3:
                return -2;
            case 0:
                return 0;
            default:
                return -6;
        }
    }

    /**
     * Synchronized on this so clearing can't interleave with a getBinder load that is caching a
     * plugin.
     */
    public synchronized void clearLoadedPlugins() {
        loadedPlugins.clear();
        pluginInstances.clear();
    }

    public void resetOucDownloadStrategy() {
        this.oucDownloadStrategy = 0;
    }

    public void downloadInstallPlugin(List<PluginRequest> pluginRequests, String clientPackage, ILoadPluginCallback mCallback) {
        // Runs PluginChecker first. A null callback or home vision product ends the call and
        // resets the strategy; an empty list, 128 or more requests, or an empty client package
        // report 101 through the callback.
        HiAILog.d(TAG, "start install plugin, check");
        PluginChecker.checkPlugins(false);
        PluginInstallManager installManager = PluginInstallManager.getInstance();
        if (!canInstallPlugin(mCallback, installManager)) {
            PluginManager2.getInstance().resetOucDownloadStrategy();
            return;
        }

        if (pluginRequests == null || pluginRequests.isEmpty()) {
            HiAILog.e(TAG, "installPlugin, clientPackage is empty");
            installManager.notifyInstallResult(mCallback, 101);
            return;
        }
        // 127 requests are accepted, 128 are refused.
        if (pluginRequests.size() >= 128) {
            HiAILog.e(TAG, "downloadInstallPlugin, plugin requests is too large to download");
            installManager.notifyInstallResult(mCallback, 101);
            return;
        }
        if (TextUtils.isEmpty(clientPackage)) {
            HiAILog.e(TAG, "installPlugin, clientPackage is empty");
            installManager.notifyInstallResult(mCallback, 101);
            return;
        }

        // Callbacks are registered for every requested id, repeats included, before repeats are
        // filtered out.
        installManager.registerPluginCallback(
                pluginRequests.stream().map(PluginRequest::getAbilityId).collect(Collectors.toList()),
                mCallback, clientPackage);

        // filter repeated plugin name
        List<PluginRequest> filterRequest = this.filterDuplicateRequests(pluginRequests, mCallback);

        // go on download
        if (filterRequest != null && filterRequest.size() > 0) {
            startDownload(filterRequest, clientPackage);
        } else {
            // Reached when every id lacked a plugin name, since filterDuplicateRequests keeps the
            // first of each name.
            HiAILog.d(TAG, "request invalid");
            installManager.notifyInstallResult(mCallback, 101);
        }
    }
    /**
     * get plugin binder and load plugin
     *
     * @param pluginId plugin id
     * @param clientBinder client binder
     * @return plugin binder
     */
    public synchronized IBinder getBinder(int pluginId, IBinder clientBinder) {
        // Synchronized, so two callers for one id don't both load; a cached plugin is returned
        // without init, so a later caller's clientBinder is never passed to it.
        HiAILog.d(TAG, "getBinder: " + pluginId);
        if (loadedPlugins.containsKey(pluginId)) {
            HiAILog.d(TAG, "contained Binder " + pluginId);
            return loadedPlugins.get(pluginId).getPluginBinder();
        }

        String pluginName = PluginInfoManager.getInstance().getPluginName(pluginId);
        // plugin not installed
        if (!isPluginInstalled(pluginName)) {
            HiAILog.d(TAG, "getBinder " + pluginId + "failed");
            int equalId = getAlternativePluginId(pluginId);
            // Falls back to the alternative id when this one is not installed and that one is, so
            // two ids that name each other do not recurse without end.
            if (equalId != -1 && equalId != pluginId
                    && isPluginInstalled(PluginInfoManager.getInstance().getPluginName(equalId))) {
                return getBinder(equalId, clientBinder);
            }
            return null;
        }

        // Load Plugin
        return loadPluginBinder(pluginId, pluginName, clientBinder).orElse(null);
    }

    /**
     * Query the binder class name of the plugin
     * @return binder class name
     */
    public String getPluginName(int abilityId) {
        // If original pluginId not installed, try to read his alternative pluginId.
        String pluginName = PluginInfoManager.getInstance().getPluginName(abilityId);
        // Falls back to the alternative's binder name whenever the original split isn't installed,
        // without checking the alternative is installed; with no alternative, the original's
        // binder name is returned anyway.
        if (!isPluginInstalled(pluginName)) {
            int equalId = getAlternativePluginId(abilityId);
            if (equalId != -1) {
                return PluginInfoManager.getInstance().getBinderName(equalId);
            }
        }
        return PluginInfoManager.getInstance().getBinderName(abilityId);
    }

    public List<String> getPluginNames(int[] abilityIds) {
        // One entry per id in the same order, holding whatever getPluginName returns, null
        // included.
        List<String> binderNames = new ArrayList<>();
        for (int abilityId : abilityIds) {
            binderNames.add(getPluginName(abilityId));
        }
        return binderNames;
    }

    public List<String> getInstalledSplits() {
        // Returns the cached fixed-size list itself, or null before the first successful read.
        return installedSplits;
    }

    public int getOucDownloadStrategy() {
        return oucDownloadStrategy;
    }

    public String getEffectivePluginName(int abilityId) {
        // Same fallback as getPluginName but returns the split name rather than the binder class
        // name.
        String pluginName = PluginInfoManager.getInstance().getPluginName(abilityId);
        if (!isPluginInstalled(pluginName)) {
            int equalId = getAlternativePluginId(abilityId);
            if (equalId != -1) {
                return PluginInfoManager.getInstance().getPluginName(equalId);
            }
        }
        return pluginName;
    }

    public List<String> getEffectivePluginNames(int[] abilityIds) {
        // One entry per id in order, each resolved through getEffectivePluginName.
        List<String> pluginNames = new ArrayList<>();
        for (int abilityId : abilityIds) {
            pluginNames.add(getEffectivePluginName(abilityId));
        }
        return pluginNames;
    }
}
