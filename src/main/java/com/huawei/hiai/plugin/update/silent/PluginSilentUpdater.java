/*
 * Runs a two-stage silent plugin update: silentQueryPlugin registers cached response messages and
 * asks the installer for cloud details, QueryDetailCallback drops entries that need no update, and
 * handleDetailInfos stores the rest in a private JSON file and a static cache. silentUpdatePlugin
 * later reads that store, sorts plugins into batches and starts installs whose listeners chain the
 * next batch or finish the run. The calling thread blocks on a lock condition until
 * setProcessForeground signals it or the wait expires, while a main-looper handler enforces
 * timeouts. Per-plugin outcomes collect in static maps that saveCarPluginSilentUpdateInfo hands to
 * the report record.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.huawei.android.app.ActivityManagerEx;
import com.huawei.hiai.statistics.bigdata.event.NetworkReportData;
import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.hiaid.hiaid.hiaic.ResourceInfo2;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.ids.core.sdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.plugin.update.SilentUpdateJobManager;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.PreferencesUtil;
import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.IPluginQueryDetailCallback;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Deal with OUC plugin information and control silent update tasks.
 */
public class PluginSilentUpdater {
    private static final String TAG = "c0";

    /**
     * Message what codes dispatched by UpdateHandler; the detail and update timeouts are posted
     * with a delay and cancelled through removeMessage when the awaited callback arrives first.
     */
    private static final int PLUGIN_QUERY_TIME_OUT = 1;

    private static final int PLUGIN_DETAIL_TIME_OUT = 2;

    private static final int PLUGIN_UPDATE_TIME_OUT = 3;

    private static final int CLEAN_TOKEN = 4;

    /**
     * Delays in this class are milliseconds, matching Handler.sendEmptyMessageDelayed and the
     * TimeUnit.MILLISECONDS wait.
     */
    private static final int ONE_MIN = 60 * 1000;

    private static final int ONE_SECOND = 1000;

    private static final int KBYTE = 1024;

    /**
     * getExtraTime multiplies kilobytes by this, so each kilobyte of planned download adds 2 ms to
     * the DEFAULT_EXTRA_TIME base of 150000 ms.
     */
    private static final int BYTE_TO_KBYTE_FACTOR = 2;

    private static final int DEFAULT_EXTRA_TIME = 150000;

    /**
     * Upper bound in bytes: startSizeSplitUpdate caps the running total of the first batch with
     * it, filterDetailInfos rejects package sizes above it, and checkIncidentalFile rejects media
     * sizes above it.
     */
    private static final int MAX_PLUGIN_PACKAGE_SIZE2 = 167772160;

    /**
     * Name of the file under the app's private files directory that carries the PriorityConfig
     * list from the query stage to the update stage.
     */
    private static final String PLUGIN_FILE_NAME = "oucMessage.json";

    /**
     * Local version recorded when the ability id cannot be parsed as an int, for example
     * "99999999999", which matches the numeric pattern but overflows.
     */
    private static final int INVALID_PLUGIN_VERSION = -1;

    /**
     * Reason string stored in failReasons and updateResults for plugins rejected by the version or
     * network-flag checks.
     */
    private static final String INCIDENTAL_RES_INFO_DATA = "0";

    private static final String ERROR_CODE_QUERY_FAIL = "ouc_query_fail";

    private static final String ERROR_CODE_QUERY_TIMEOUT = "ouc_query_timeout";

    // install types: update by mobile, by wifi, or by any network
    private static final int INSTALL_TYPE_AUTO = 2;

    private static final int INSTALL_TYPE_WLAN = 4;

    private static final int INSTALL_TYPE_ANY = 6;

    // flags passed to the plugin installer
    private static final int INSTALL_FLAG_NORMAL = 3;

    /**
     * Used only by startSplitInstall for a WLAN first batch; startInstall always passes
     * INSTALL_FLAG_NORMAL.
     */
    private static final int INSTALL_FLAG_SEQUENTIAL = 5;

    /**
     * Status values from installer listener callbacks: 0 ends a batch successfully, 10 marks an
     * active download, any negative value is treated as failure, and other values are ignored.
     */
    private static final int STATUS_SUCCESS = 0;

    private static final int STATUS_DOWNLOADING = 10;

    /**
     * Id returned by the latest startPluginInstall call; cancelInstall acts only when it is not
     * -1, so it does nothing until an install has been started in this process.
     */
    private static volatile int taskId = -1;

    /**
     * Update states
     */
    private static final String OUC_UPDATE_SUCCESS = "1";

    private static final String OUC_UPDATE_NETWORK_TYPE_FAIL = "networktype_fail";

    /**
     * Error codes written, as strings, into errorCodes for each failed plugin; OUC_UPDATE_TIME_OUT
     * is also used by the handler's timeout cases.
     */
    private static final int OUC_UPDATE_INSTALL_FAIL = -14;

    private static final int OUC_UPDATE_CHECK_FAIL = -15;

    private static final int OUC_UPDATE_ERROR_STOP = -16;

    private static final int OUC_UPDATE_TIME_OUT = 102;

    private Context context;

    /**
     * Response messages from the latest queryResponseMessages; toPluginDetailInfo reads priority,
     * ability id, source and incidental info from it, and keepIncidentalUpdate rewrites entries in
     * place.
     */
    private List<ResourceInfo2> responseMessageList;

    /**
     * Response messages keyed by resource id; a later message with the same id replaces the
     * earlier one, and every resource-id lookup in this class resolves through it.
     */
    private static Map<String, ResourceInfo2> responseMessages = new HashMap<>();

    /**
     * These outcome maps are keyed by ability id (networkTypes also holds a "HIAI" entry), filled
     * during one update run, attached to updateInfo by saveCarPluginSilentUpdateInfo and emptied
     * by clearUpdateInfo. resultCodes holds local versions and updateTypes cloud versions, which
     * is how they are passed to the report.
     */
    private static Map<String, String> updateResults = new HashMap<>();

    private static Map<String, String> failReasons = new HashMap<>();

    private static Map<String, String> resultCodes = new HashMap<>();

    private static Map<String, String> updateTypes = new HashMap<>();

    private static Map<String, String> networkTypes = new HashMap<>();

    private static Map<String, String> pluginVersions = new HashMap<>();

    private static Map<String, String> installTimes = new HashMap<>();

    private static Map<String, String> errorCodes = new HashMap<>();

    /**
     * Held while iterating responseMessages in failAllQueries and filterDetailInfos.
     */
    private final Object resultLock = new Object();

    /**
     * Resource ids of the latest response messages, in list order and including repeats, sent to
     * queryPluginDetailInfo.
     */
    private List<String> pluginIds;

    /**
     * In-memory copy of the persisted PriorityConfig list; loadOucMessages returns it instead of
     * reading the file while it is non-empty, so writers either also save the file or assign what
     * was just loaded from it.
     */
    private static List<PriorityConfig> pluginDetailInfos = new ArrayList<>();

    /**
     * lock and lockCondition let silentUpdatePlugin's thread wait in waitForSilentUpdate until
     * signalUpdateWaiters, called from setProcessForeground, wakes it.
     */
    private final Lock lock = new ReentrantLock();

    private Condition lockCondition = lock.newCondition();

    /**
     * Report record for the current run, replaced by initCarUpdateInfo; recordDownloadSuccess,
     * saveCarPluginSilentUpdateInfo and cancelInstall dereference it, so they rely on a run having
     * been started.
     */
    private static PluginReportData updateInfo;

    /**
     * Lets finishUpdate run the any-network batch at most once per run; silentUpdatePlugin resets
     * it.
     */
    private boolean retried = false;

    /**
     * Resource ids whose network flag is neither WLAN nor AUTO; created empty by
     * silentUpdatePlugin before startUpdateByPackageInfo adds to it.
     */
    private List<String> anyPriorityIds;

    /**
     * Set when a listener reports STATUS_DOWNLOADING; together with secondTimeout it decides
     * whether the update timeout is extended.
     */
    private volatile boolean installing = false;

    /**
     * Marks that the update timeout has already been extended once.
     */
    private boolean secondTimeout = false;

    /**
     * Built on the main looper, so timeout handling runs on the main thread rather than on the
     * binder threads that deliver installer callbacks.
     */
    private static Handler handler;

    private static PluginSilentUpdater instance;

    /**
     * Exposed to other components through isStopped and setStopped.
     */
    private boolean stopped = false;

    /**
     * Assigns the static handler a main-looper instance; since getInstance creates at most one
     * object, this happens once.
     */
    private PluginSilentUpdater() {
        context = AppContextHolder.getAppContext();
        handler = new UpdateHandler(Looper.getMainLooper());
    }

    /**
     * Get the instance of PluginSilentUpdater
     *
     * @return instance of PluginSilentUpdater
     */
    public static synchronized PluginSilentUpdater getInstance() {
        if (instance == null) {
            instance = new PluginSilentUpdater();
        }

        return instance;
    }

    /**
     * Loads the saved response messages, merges pushed ones on non-car devices, registers each by
     * resource id and rebuilds pluginIds. It returns false when no messages are found or the app
     * context is missing, and in that case pluginIds keeps its previous value.
     */
    private synchronized boolean queryResponseMessages() {
        responseMessageList = SilentUpdateManager.getInstance().loadResponseMessages(AppContextHolder.getAppContext());
        if (!SilentUpdateUtil2.isCarDevice()) {
            responseMessageList = PushResponseCache.getInstance()
                    .mergeMarsResponseMessages(responseMessageList, false, "");
        }
        if (responseMessageList == null || responseMessageList.size() == 0) {
            HiAILog.e(TAG, "Get mars response messages failed.");
            return false;
        }
        Context ctx = AppContextHolder.getAppContext();
        if (ctx == null) {
            HiAILog.e(TAG, "context is null.");
            return false;
        }
        // A repeated resource id overwrites its responseMessages entry but is added to pluginIds
        // once per occurrence.
        pluginIds = new ArrayList<>();
        for (ResourceInfo2 resourceInfo : responseMessageList) {
            HiAILog.i(TAG, "responseMessage ID: " + resourceInfo.getResourceId() + " ");
            String resourceId = resourceInfo.getResourceId();
            responseMessages.put(resourceId, resourceInfo);
            pluginIds.add(resourceId);
        }

        if (responseMessages.isEmpty()) {
            HiAILog.i(TAG, "car responseMessage list is empty");
            return false;
        }

        return true;
    }

    /**
     * Current network type with the hot-spot adjustment below; startInstall refuses AUTO batches
     * when it is 1 and startSplitInstall refuses WLAN batches when it is not 1.
     */
    private int getNetworkType() {
        int networkType = NetworkUtil.getNetworkType(AppContextHolder.getAppContext());

        // a type 1 connection to a hot spot is reported as type 2
        if (networkType == 1
                && NetworkUtil.isHotSpotConnected(AppContextHolder.getAppContext())) {
            networkType = 2;
        }

        return networkType;
    }

    /**
     * Timeout budget in ms: kilobytes by integer division, times 2, plus 150000. For 5242880
     * bytes: 5242880 / 1024 = 5120, times 2 = 10240, plus 150000 = 160240 ms. The long quotient is
     * cast to int before the multiply.
     */
    private int getExtraTime(long allPluginSize) {
        int extraTime = (int) (allPluginSize / KBYTE) * BYTE_TO_KBYTE_FACTOR;
        HiAILog.i(TAG, "extra time is " + extraTime);

        return extraTime + DEFAULT_EXTRA_TIME;
    }

    /**
     * Matches by substring, so a level holding several priority words matches any of them, e.g.
     * "highIncidental" matches both "high" and "Incidental". Reads only the cache;
     * containsPriority refreshes it first.
     */
    private boolean containsPriorityInCache(String priority) {
        int flag = 0;
        for (PriorityConfig pluginDetailInfo : pluginDetailInfos) {
            if (pluginDetailInfo.getLevel().contains(priority)) {
                HiAILog.d(TAG, "mPluginDetailInfo contain priority: " + priority);
                flag = 1;
                break;
            }
        }

        if (flag == 1) {
            return true;
        } else {
            HiAILog.d(TAG, "mPluginDetailInfo unContain priority: " + priority);
            return false;
        }
    }

    /**
     * True only while a download has started and the timeout has not been extended yet, so the
     * handler grants at most one extra minute.
     */
    private boolean shouldRepostTimeout() {
        HiAILog.i(TAG, "isNeedRePostTimeoutRunnable isInstalling = " + installing + ":isSecondTimeout = "
                + secondTimeout);
        return installing && !secondTimeout;
    }

    /**
     * Maps cloud fields onto reused PriorityConfig setters: label is the plugin name (resource
     * id), count the version code, interval the package size, timeout the media size and
     * reservedFlag the package type. Level, condition (ability id), scene and rules come from the
     * response message with the same resource id, the last match winning. checkIncidentalFile may
     * then strip "Incidental" from the level.
     */
    private PriorityConfig toPluginDetailInfo(CloudPluginDetailInfo info) {
        PriorityConfig pluginDetailInfo = new PriorityConfig();
        pluginDetailInfo.setReservedFlag(info.getPackageType());
        pluginDetailInfo.setLabel(info.getPluginName());
        pluginDetailInfo.setCount(info.getVersionCode());
        pluginDetailInfo.setInterval(info.getPackageSize());
        pluginDetailInfo.setTimeout(info.getMediaSize());
        pluginDetailInfo.setReservedIndex(info.describeContents());

        for (ResourceInfo2 responseMessage : responseMessageList) {
            if (info.getPluginName().equals(responseMessage.getResourceId())) {
                pluginDetailInfo.setLevel(responseMessage.getPriority());
                pluginDetailInfo.setCondition(responseMessage.getAbilityId());
                pluginDetailInfo.setScene(responseMessage.getSource());
                pluginDetailInfo.setRules(responseMessage.getIncidentalResInfo());
            }
        }

        checkIncidentalFile(pluginDetailInfo);

        return pluginDetailInfo;
    }

    /**
     * Blocks the calling thread for at most extraTime ms or until signalUpdateWaiters runs; a
     * timeout or interrupt is only logged and the method returns in every case, so the caller
     * cannot tell which happened.
     */
    private void waitForSilentUpdate(long extraTime) {
        lock.lock();
        try {
            boolean isTimeout = !lockCondition.await(extraTime, TimeUnit.MILLISECONDS);
            HiAILog.d(TAG, "isTimeout: " + isTimeout);
            if (isTimeout) {
                HiAILog.e(TAG, "plugin ouc silentUpdatePlugin timeout");
            }
        } catch (InterruptedException e) {
            HiAILog.e(TAG, "Single plugin silent update, InterruptedException:" + e.getMessage());
        } finally {
            lock.unlock();
        }
    }

    /**
     * Records a failure under the ability id of the response message registered for sourceId:
     * source as version, error code as string, and the reason in both failReasons and
     * updateResults, overwriting any earlier outcome for that plugin.
     */
    private void recordInstallFailure(int errorCode, String sourceId, String errorReason) {
        HiAILog.i(TAG, "car install plugin fail errorCode: " + errorCode + ",sourceId: " + sourceId);
        ResourceInfo2 responseMessage = responseMessages.get(sourceId);
        String pluginId = responseMessage.getAbilityId();
        pluginVersions.put(pluginId, responseMessage.getSource());
        errorCodes.put(pluginId, String.valueOf(errorCode));
        failReasons.put(pluginId, errorReason);
        updateResults.put(pluginId, errorReason);
    }

    /**
     * Marks every registered response message as failed with the same code and reason; used by the
     * query timeout case.
     */
    private void failAllQueries(int errorCode, String errorReason) {
        // set network query failure
        synchronized (resultLock) {
            for (Map.Entry<String, ResourceInfo2> messageEntry : responseMessages.entrySet()) {
                ResourceInfo2 responseMessage = messageEntry.getValue();
                recordInstallFailure(errorCode, responseMessage.getResourceId(), errorReason);
            }
        }
    }

    /**
     * Closes a run: removes the installed ids from the stored list, reports, refreshes loaded
     * plugins and splits, then releases the standby hold and power subscription. deleteOucMessage
     * must run before saveCarPluginSilentUpdateInfo, which can clear installTimes.
     */
    private void onInstallSuccess() {
        HiAILog.i(TAG, "car install plugin successfully");
        List<String> pluginList = new ArrayList<>();
        // installTimes holds only plugins recorded by recordDownloadSuccess, keyed by ability id,
        // which is the condition field deleteOucMessage compares.
        Set<String> pluginIds = installTimes.keySet();
        for (String pluginId : pluginIds) {
            pluginList.add(pluginId);
        }
        deleteOucMessage(pluginList);
        saveCarPluginSilentUpdateInfo();
        PluginManager2.getInstance().clearLoadedPlugins();
        PluginManager2.getInstance().updateInstalledSplits();

        // cancel keeping standby and stop listening to the power state
        IviPowerStateQuery.getInstance().setKeepStandby(false, new VehicleSilentUpdateUtil.PowerStateCallback2() {
            @Override
            public void onStateChanged(int powerState) {
                if (powerState == 1) {
                    HiAILog.i(TAG, "cancelKeepingStandby success");
                } else {
                    HiAILog.i(TAG, "cancelKeepingStandby error");
                }
            }
        });
        VehicleSilentUpdateUtil.getInstance().unsubscribe();
    }

    /**
     * For each id still registered, records under its ability id the elapsed time since the run
     * start, the source and the success marker, then broadcasts the install. Example: start 1000
     * and now 4500 store "3500". Unknown ids are skipped.
     */
    private void recordDownloadSuccess(List<String> firstResourceIds) {
        for (String sourceId : firstResourceIds) {
            HiAILog.d(TAG, "downloda success sourceIds: " + sourceId);
            if (responseMessages.containsKey(sourceId)) {
                ResourceInfo2 responseMessage = responseMessages.get(sourceId);
                String pluginId = responseMessage.getAbilityId();
                long endTime = System.currentTimeMillis();
                long startTime = updateInfo.getStartTime();
                long totalTime = endTime - startTime;
                pluginVersions.put(pluginId, responseMessage.getSource());
                installTimes.put(pluginId, String.valueOf(totalTime));
                updateResults.put(pluginId, OUC_UPDATE_SUCCESS);

                SilentUpdateController.getInstance().sendInstallBroadcast(pluginId);
            }
        }
    }

    /**
     * For non-WLAN batches a failure ends the run: the timeout is cancelled, every stored plugin
     * is marked failed, the report is sent and foreground is released, which also wakes the
     * waiting thread. For a WLAN batch only the first ids fail and the last ids still go on as an
     * AUTO batch.
     */
    private void handleInstallFailure(List<String> firstResourceIds, List<String> lastResourceIds, int installType,
            String statusMsg) {
        if (installType != INSTALL_TYPE_WLAN) {
            removeMessage(PLUGIN_UPDATE_TIME_OUT);
            failAllPendingPlugins(OUC_UPDATE_INSTALL_FAIL, statusMsg);
            saveCarPluginSilentUpdateInfo();
            setProcessForeground(false);
            return;
        }
        // handle failed items
        for (String firstResourceId : firstResourceIds) {
            recordInstallFailure(OUC_UPDATE_INSTALL_FAIL, firstResourceId, statusMsg);
            HiAILog.i(TAG, "FLAG_INSTALL_TYPE_AUTO update fail resourceId: " + firstResourceId);
        }

        startInstall(lastResourceIds, INSTALL_TYPE_AUTO);
    }

    /**
     * Marks every stored PriorityConfig as failed by its label, which holds the resource id
     * recordInstallFailure expects.
     */
    private void failAllPendingPlugins(int errorCode, String statusMsg) {
        List<PriorityConfig> pluginDetailInfos = loadOucMessages();
        for (PriorityConfig priorityConfig : pluginDetailInfos) {
            recordInstallFailure(errorCode, priorityConfig.getLabel(), statusMsg);
        }
    }

    /**
     * Removes queued messages of one code; the membership check only selects which log line is
     * written.
     */
    private void removeMessage(int what) {
        HiAILog.i(TAG, "removeMessages what: " + what);
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
            HiAILog.i(TAG, "removeMessages sucdess");
        } else {
            HiAILog.e(TAG, "mHandler hasn't this message");
        }
    }

    /**
     * On non-car devices nothing is reported and the outcome maps are just cleared. On car devices
     * the maps are attached to updateInfo with an end time; if updateInfo reports itself invalid
     * the method returns before reporting or clearing, so the entries remain for a later call.
     */
    private void saveCarPluginSilentUpdateInfo() {
        if (!SilentUpdateUtil2.isCarDevice()) {
            HiAILog.d(TAG, "setCarPluginSilentUpdateInfo type is not car");
            clearUpdateInfo(updateInfo);
            return;
        }
        updateInfo.setEndTime(System.currentTimeMillis());
        updateInfo.setResultCode(updateResults);
        updateInfo.setErrorDetails(failReasons);
        updateInfo.setLocalVersions(resultCodes);
        updateInfo.setCloudVersions(updateTypes);
        updateInfo.setNetworkType(networkTypes);
        updateInfo.setPluginSources(pluginVersions);
        updateInfo.setOucPluginSuccessList(installTimes);
        updateInfo.setOucPluginFailList(errorCodes);

        if (updateInfo.isInvalid()) {
            HiAILog.e(TAG, "carPluginSilentUpdateInfo some param is empty");
            return;
        }

        ReportEventReporter.getInstance().reportPluginData(updateInfo);
        clearUpdateInfo(updateInfo);
    }

    /**
     * Records local and cloud versions, then returns whether IncidentalUpdateManager judges an
     * update needed. An id matching the positive-integer pattern, such as "12", is looked up as a
     * plugin number; "012" or a non-numeric id goes through the split lookup; a numeric id too
     * large for int stays at -1.
     */
    private boolean checkLocalPluginInstalled(String pluginId, int cloudVersion, ResourceInfo2 responseMessage) {
        int localVersion = INVALID_PLUGIN_VERSION;
        try {
            if (Pattern.matches("^[1-9]\\d*$", pluginId)) {
                localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(pluginId));
            } else {
                localVersion = PluginManager2.getInstance().queryPluginVersionBySplit(pluginId);
            }
        } catch (NumberFormatException e) {
            HiAILog.i(TAG, "NumberFormatException: " + e.getMessage());
        }

        resultCodes.put(pluginId, String.valueOf(localVersion));
        updateTypes.put(pluginId, String.valueOf(cloudVersion));

        if (!IncidentalUpdateManager.isUpdateNeeded(pluginId, responseMessage.getResourceId(), localVersion,
                cloudVersion)) {
            HiAILog.i(TAG,
                    "onResult, local plugin is not installed or is already up to date resultCode " + updateResults);
            return false;
        }

        return true;
    }

    /**
     * Signals waiters before changing the process priority, so the waiting thread is released even
     * if the foreground call throws; remote and security failures are only logged.
     */
    private void setProcessForeground(boolean isForeground) {
        signalUpdateWaiters();

        try {
            HiAILog.i(TAG, "setProcessForeground isForeground: " + isForeground);
            ActivityManagerEx.setProcessForeground(new Binder(), android.os.Process.myPid(), isForeground);
        } catch (RemoteException e) {
            HiAILog.i(TAG, "setProcessForeground error");
        } catch (SecurityException e) {
            HiAILog.i(TAG, "SecurityException error");
        }
    }

    /**
     * Starts a fresh report record with start time and priority "car", and stores the
     * hot-spot-adjusted network type under the key "HIAI".
     */
    private void initCarUpdateInfo() {
        this.updateInfo = new PluginReportData();
        this.updateInfo.setStartTime(System.currentTimeMillis());
        this.updateInfo.setPriority("car");

        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType == 1 && NetworkUtil.isHotSpotConnected(context)) {
            networkType = 2;
        }
        networkTypes.put("HIAI", String.valueOf(networkType));
    }

    /**
     * Used when per-plugin network routing does not apply. Plugins passing the version check join
     * the first batch while the running size total stays within MAX_PLUGIN_PACKAGE_SIZE2; once the
     * total exceeds it, that plugin and every later one go to the last batch, because the total
     * only grows. Failing plugins are recorded as check failures.
     */
    private void startSizeSplitUpdate(List<PriorityConfig> cloudPluginInfoList) {
        List<String> firstResourceIds = new ArrayList<>();
        List<String> lastResourceIds = new ArrayList<>();
        long allPluginSize = 0L;
        for (PriorityConfig cloudPluginInfo : cloudPluginInfoList) {
            String key = cloudPluginInfo.getLabel();
            // Details without a registered response message are skipped and get no outcome entry.
            if (!responseMessages.containsKey(key)) {
                continue;
            }
            // should consider version
            ResourceInfo2 responseMessage = responseMessages.get(key);
            String resourceId = cloudPluginInfo.getLabel();
            int cloudVersion = cloudPluginInfo.getCount();
            String pluginId = responseMessage.getAbilityId();
            if (checkLocalPluginInstalled(pluginId, cloudVersion, responseMessage)) {
                long pluginSize = cloudPluginInfo.getInterval();
                allPluginSize = allPluginSize + pluginSize;
                if (allPluginSize <= MAX_PLUGIN_PACKAGE_SIZE2) {
                    firstResourceIds.add(resourceId);
                } else {
                    lastResourceIds.add(resourceId);
                }
            } else {
                recordInstallFailure(OUC_UPDATE_CHECK_FAIL, cloudPluginInfo.getLabel(), INCIDENTAL_RES_INFO_DATA);
                HiAILog.i(TAG, "cloudPluginInfoList unContains: " + resourceId);
            }
        }

        setProcessForeground(true);
        // The handler timeout uses the size-based budget; the wait below lasts one minute longer
        // than this timeout.
        handler.sendEmptyMessageDelayed(PLUGIN_UPDATE_TIME_OUT, getExtraTime(allPluginSize));

        // With overflow ids the first batch runs as AUTO with the normal flag and, on success, the
        // rest follow as ANY; otherwise everything goes in one ANY batch, and an empty list
        // finishes the run at once.
        if (lastResourceIds.size() > 0) {
            startSplitInstall(firstResourceIds, lastResourceIds, INSTALL_TYPE_AUTO);
        } else {
            startInstall(firstResourceIds, INSTALL_TYPE_ANY);
        }

        // timewait
        waitForSilentUpdate(getExtraTime(allPluginSize) + ONE_MIN);
    }

    /**
     * Used when a network source exists and auto model update is off. Each plugin passing the
     * version check is routed by its network flag: WLAN to the first batch, AUTO to the last
     * batch, anything else to anyPriorityIds, which finishUpdate picks up later. An empty network
     * type counts as a check failure.
     */
    private void startUpdateByPackageInfo(List<PriorityConfig> cloudPluginInfoList) {
        List<String> firstResourceIds = new ArrayList<>();
        List<String> lastResourceIds = new ArrayList<>();
        long allPluginSize = 0L;
        for (PriorityConfig cloudPluginInfo : cloudPluginInfoList) {
            String key = cloudPluginInfo.getLabel();
            if (!responseMessages.containsKey(key)) {
                continue;
            }
            // check version
            ResourceInfo2 responseMessage = responseMessages.get(key);
            int cloudVersion = cloudPluginInfo.getCount();
            String pluginId = responseMessage.getAbilityId();
            if (!checkLocalPluginInstalled(pluginId, cloudVersion, responseMessage)) {
                recordInstallFailure(OUC_UPDATE_CHECK_FAIL, cloudPluginInfo.getLabel(), INCIDENTAL_RES_INFO_DATA);
                HiAILog.i(TAG, "cloudPluginInfoList unContains: " + key);
                continue;
            }
            Pair<Integer, String> packageInfo = PluginRequestManager.getInstance().getPluginNetworkFlag(pluginId);
            int flag = packageInfo.first;
            String networkType = packageInfo.second;

            if (networkType == null || networkType.isEmpty()) {
                HiAILog.i(TAG, "packageInfo is error: " + key);
                recordInstallFailure(OUC_UPDATE_CHECK_FAIL, cloudPluginInfo.getLabel(), INCIDENTAL_RES_INFO_DATA);
                continue;
            }
            // Stores the per-plugin network type for the report, next to the "HIAI" entry from
            // initCarUpdateInfo.
            networkTypes.put(pluginId, networkType);
            long pluginSize = cloudPluginInfo.getInterval();
            allPluginSize = allPluginSize + pluginSize;
            if (flag == INSTALL_TYPE_WLAN) {
                firstResourceIds.add(key);
                HiAILog.d(TAG, "responseMessageMaps neededupdate by wifi pluginID: " + pluginId);
            } else if (flag == INSTALL_TYPE_AUTO) {
                lastResourceIds.add(key);
                HiAILog.d(TAG, "responseMessageMaps neededupdate by mobile pluginID: " + pluginId);
            } else {
                anyPriorityIds.add(key);
                HiAILog.d(TAG, "responseMessageMaps neededupdate by any pluginID: " + pluginId);
            }
        }

        setProcessForeground(true);
        handler.sendEmptyMessageDelayed(PLUGIN_UPDATE_TIME_OUT, getExtraTime(allPluginSize));

        // With WLAN ids present they install first and the AUTO ids follow; otherwise only the
        // AUTO ids install, and finishUpdate then takes anyPriorityIds.
        if (firstResourceIds.size() > 0) {
            // should update after setProcessForeground
            startSplitInstall(firstResourceIds, lastResourceIds, INSTALL_TYPE_WLAN);
        } else {
            // should update after setProcessForeground
            startInstall(lastResourceIds, INSTALL_TYPE_AUTO);
        }

        // timewait
        waitForSilentUpdate(getExtraTime(allPluginSize) + ONE_MIN);
    }

    /**
     * Starts one batch with the normal flag. An empty list goes straight to finishUpdate. An AUTO
     * batch while the network type is 1 is not installed: each id is marked as a network-type
     * failure and finishUpdate continues the run. ANY batches skip the network check.
     */
    private void startInstall(List<String> pluginIdsTemp, int flag) {
        HiAILog.i(TAG, "startInstall only");
        if (pluginIdsTemp.size() > 0) {
            InstallStateListener listener = new InstallStateListener(pluginIdsTemp, flag);
            if (flag == INSTALL_TYPE_AUTO && getNetworkType() == 1) {
                // handle failed items
                for (String pluginId : pluginIdsTemp) {
                    recordInstallFailure(OUC_UPDATE_INSTALL_FAIL, pluginId, OUC_UPDATE_NETWORK_TYPE_FAIL);
                    HiAILog.i(TAG, "FLAG_INSTALL_TYPE_AUTO update fail resourceId: " + pluginId);
                }
                finishUpdate();
            } else {
                taskId = PluginInstaller.getInstance().startPluginInstall(pluginIdsTemp, INSTALL_FLAG_NORMAL,
                        listener);
            }
        } else {
            finishUpdate();
        }
    }

    /**
     * Installs the first batch and, from its listener, the last batch. A WLAN batch needs network
     * type 1; otherwise handleInstallFailure fails the first ids and moves on to the last ones as
     * AUTO. A WLAN batch uses the sequential flag, any other type the normal one.
     */
    private void startSplitInstall(List<String> firstResourceIds, List<String> lastResourceIds, int installType) {
        if (installType == INSTALL_TYPE_WLAN && getNetworkType() != 1) {
            handleInstallFailure(firstResourceIds, lastResourceIds, installType, OUC_UPDATE_NETWORK_TYPE_FAIL);
            return;
        }

        int flag =
                installType == INSTALL_TYPE_WLAN
                        ? INSTALL_FLAG_SEQUENTIAL
                        : INSTALL_FLAG_NORMAL;
        HiAILog.d(TAG, "startInstall splits flag: " + flag);
        taskId = PluginInstaller.getInstance().startPluginInstall(firstResourceIds, flag,
                new IPluginUpdateStateListener.Stub() {
                    @Override
                    public void onProgress(int id, int progress) throws RemoteException {
                        HiAILog.i(TAG, "startInstall firstResourceIds onProgress: " + progress);
                    }

                    @Override
                    public void onStatus(int id, int status, String statusMsg) throws RemoteException {
                        if (status == STATUS_DOWNLOADING) {
                            installing = true;
                        } else if (status == STATUS_SUCCESS) {
                            recordDownloadSuccess(firstResourceIds);
                            installRemaining(lastResourceIds, installType);
                        } else if (status < 0) {
                            handleInstallFailure(firstResourceIds, lastResourceIds, installType, statusMsg);
                        }
                    }
                });
    }

    /**
     * Wakes every thread waiting in waitForSilentUpdate; the lock must be held to signal the
     * condition.
     */
    private void signalUpdateWaiters() {
        lock.lock();
        try {
            lockCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Picks the follow-up type: after a WLAN first batch the rest installs as AUTO, which
     * re-checks the network; after an AUTO first batch the rest installs as ANY.
     */
    private void installRemaining(List<String> lastResourceIds, int installType) {
        if (installType == INSTALL_TYPE_WLAN) {
            startInstall(lastResourceIds, INSTALL_TYPE_AUTO);
        } else {
            startInstall(lastResourceIds, INSTALL_TYPE_ANY);
        }
    }

    /**
     * Converts the filtered cloud list, drops entries whose level is null or empty, then replaces
     * the cache and overwrites the file even when nothing is left, so stale entries do not
     * survive. Only a non-empty list starts the next stage: power listening on cars, the job
     * manager elsewhere.
     */
    private void handleDetailInfos(List<CloudPluginDetailInfo> pluginDetailInfos) {
        List<PriorityConfig> detailsInfo =
                pluginDetailInfos.stream()
                        .map(this::toPluginDetailInfo)
                        .filter(pluginDetailInfo -> {
                            String priority = pluginDetailInfo.getLevel();
                            if (priority != null && !priority.isEmpty()) {
                                return true;
                            }
                            HiAILog.i(TAG, "pluginId: " + pluginDetailInfo.getCondition() + " priority is error");
                            return false;
                        })
                        .collect(Collectors.toList());

        PluginSilentUpdater.pluginDetailInfos = detailsInfo;
        HiAILog.i(TAG, "oucMessage size: " + detailsInfo.size());

        saveOucMessage(detailsInfo);
        if (detailsInfo.size() <= 0) {
            HiAILog.i(TAG, "has nothing needed update");
            return;
        }

        if (SilentUpdateUtil2.isCarDevice()) {
            VehicleSilentUpdateUtil.getInstance().startListenPower();
        } else {
            SilentUpdateJobManager.getInstance().startUpdate();
        }
    }

    /**
     * Overwrites the private file with the list as JSON; a serialization that yields an empty
     * string leaves the file untouched, and write errors are only logged.
     */
    private void saveOucMessage(List<PriorityConfig> detailInfo) {
        String detailInfoJson = GsonUtil.getGson().toJson(detailInfo);
        if (TextUtils.isEmpty(detailInfoJson)) {
            HiAILog.e(TAG, "detailInfo is empty");
            return;
        }
        try (FileOutputStream outputStream = context.openFileOutput(PLUGIN_FILE_NAME, Context.MODE_PRIVATE)) {
            outputStream.write(detailInfoJson.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            HiAILog.e(TAG, "Open response message file failed.");
        }
    }

    /**
     * Runs the any-network batch once if it has ids; that batch's listener ends the run itself.
     * Otherwise the run ends here: the update timeout is cancelled, onInstallSuccess handles
     * whatever did succeed, and foreground is released ten seconds later via CLEAN_TOKEN. This is
     * also reached after AUTO failures, so success handling covers only ids in installTimes.
     */
    private void finishUpdate() {
        if ((anyPriorityIds.size() > 0) && !retried) {
            retried = true;
            startInstall(anyPriorityIds, INSTALL_TYPE_ANY);
        } else {
            retried = false;
            removeMessage(PLUGIN_UPDATE_TIME_OUT);
            onInstallSuccess();
            handler.sendEmptyMessageDelayed(CLEAN_TOKEN, ONE_SECOND * 10L);
        }
    }

    /**
     * Rejects empty id lists and, through hasOucMessages, also reloads the cache from the file so
     * the delete methods work on current data.
     */
    private boolean checkPluginIds(List<String> pluginIds) {
        if (pluginIds == null || pluginIds.isEmpty()) {
            HiAILog.e(TAG, "pluginIds is empty");
            return false;
        }
        if (!hasOucMessages()) {
            HiAILog.e(TAG, "mPluginDetailInfo is emtpy");
            return false;
        }
        return true;
    }

    /**
     * Resets the report record and empties every outcome map; the maps are static, so this clears
     * them for the next run as well.
     */
    private void clearUpdateInfo(PluginReportData updateInfo) {
        updateInfo.reset();
        updateResults.clear();
        failReasons.clear();
        resultCodes.clear();
        updateTypes.clear();
        networkTypes.clear();
        pluginVersions.clear();
        installTimes.clear();
        errorCodes.clear();
    }

    /**
     * delete detail info by config {@link PriorityConfig#getCondition()} and {@code priority}
     *
     * @param pluginIds the plugin ids
     * @param priority the fail priority
     */
    public void deleteOucMessageWithPriority(List<String> pluginIds, String priority) {
        HiAILog.i(TAG, "deleteOucMessage " + Arrays.toString(pluginIds.toArray()) + " priority: " + priority);
        if (!checkPluginIds(pluginIds)) {
            return;
        }
        if (priority == null) {
            HiAILog.e(TAG, "deleteOucMessage by null priority");
            return;
        }
        List<PriorityConfig> detailInfos = new ArrayList<>();

        // Levels exactly "Incidental" or "model" make a matching entry deletable; compound levels
        // are kept and, when priority is "Incidental", stripped of that word. Example:
        // "highIncidental" with priority "Incidental" becomes "high"; with another priority it
        // stays unchanged. Entries matching no id are kept. A repeated id adds a stripped entry
        // once per occurrence.
        List<String> priorityLevels = Arrays.asList("Incidental", "model");
        for (PriorityConfig pluginDetailInfo : pluginDetailInfos) {
            boolean update = false;
            for (String pluginId : pluginIds) {
                if (!pluginDetailInfo.getCondition().equals(pluginId)) {
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is un equals");
                    continue;
                }
                if (priorityLevels.contains(pluginDetailInfo.getLevel())) {
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is delete");
                    update = true;
                } else if (priority.equals("Incidental")) {
                    pluginDetailInfo.setLevel(pluginDetailInfo.getLevel().replace("Incidental", ""));
                    detailInfos.add(pluginDetailInfo);
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is change");
                    update = true;
                }
            }
            if (!update) {
                detailInfos.add(pluginDetailInfo);
                HiAILog.d(TAG, "pluginId: " + pluginDetailInfo.getCondition() + " is unDelete");
            }
        }
        // Replaces the cache and the file together so both hold the same list.
        pluginDetailInfos = detailInfos;
        saveOucMessage(detailInfos);
    }

    /**
     * Load the ouc messages from the cache or the local file.
     *
     * @return The messages of the updated plugins.
     */
    public List<PriorityConfig> loadOucMessages() {
        // A non-empty cache is returned as is; otherwise the file is read whole. A missing file, a
        // read error or invalid JSON yields an empty immutable list.
        if (pluginDetailInfos != null && !pluginDetailInfos.isEmpty()) {
            return pluginDetailInfos;
        } else {
            String fileName = context.getFilesDir() + File.separator + PLUGIN_FILE_NAME;
            File fileInfo = new File(fileName);
            if (!fileInfo.exists()) {
                HiAILog.i(TAG, "oucMessage file doesn't exist.");
                return Collections.emptyList();
            }
        }
        List<PriorityConfig> detailInfo = Collections.emptyList();
        String detailInfoJson = "";
        try (FileInputStream inputStream = context.openFileInput(PLUGIN_FILE_NAME)) {
            // available() sizes the buffer for the whole local file, which is then read with a
            // single call.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            detailInfoJson = new String(buffer, StandardCharsets.UTF_8);
            HiAILog.i(TAG, "handleStartMessage: " + detailInfoJson);
        } catch (IOException e) {
            HiAILog.i(TAG, "Fail to open ouc message file." + e.getMessage());
        }
        if (!TextUtils.isEmpty(detailInfoJson)) {
            HiAILog.i(TAG, "ouc Message json file with Gson.");
            try {
                detailInfo =
                        GsonUtil.getGson().fromJson(detailInfoJson, new TypeToken<List<PriorityConfig>>() {}.getType());
            } catch (JsonSyntaxException e) {
                HiAILog.e(TAG, "gson has JsonSyntaxException");
            } catch (JsonParseException e) {
                HiAILog.e(TAG, "gson has JsonParseException");
            }
        }
        return detailInfo;
    }

    /**
     * get the oucMessage by priority.
     *
     * @param priority the oucMessage's priority
     * @return detail info
     */
    public List<PriorityConfig> getPluginDetailsByPriority(String priority) {
        // Uses the cache without reloading and matches levels by substring, so compound levels are
        // included.
        List<PriorityConfig> detailInfos = new ArrayList<>();
        for (PriorityConfig pluginDetailInfo : pluginDetailInfos) {
            if (pluginDetailInfo.getLevel().contains(priority)) {
                detailInfos.add(pluginDetailInfo);
            }
        }
        return detailInfos;
    }

    /**
     * get the oucMessages for priorities is "high", "medium", "low".
     *
     * @return detail info
     */
    public List<PriorityConfig> getValidPluginDetails() {
        // Refreshes the cache, then keeps only entries whose level is exactly "low", "medium" or
        // "high"; compound levels such as "highIncidental" are left out.
        List<PriorityConfig> pluginDetailInfoList = loadOucMessages();
        PluginSilentUpdater.pluginDetailInfos = pluginDetailInfoList;
        if (pluginDetailInfoList == null || pluginDetailInfoList.isEmpty()) {
            HiAILog.i(TAG, "pluginDetailInfoList is empty");
            return Collections.emptyList();
        }

        List<PriorityConfig> updateDetailInfos = new ArrayList<>();
        for (PriorityConfig pluginDetailInfo : pluginDetailInfos) {
            String priority = pluginDetailInfo.getLevel();
            HiAILog
                    .i(TAG,
                            "getPluginId:" + pluginDetailInfo.getCondition() + " getPriority:"
                                    + pluginDetailInfo.getLevel());
            if (priority.equals("low") || priority.equals("medium") || priority.equals("high")) {
                updateDetailInfos.add(pluginDetailInfo);
            }
        }
        return updateDetailInfos;
    }

    /**
     * query has plugin need update or not.
     *
     * @return is has plugin need update or not
     */
    public boolean hasOucMessages() {
        // Besides answering, refreshes the static cache from loadOucMessages.
        List<PriorityConfig> pluginDetailInfoList = loadOucMessages();
        PluginSilentUpdater.pluginDetailInfos = pluginDetailInfoList;
        return pluginDetailInfoList != null && !pluginDetailInfoList.isEmpty();
    }

    /**
     * query has plugin need update or not.
     *
     * @param priority update priority
     * @return is has plugin need update or not
     */
    public boolean containsPriority(String priority) {
        // Refreshes the cache first, then answers with a substring match over the levels.
        List<PriorityConfig> pluginDetailInfoList = loadOucMessages();
        PluginSilentUpdater.pluginDetailInfos = pluginDetailInfoList;
        if (pluginDetailInfoList == null || pluginDetailInfoList.isEmpty()) {
            HiAILog.d(TAG, "mPluginDetailInfo is empty");
            return false;
        }
        return containsPriorityInCache(priority);
    }

    /**
     * stop plugin update or not.
     *
     * @return whether update is stop or not
     */
    public boolean isStopped() {
        return stopped;
    }

    /**
     * set plugin update stop or not.
     *
     * @param isStop is update stop or not
     */
    public void setStopped(boolean isStop) {
        stopped = isStop;
    }

    /**
     * silent query plugin info.
     */
    public void silentQueryPlugin() {
        HiAILog.i(TAG, "silentQueryPlugin start");
        if (!queryResponseMessages()) {
            return;
        }

        // Posts a 10 s detail-query timeout before starting the asynchronous query;
        // QueryDetailCallback removes it on a result, a success status or a negative status.
        handler.sendEmptyMessageDelayed(PLUGIN_DETAIL_TIME_OUT, ONE_SECOND * 10L);
        QueryDetailCallback queryStateCallback = new QueryDetailCallback();
        PluginInstaller.getInstance().queryPluginDetailInfo(pluginIds, queryStateCallback);
    }

    /**
     * silent update plugin info.
     */
    public synchronized void silentUpdatePlugin() {
        // The method is synchronized so two runs cannot overlap on the shared maps and batch
        // lists. It needs stored details with plain low, medium or high levels and registered
        // response messages; then it starts the report, chooses the routing strategy and blocks
        // until the run signals completion or the wait times out.
        List<PriorityConfig> cloudPluginDetailInfos = getValidPluginDetails();
        if (cloudPluginDetailInfos == null || cloudPluginDetailInfos.isEmpty()) {
            HiAILog.e(TAG, "cloudPluginDetailInfos is error");
            return;
        }

        if (!queryResponseMessages()) {
            HiAILog.i(TAG, "mars json ger error");
            return;
        }

        initCarUpdateInfo();
        updateInfo.setPluginSize(cloudPluginDetailInfos.size());
        // "2->1" is stored as a fixed power-state label; cancelInstall overwrites it with the live
        // state.
        updateInfo.setPowerState("2->1");

        boolean hasNetworkSource = PluginRequestManager.getInstance().hasNetworkSource();
        boolean isAutoUpdateEnabled = AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        anyPriorityIds = new ArrayList<>();
        retried = false;
        if (hasNetworkSource && !isAutoUpdateEnabled) {
            // separate update based on source
            startUpdateByPackageInfo(cloudPluginDetailInfos);
        } else {
            // wlan mobile
            startSizeSplitUpdate(cloudPluginDetailInfos);
        }
    }

    /**
     * cancel silent update plugin.
     */
    public void cancelInstall() {
        // Acts only after an install has been started: cancels that task, records the current
        // power state, marks every stored plugin as stopped with that state in the reason, reports
        // and releases foreground, which wakes the waiting thread.
        if (taskId != -1) {
            boolean isCanceled = PluginInstaller.getInstance().cancelPluginInstall(taskId);
            int powerState = VehicleSilentUpdateUtil.getInstance().getTaskStatus();
            updateInfo.setPowerState(String.valueOf(powerState));
            // update failed status
            failAllPendingPlugins(OUC_UPDATE_ERROR_STOP, "iviPowerState is " + powerState);
            saveCarPluginSilentUpdateInfo();
            setProcessForeground(false);
            HiAILog.i(TAG, "mOucTaskId: " + taskId + ", cancel install: " + isCanceled);
        }
    }

    /**
     * check the incidental resource info; if its size is out of range or its file check failed,
     * remove the incidental level so that it is not updated.
     *
     * @param pluginDetailInfo the info to be checked
     */
    public void checkIncidentalFile(PriorityConfig pluginDetailInfo) {
        // Only levels containing "Incidental" are examined. A media size outside (0,
        // MAX_PLUGIN_PACKAGE_SIZE2], or a preference value 1 under the key abilityId_version,
        // strips "Incidental" from the level and reports the key with "_unNeededUpdate" appended.
        // Example: condition "abc" and count 3 give key "abc_3", and a level "lowIncidental"
        // becomes "low".
        if (pluginDetailInfo == null) {
            HiAILog.e(TAG, "pluginDetailInfo is null");
            return;
        }
        String priority = pluginDetailInfo.getLevel();
        if (priority.contains("Incidental")) {
            long pluginSize = pluginDetailInfo.getTimeout();
            String pluginId = pluginDetailInfo.getLabel();
            String pluginIdAndVersion = pluginDetailInfo.getCondition() + "_" + pluginDetailInfo.getCount();
            if (pluginSize > 0L && pluginSize <= MAX_PLUGIN_PACKAGE_SIZE2) {
                int fileResult = PreferencesUtil.getPrefInt(AppContextHolder.getAppContext(), pluginIdAndVersion, 0);
                HiAILog.d(TAG, "fileResult: " + fileResult + ",pluginIdAndVersion: " + pluginIdAndVersion);
                if (fileResult == 1 && priority.contains("Incidental")) {
                    HiAILog.e(TAG, "ouc incidentalResInfo file error pluginId: " + pluginId);
                    pluginDetailInfo.setLevel(priority.replace("Incidental", ""));
                    NetworkReportData.getMarsInstance().putOucVersion(pluginIdAndVersion, pluginIdAndVersion
                            + "_unNeededUpdate");
                }
            } else {
                HiAILog.i(TAG, "cloudPluginInfoList unContains: " + pluginId);
                pluginDetailInfo.setLevel(priority.replace("Incidental", ""));
                NetworkReportData.getMarsInstance().putOucVersion(pluginIdAndVersion, pluginIdAndVersion
                        + "_unNeededUpdate");
            }
        }
    }

    /**
     * delete all detail info by config {@link PriorityConfig#getCondition()}.
     *
     * @param pluginIds the plugin ids
     */
    public void deleteOucMessage(List<String> pluginIds) {
        HiAILog.i(TAG, "deleteOucMessage " + Arrays.toString(pluginIds.toArray()));
        if (!checkPluginIds(pluginIds)) {
            return;
        }
        List<PriorityConfig> detailInfos = new ArrayList<>();

        // Entries whose condition matches an id and whose level is exactly low, medium or high are
        // removed. Compound levels lose the first of low, medium, high found in that order and are
        // kept, e.g. "mediumIncidental" becomes "Incidental". Other matching levels and
        // non-matching entries are kept unchanged.
        List<String> priorityLevels = Arrays.asList("low", "medium", "high");
        for (PriorityConfig pluginDetailInfo : pluginDetailInfos) {
            boolean update = false;
            for (String pluginId : pluginIds) {
                if (!pluginDetailInfo.getCondition().equals(pluginId)) {
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is un equals");
                    continue;
                }
                String priority = pluginDetailInfo.getLevel();
                if (priorityLevels.contains(priority)) {
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is delete");
                    update = true;
                } else if (priority.contains("low")) {
                    pluginDetailInfo.setLevel(pluginDetailInfo.getLevel().replace("low", ""));
                    detailInfos.add(pluginDetailInfo);
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is change");
                    update = true;
                } else if (priority.contains("medium")) {
                    pluginDetailInfo.setLevel(pluginDetailInfo.getLevel().replace("medium", ""));
                    detailInfos.add(pluginDetailInfo);
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is change");
                    update = true;
                } else if (priority.contains("high")) {
                    pluginDetailInfo.setLevel(pluginDetailInfo.getLevel().replace("high", ""));
                    detailInfos.add(pluginDetailInfo);
                    HiAILog.d(TAG, "pluginId: " + pluginId + " is change");
                    update = true;
                }
            }
            if (!update) {
                detailInfos.add(pluginDetailInfo);
                HiAILog.d(TAG, "pluginId: " + pluginDetailInfo.getCondition() + " is unDelete");
            }
        }
        pluginDetailInfos = detailInfos;
        saveOucMessage(detailInfos);
    }

    /**
     * Handles delayed messages on the main looper; each case ends or extends the stage it guards.
     */
    private class UpdateHandler extends Handler {
        public UpdateHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case PLUGIN_QUERY_TIME_OUT: {
                    HiAILog.i(TAG, "PLUGIN_QUERY_TIME_OUT");
                    // Fails every registered response message with the timeout code and sends the
                    // report.
                    failAllQueries(OUC_UPDATE_TIME_OUT, "PLUGIN_QUERY_TIME_OUT");
                    saveCarPluginSilentUpdateInfo();
                    break;
                }
                case PLUGIN_DETAIL_TIME_OUT: {
                    HiAILog.i(TAG, "PLUGIN_DETAIL_TIME_OUT");
                    // Only records the timeout for the network report; no plugin outcome is
                    // written.
                    NetworkReportData.getMarsInstance().setErrorDetails(ERROR_CODE_QUERY_TIMEOUT);
                    IncidentalUpdateManager.getInstance().reportRequestFailure();
                    break;
                }
                case PLUGIN_UPDATE_TIME_OUT: {
                    HiAILog.i(TAG, "PLUGIN_UPDATE_TIME_OUT");
                    // The first expiry during an active download is pushed back one minute;
                    // otherwise every stored plugin is marked timed out, the report is sent and
                    // foreground is released, which also wakes the waiting thread.
                    if (shouldRepostTimeout()) {
                        secondTimeout = true;
                        handler.sendEmptyMessageDelayed(PLUGIN_UPDATE_TIME_OUT, ONE_MIN);
                    } else {
                        failAllPendingPlugins(OUC_UPDATE_TIME_OUT, "PLUGIN_UPDATE_TIME_OUT");
                        saveCarPluginSilentUpdateInfo();
                        setProcessForeground(false);
                    }
                    break;
                }
                case CLEAN_TOKEN: {
                    // Delayed release of foreground, posted ten seconds after a run finished.
                    setProcessForeground(false);
                    break;
                }
                default: {
                    HiAILog.e(TAG, "mHandler has error message: " + msg.what);
                }
            }
        }
    }

    /**
     * Receives the cloud detail query result and trims it in place to the plugins that still need
     * updating before handleDetailInfos stores them.
     */
    private class QueryDetailCallback extends IPluginQueryDetailCallback.Stub {
        /**
         * Each registered resource id absent from the cloud list is recorded as a check failure
         * with the query-failure reason and reported by its ability id.
         */
        private void reportUnqueriedPlugin(String sourceId, List<CloudPluginDetailInfo> pluginDetailInfos) {
            boolean isContainsPlugin = false;
            for (CloudPluginDetailInfo pluginDetailInfo : pluginDetailInfos) {
                if (pluginDetailInfo.getPluginName().equals(sourceId)) {
                    isContainsPlugin = true;
                }
            }

            // query from sever failed
            if (!isContainsPlugin) {
                HiAILog.i(TAG, "cloudPluginDetailInfo unContains: " + sourceId);
                recordInstallFailure(OUC_UPDATE_CHECK_FAIL, sourceId, ERROR_CODE_QUERY_FAIL);
                ResourceInfo2 resourceInfo2 = responseMessages.get(sourceId);
                NetworkReportData.getMarsInstance().putOucVersion(resourceInfo2.getAbilityId(), ERROR_CODE_QUERY_FAIL);
            }
        }

        /**
         * Removes each unneeded entry found in the list; keepIncidentalUpdate may add it back for
         * an incidental-only update.
         */
        private void removeUnneededInfos(List<CloudPluginDetailInfo> pluginDetailInfos,
                List<CloudPluginDetailInfo> unneededDetailInfos) {
            if (unneededDetailInfos.size() > 0) {
                for (CloudPluginDetailInfo unneededDetailInfo : unneededDetailInfos) {
                    // update info does not exist or has been updated
                    if (pluginDetailInfos.contains(unneededDetailInfo)) {
                        pluginDetailInfos.remove(unneededDetailInfo);
                        HiAILog.i(TAG, "cloudPluginInfoList unNeeded update: " + unneededDetailInfo.getPluginName());
                        keepIncidentalUpdate(pluginDetailInfos, unneededDetailInfo);
                    }
                }
            }
        }

        /**
         * When the response priority contains "Incidental" and the local version equals the cloud
         * version, only the incidental resource is outstanding: the response message, the same
         * object held in responseMessages, gets priority exactly "Incidental", is moved to the end
         * of responseMessageList, and the detail is re-added. Example: priority "highIncidental"
         * with local 5 and cloud 5 becomes "Incidental".
         */
        private void keepIncidentalUpdate(List<CloudPluginDetailInfo> pluginDetailInfos,
                CloudPluginDetailInfo unneededDetailInfo) {
            String cloudPluginName = unneededDetailInfo.getPluginName();
            ResourceInfo2 ResourceInfo2 = responseMessages.get(cloudPluginName);
            if (ResourceInfo2.getPriority().contains("Incidental")) {
                String mapperId = ResourceInfo2.getAbilityId();
                int localVersion = INVALID_PLUGIN_VERSION;
                try {
                    // Same version lookup as checkLocalPluginInstalled, but nothing is recorded in
                    // the outcome maps.
                    if (Pattern.matches("^[1-9]\\d*$", mapperId)) {
                        localVersion = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(mapperId));
                    } else {
                        localVersion = PluginManager2.getInstance().queryPluginVersionBySplit(mapperId);
                    }
                } catch (NumberFormatException e) {
                    HiAILog.i(TAG, "NumberFormatException: " + e.getMessage());
                }
                if (localVersion == unneededDetailInfo.getVersionCode()) {
                    responseMessageList.remove(ResourceInfo2);
                    ResourceInfo2.setPriority("Incidental");
                    responseMessageList.add(ResourceInfo2);
                    // only incidental priority info need update
                    pluginDetailInfos.add(unneededDetailInfo);
                    HiAILog.i(TAG, "only Incidental needed update");
                }
            }
        }

        /**
         * First reports response messages the cloud did not return, then collects entries that
         * need no update: "model" priorities ask ResourceAgingManager, all others use the version
         * check and also reject package sizes outside (0, MAX_PLUGIN_PACKAGE_SIZE2]. Each
         * rejection reports "version_unNeededUpdate" under the ability id. Removal happens after
         * the loop so the list is not changed while it is iterated.
         */
        private void filterDetailInfos(List<CloudPluginDetailInfo> pluginDetailInfos) {
            synchronized (resultLock) {
                for (Map.Entry<String, ResourceInfo2> messageEntry : responseMessages.entrySet()) {
                    String cloudPluginName = messageEntry.getKey();
                    reportUnqueriedPlugin(cloudPluginName, pluginDetailInfos);
                }
            }
            List<CloudPluginDetailInfo> unneededDetailInfos = new ArrayList<>();
            for (CloudPluginDetailInfo pluginDetailInfo : pluginDetailInfos) {
                String pluginName = pluginDetailInfo.getPluginName();
                // Cloud entries are looked up by plugin name, which is expected to be a registered
                // resource id.
                ResourceInfo2 responseMessage = responseMessages.get(pluginName);
                String pluginId = responseMessage.getAbilityId();
                String priority = responseMessage.getPriority();

                int cloudVersion = pluginDetailInfo.getVersionCode();
                if (priority.equals("model")) {
                    String resourceId = responseMessage.getResourceId();
                    if (!ResourceAgingManager.getInstance().needsUpgrade(resourceId, cloudVersion)) {
                        unneededDetailInfos.add(pluginDetailInfo);
                        NetworkReportData.getMarsInstance().putOucVersion(pluginId,
                                pluginDetailInfo.getVersionCode() + "_unNeededUpdate");
                        HiAILog.i(TAG, "cloudPluginInfoList unNeeded update: " + pluginName);
                    }
                } else {
                    if (!checkLocalPluginInstalled(pluginId, cloudVersion, responseMessage)) {
                        unneededDetailInfos.add(pluginDetailInfo);
                        NetworkReportData.getMarsInstance().putOucVersion(pluginId,
                                pluginDetailInfo.getVersionCode() + "_unNeededUpdate");
                        HiAILog.i(TAG, "cloudPluginInfoList unNeeded update: " + pluginName);
                    } else {
                        // delete packageSize that is illegal in cloud side
                        long packageSize = pluginDetailInfo.getPackageSize();
                        if (packageSize <= 0L || packageSize > MAX_PLUGIN_PACKAGE_SIZE2) {
                            HiAILog.i(TAG, "cloudPluginInfoList unContains: " + pluginName);
                            unneededDetailInfos.add(pluginDetailInfo);
                            NetworkReportData.getMarsInstance().putOucVersion(pluginId,
                                    pluginDetailInfo.getVersionCode() + "_unNeededUpdate");
                        }
                    }
                }
            }

            removeUnneededInfos(pluginDetailInfos, unneededDetailInfos);
        }

        @Override
        public void onResult(int resultCode, List<CloudPluginDetailInfo> pluginDetailInfos) throws RemoteException {
            HiAILog.i(TAG, "car queryPluginDetailInfo, onResult called");
            // The detail timeout is cancelled first. A null or empty result only reports the
            // failure; otherwise the list is filtered in place and then stored.
            removeMessage(PLUGIN_DETAIL_TIME_OUT);
            if (pluginDetailInfos == null || pluginDetailInfos.isEmpty()) {
                HiAILog.e(TAG, "detailInfo is empty");
                NetworkReportData.getMarsInstance().setErrorDetails(ERROR_CODE_QUERY_FAIL);
                IncidentalUpdateManager.getInstance().reportRequestFailure();
                return;
            }

            filterDetailInfos(pluginDetailInfos);
            handleDetailInfos(pluginDetailInfos);
            IncidentalUpdateManager.getInstance().reportRequestFailure();
        }

        @Override
        public void onStatus(int taskId, int status, String errorDetails) throws RemoteException {
            // Success or a negative status also cancels the detail timeout, so a settled query
            // does not later fire PLUGIN_DETAIL_TIME_OUT; a negative status additionally reports
            // the error details.
            if (status == STATUS_SUCCESS) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query success");
                removeMessage(PLUGIN_DETAIL_TIME_OUT);
            } else if (status < 0) {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, plugin query failed");
                removeMessage(PLUGIN_DETAIL_TIME_OUT);
                NetworkReportData.getMarsInstance().setErrorDetails(errorDetails);
                IncidentalUpdateManager.getInstance().reportRequestFailure();
            } else {
                HiAILog.i(TAG, "queryPluginBasicInfoByName, status:" + status);
            }
        }
    }

    /**
     * Listener for one batch started by startInstall, keeping its ids and type. AUTO batches hand
     * over to finishUpdate on both success and failure so the any-network batch can still run;
     * other types end the run directly.
     */
    private class InstallStateListener extends IPluginUpdateStateListener.Stub {
        private List<String> resourceIds;

        private int installType;

        public InstallStateListener(List<String> pluginIdsTemp, int flag) {
            resourceIds = pluginIdsTemp;
            installType = flag;
        }

        // IPluginUpdateStateListener
        @Override
        public void onProgress(int taskId, int progress) throws RemoteException {
            HiAILog.i(TAG, "startInstall lastResourceIds onProgress: " + progress);
        }

        @Override
        public void onStatus(int taskId, int status, String statusMsg) throws RemoteException {
            HiAILog.i(TAG, "startInstall onStatus:" + status);
            if (status == STATUS_DOWNLOADING) {
                installing = true;
            } else if (status == STATUS_SUCCESS) {
                recordDownloadSuccess(resourceIds);
                if (installType == INSTALL_TYPE_AUTO) {
                    finishUpdate();
                    return;
                }
                // Success of a non-AUTO batch ends the run like finishUpdate without the
                // any-network step: cancel the timeout, handle success, release foreground after a
                // delay.
                removeMessage(PLUGIN_UPDATE_TIME_OUT);
                onInstallSuccess();
                handler.sendEmptyMessageDelayed(CLEAN_TOKEN, ONE_SECOND * 10L);
            } else if (status < 0) {
                // Every id of the batch is marked as an install failure with the installer's
                // message; a non-AUTO batch then reports and releases foreground at once.
                for (String pluginId : resourceIds) {
                    recordInstallFailure(OUC_UPDATE_INSTALL_FAIL, pluginId, statusMsg);
                    HiAILog.i(TAG, "FLAG_INSTALL_TYPE_AUTO update fail resourceId: " + pluginId);
                }
                if (installType == INSTALL_TYPE_AUTO) {
                    finishUpdate();
                    return;
                }
                removeMessage(PLUGIN_UPDATE_TIME_OUT);
                saveCarPluginSilentUpdateInfo();
                setProcessForeground(false);
            }
        }
    }
}
