/*
 * Silently installs the plugins of one update priority, splitting them into a first batch and a
 * remaining batch so that the first batch stays within the configured cache size. startBatchUpdate
 * chooses between two paths: a single full pass, or a network-flag driven pass that, when retries
 * are enabled, runs again for flags 4, then 2, then 6. Each pass filters plugins through
 * isPluginValid, places them into batches, posts a main-looper timeout and hands the lists to
 * PluginInstaller. Install listeners chain the first batch into the remaining one, and either the
 * remaining batch's outcome or the timeout ends in finishUpdate, which reports the static
 * statistics maps and notifies the job callback.
 */
package com.huawei.hiai.plugin.update.silent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.hiai.statistics.bigdata.event.PluginReportData;
import com.huawei.hiai.statistics.bigdata.event.ReportEventReporter;
import com.huawei.hiai.engine.plugin.download.PluginInstaller;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.NetworkUtil;
import com.huawei.hiai.plugin.JobInstallCallback;
import com.huawei.hiai.plugin.PluginManager2;
import com.huawei.hiai.plugin.pushupdate.cache.PushResponseCache;
import com.huawei.hiai.plugin.silentupdate.jobservice.SilentUpdateState;
import com.huawei.hiai.plugin.update.bean.PriorityConfig;
import com.huawei.hiai.plugin.galnorix.silent.SilentConfigAnalyzer;
import com.huawei.hiai.plugin.update.silent.config.PluginInfo;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.pluginmanager.IPluginUpdateStateListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

/**
 * Process-wide singleton: getInstance creates the one instance, and its constructor also replaces
 * the static timeout handler; the statistics maps are static and are shared across passes until
 * saveUpdateRecord clears them.
 */
public class PluginBatchUpdater {
    private static final String TAG = "h0";

    /**
     * Divisor in calcTimeout: every whole 1024 units of batch size add TWICE milliseconds to the
     * timeout.
     */
    private static final int CALCULATE_THRESHOLD = 1024;

    /**
     * Base timeout in milliseconds, before any size-based extra time is added.
     */
    private static final long DEFAULT_UPDATE_TIME = 150000L;

    /**
     * Extra wait in milliseconds, granted once when the timeout fires while an install is still
     * reported as running.
     */
    private static final long TIMEOUT_DELAY = 60000L;

    private static final int TWICE = 2;

    /**
     * Message code used for the single update timeout posted to the handler.
     */
    private static final int FIRST_BATCH = 3;

    private static final int REMAIN_BATCH = 1;

    /**
     * Passed as the network flag by startBatchUpdate; it equals
     * NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY, so it starts the 4 → 2 → 6 retry chain.
     */
    private static final int ONLY_BATCH = 4;

    private static final int PLUGIN_INSTALL_FAIL_ERROR_CODE = -14;

    private static final int PLUGIN_VERSION_NOT_EXIST = -15;

    private static final int PLUGIN_UPDATE_TIME_OUT_ERROR_CODE = 102;

    private static final String PLUGIN_UPDATE_FAIL_RESULT_CODE = "0";

    private static final int PLUGIN_UPDATE_SUCCESS_RESULT_CODE = 1;

    private static final String PRIORITY_MEDIUM_TYPE = "medium";

    private static final String PRIORITY_HIGH_TYPE = "high";

    private static final String PLUGIN_VERSION_NUMBER_NOT_VALID = "-1";

    private static final String REGEX_STRING = "^[1-9]\\d*$";

    /**
     * Network flags the flag-driven pass walks through in the order 4, 2, 6; flag 4 installs only
     * when getNetworkType returns 1, flag 2 only when it does not, and flag 6 has no network
     * check.
     */
    private static final int NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY = 4;

    private static final int NETWORK_ANY_UPDATE_1 = 2;

    private static final int NETWORK_ANY_UPDATE_2 = 6;

    /**
     * Bits combined into the constraint value passed to PluginInstaller.startPluginInstall.
     */
    private static final int NETWORK_POLICY_METERED = 1;

    private static final int NETWORK_POLICY_NOT_ROAM = 2;

    private static final int NETWORK_POLICY_NOT_METERED = 4;

    /**
     * Statistics record for the current run; startBatchUpdate creates it and recordSuccess reads
     * its start time, so install callbacks expect it to exist.
     */
    private static PluginReportData updateRecord;

    /**
     * Main-looper handler for the timeout; it is static, so the handler created by the singleton's
     * constructor serves every run.
     */
    private static Handler handler;

    /**
     * Set when any batch reports result 0; finishUpdate consumes it and clears it.
     */
    private static boolean updateSuccess;

    private static PluginBatchUpdater instance;

    /**
     * Result per plugin id: "1" on success, otherwise the failure reason text.
     */
    private static Map<String, String> resultCodes = new HashMap<>();

    private static Map<String, String> failReasons = new HashMap<>();

    /**
     * Local installed version per plugin id as found by isPluginValid, or -1 when the id could not
     * be parsed.
     */
    private static Map<String, String> resultCodeMap = new HashMap<>();

    /**
     * Cloud version per plugin id, taken from PriorityConfig.getCount.
     */
    private static Map<String, String> pluginVersionMap = new HashMap<>();

    /**
     * Holds the key "HIAI" with the network type at start, plus the package info string per plugin
     * id from the flag-driven pass.
     */
    private static Map<String, String> packageInfos = new HashMap<>();

    private static Map<String, String> pluginTypes = new HashMap<>();

    /**
     * Milliseconds from updateRecord's start time to the success callback, per plugin id;
     * recordFailure never overwrites a plugin listed here.
     */
    private static Map<String, String> successTimes = new HashMap<>();

    private static Map<String, String> errorCodes = new HashMap<>();

    /**
     * Plugin configs of the current priority: the label is the resource id handed to the
     * installer, the condition is the plugin id, and the interval is the package size.
     */
    private List<PriorityConfig> pluginInfos;
    /**
     * Set to true when an install callback reports status 10; the timeout handler reads it to
     * decide on one extra wait.
     */
    private volatile boolean installing = false;
    /**
     * Guards removal from pendingPlugins in removeFromPending.
     */
    private final Object lock = new Object();
    private JobInstallCallback callback;
    private SilentUpdateManager.UpdateWaiter stateCallback;
    /**
     * Whitelist groups with more than one eligible plugin; each group is placed into a batch as
     * one unit.
     */
    private List<List<PriorityConfig>> groupedPlugins = new ArrayList<>();
    /**
     * Plugins installed on their own: lone whitelist members, members split off from oversized
     * groups, and anything left in pendingPlugins.
     */
    private List<PriorityConfig> singlePlugins = new ArrayList<>();
    /**
     * Eligible plugins not yet claimed by a whitelist group; whatever remains after grouping is
     * appended to singlePlugins.
     */
    private List<PriorityConfig> pendingPlugins = new ArrayList<>();
    /**
     * failCodes and failMessages are parallel lists, so index i of each describes the same
     * failure, and reportFailures relies on that.
     */
    private List<Integer> failCodes = new ArrayList<>();
    private List<String> failMessages = new ArrayList<>();
    /**
     * Accumulated package sizes of the two batches; together they set the timeout in
     * prepareInstall.
     */
    private long firstBatchSize = 0;
    private long remainBatchSize = 0;
    /**
     * True when startBatchUpdate chose the flag-driven pass; only then does a finished pass move
     * on to the next network flag instead of finishing.
     */
    private boolean retryEnabled = false;
    /**
     * Set once the timeout has been extended, so the next expiry fails the run.
     */
    private boolean secondTimeout = false;

    private String priority = "low";
    private Context context;

    /**
     * Receives the status of the batch that ends a pass. Result 10 marks an install as in
     * progress, 0 records success and a negative result records failure; both 0 and a negative
     * result cancel the timeout and call continueAfterRemain with the pass's flag, and any other
     * code is only logged.
     */
    private class RemainBatchListener extends IPluginUpdateStateListener.Stub {

        private List<String> resourceIds;

        private int installFlag;

        public RemainBatchListener(List<String> resourceIds, int installFlag) {
            this.resourceIds = resourceIds;
            this.installFlag = installFlag;
        }

        @Override
        public void onStatus(int splitFlag, int resultCode, String detailInfo) throws RemoteException {
            HiAILog.i(TAG, "remain batch install status " + resultCode);
            if (resultCode == 10) {
                installing = true;
            } else if (resultCode == 0) {
                updateSuccess = true;
                // On success, push cache entries and stored update messages for these resources
                // are removed; pluginIdsOf maps the labels back to plugin ids for
                // deleteOucMessage.
                PushResponseCache.getInstance().deletePushAfterUpdate(resourceIds);
                recordSuccess(resourceIds);
                // The pass is ending, so its timeout is cancelled before continueAfterRemain may
                // start a new pass that posts its own timeout; a leftover message would fail that
                // new pass.
                removeTimeoutMessage(FIRST_BATCH);

                PluginSilentUpdater.getInstance().deleteOucMessage(pluginIdsOf(resourceIds));

                continueAfterRemain(installFlag);
            } else if (resultCode < 0) {
                addFailure(resultCode, detailInfo);
                markFailures(resourceIds, detailInfo);
                removeTimeoutMessage(FIRST_BATCH);

                continueAfterRemain(installFlag);
            }
        }

        @Override
        public void onProgress(int splitFlag, int progress) throws RemoteException {
            HiAILog.i(TAG, "startInstall remainResourceIds onProgress: " + progress);
        }
    }

    /**
     * On the first expiry, if installing is true and no extension has been used, it reposts itself
     * for TIMEOUT_DELAY; otherwise it fails the run. For example, a 10,240,000-unit batch gets
     * 170,000 ms, then 60,000 ms more if an install has reported status 10.
     */
    private class UpdateTimeoutHandler extends Handler {

        public UpdateTimeoutHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message message) {
            int msgId = message.what;
            if (msgId == FIRST_BATCH) {
                HiAILog.i(TAG, "PLUGIN_UPDATE_TIME_OUT");
                if (shouldRepostTimeout()) {
                    secondTimeout = true;
                    handler.sendEmptyMessageDelayed(FIRST_BATCH, TIMEOUT_DELAY);
                } else {
                    // Code 102 goes into the per-plugin statistics for every stored plugin and, as
                    // a single entry, into the callback failures.
                    failAllPlugins(PLUGIN_UPDATE_TIME_OUT_ERROR_CODE, "PLUGIN_UPDATE_TIME_OUT");
                    addFailure(PLUGIN_UPDATE_TIME_OUT_ERROR_CODE, "PLUGIN_UPDATE_TIME_OUT");
                    finishUpdate();
                }
            } else {
                HiAILog.e(TAG, "mHandler has error message: " + msgId);
            }
        }
    }

    /**
     * Bound to the main looper, so timeout handling runs on the main thread whichever thread posts
     * the message.
     */
    private PluginBatchUpdater() {
        handler = new UpdateTimeoutHandler(Looper.getMainLooper());
        context = AppContextHolder.getAppContext();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PluginBatchUpdater getInstance() {
        if (instance == null) {
            instance = new PluginBatchUpdater();
        }
        return instance;
    }

    /**
     * Returns NetworkUtil's network type, but reports 2 instead of 1 while a hotspot is connected,
     * so the flag-4 check in the install methods fails on a hotspot.
     */
    private int getNetworkType() {
        int networkType = NetworkUtil.getNetworkType(AppContextHolder.getAppContext());
        // A hotspot connection counts as network type 2
        if (networkType == 1 && NetworkUtil.isHotSpotConnected(AppContextHolder.getAppContext())) {
            networkType = 2;
        }
        return networkType;
    }

    /**
     * Maps a resource label to its plugin id by linear search of pluginInfos, returning the first
     * match, or an empty string when no label matches.
     */
    private String findPluginId(String sourceId) {
        for (PriorityConfig info : pluginInfos) {
            if (sourceId.equals(info.getLabel())) {
                return info.getCondition();
            }
        }
        return "";
    }

    /**
     * Returns the plugin ids of pluginInfos entries whose label appears in sources, in pluginInfos
     * order; labels that are not in pluginInfos are dropped.
     */
    private List<String> pluginIdsOf(List<String> sources) {
        return pluginInfos.stream().filter(info -> sources.stream()
                .filter(source -> source.equals(info.getLabel()))
                .findAny()
                .isPresent())
                .map(PriorityConfig::getCondition)
                .collect(Collectors.toList());
    }

    private List<String> extractIds(List<PluginInfo> list) {
        return list.stream().map(PluginInfo::getPluginId).collect(Collectors.toList());
    }

    /**
     * Sums getInterval, used throughout as the package size, over one group.
     */
    private long totalSize(List<PriorityConfig> infos) {
        long sum = 0;
        for (PriorityConfig info : infos) {
            sum += info.getInterval();
        }
        return sum;
    }

    /**
     * Adds two milliseconds per whole 1024 size units to the 150,000 ms base. For example,
     * 2,048,000 gives 2000 * 2 = 4000, for a timeout of 154,000 ms; integer division drops any
     * remainder below 1024.
     */
    private int calcTimeout(long bytes) {
        int extra = (int) (bytes / CALCULATE_THRESHOLD) * TWICE;
        HiAILog.i(TAG, "extra time is " + extra);
        return extra + (int) DEFAULT_UPDATE_TIME;
    }

    /**
     * Places groups first, then single plugins, into the two batches through addBatchResources, so
     * groups get first claim on the first batch's capacity.
     */
    private void installGroups(List<String> first, List<String> remain) {
        for (List<PriorityConfig> group : groupedPlugins) {
            long bytes = totalSize(group);
            List<String> resources = group.stream().map(PriorityConfig::getLabel).collect(Collectors.toList());
            // The whole group goes into the same batch
            HiAILog.d(TAG, "group resIds before download install" + Arrays.toString(resources.toArray()));
            addBatchResources(first, remain, bytes, resources);
        }
        HiAILog.d(TAG, " group plugin in group complete");

        for (PriorityConfig info : singlePlugins) {
            addBatchResources(first, remain, info.getInterval(), Arrays.asList(info.getLabel()));
        }
    }

    /**
     * For each whitelist group, collects the members found in pluginIdsNeedUpate and removes them
     * from pendingPlugins. Groups of two or more go to groupedPlugins, a single survivor goes to
     * singlePlugins, and empty groups are dropped.
     */
    private void groupPlugins(List<PriorityConfig> pluginInfos, List<String> pluginIdsNeedUpate) {
        List<List<PluginInfo>> configGroups = SilentConfigAnalyzer.getInstance().getWhitelistGroups();
        // Iterate over the whitelist
        for (int i = 0; i < configGroups.size(); i++) {
            List<String> pluginIds = extractIds(configGroups.get(i));
            List<PriorityConfig> pluginsOfGroup = new ArrayList<>();
            // Traverse each plugin in a whitelist group
            for (int j = 0; j < pluginIds.size(); j++) {
                String pluginId = pluginIds.get(j);
                // Check if eligible conditions are met
                if (!pluginIdsNeedUpate.contains(pluginId)) {
                    HiAILog.d(TAG, "plugin in group unsatisfy update condition,pluginId " + pluginId);
                    continue;
                }
                // indexOf finds the right config because the pluginInfos argument and
                // pluginIdsNeedUpate were filled in step; a repeated id always resolves to its
                // first entry.
                pluginsOfGroup.add(pluginInfos.get(pluginIdsNeedUpate.indexOf(pluginId)));
                removeFromPending(pluginId);
            }
            // Categorize the eligible plugins after filtering into grouped or single plugins based on the number
            if (pluginsOfGroup.size() > 1) {
                groupedPlugins.add(pluginsOfGroup);
            } else if (pluginsOfGroup.size() == 1) {
                singlePlugins.add(pluginsOfGroup.get(0));
            }
        }
    }

    /**
     * The timeout is extended at most once, and only if some install has reported status 10.
     */
    private boolean shouldRepostTimeout() {
        HiAILog.i(TAG, "isNeedRePostTimeoutRunnable isInstalling = " + installing + ":isSecondTimeout = " +
                (secondTimeout));
        return installing && !secondTimeout;
    }

    /**
     * Requires a network source from PluginRequestManager. It then returns true on a mobile or
     * hotspot connection, or on Wi-Fi only when the automatic model update setting is off; a true
     * result selects the flag-driven pass with retries.
     */
    private boolean canUpdateNow() {
        boolean hasValidRequestId = PluginRequestManager.getInstance().hasNetworkSource();
        boolean isHiAiAutoUpdateOpen =
                com.huawei.hiai.core.settings.AiEngineSettings.getInstance(context).isAutoUpdateModelEnabled();
        if (!hasValidRequestId) {
            return false;
        }
        if (NetworkUtil.isMobileConnected(context) || NetworkUtil.isHotSpotConnected(context)) {
            return true;
        } else if (!isHiAiAutoUpdateOpen && NetworkUtil.isWifiConnected(context)) {
            return true;
        }
        return false;
    }

    /**
     * With no recorded failures it calls onSuccess once. Otherwise it calls onFailure once per
     * failure in recorded order, setting setFinished(true) only before the last call; for example,
     * three failures give false, false, true.
     */
    private void reportFailures() {
        HiAILog.d(TAG, "ouc failure status size " + failCodes.size());
        if (failCodes.size() == 0) {
            callback.onSuccess();
        } else {
            for (int i = 0; i < failCodes.size(); i++) {
                int errorCode = failCodes.get(i);
                String detail = failMessages.get(i);
                if (i == failCodes.size() - 1) {
                    callback.setFinished(true);
                    HiAILog.d(TAG, "onFinish setNeedFinish true");
                    callback.onFailure(errorCode, detail);
                } else {
                    callback.setFinished(false);
                    HiAILog.d(TAG, "onFinish setNeedFinish false");
                    callback.onFailure(errorCode, detail);
                }
            }
        }
    }

    /**
     * Records the fixed install-failure code -14 for every resource, with the installer's detail
     * text as the reason.
     */
    private void markFailures(List<String> sources, String reason) {
        for (String source : sources) {
            recordFailure(PLUGIN_INSTALL_FAIL_ERROR_CODE, source, reason);
            HiAILog.i(TAG, "update fail resourceId: " + source);
        }
    }

    /**
     * Stores the code, the reason and the scene type under the plugin id, but leaves the result of
     * a plugin that already succeeded in this run unchanged, so a later failure cannot replace a
     * success.
     */
    private void recordFailure(int code, String sourceId, String reason) {
        HiAILog.i(TAG, "phone install plugin fail errorCode: " + code + ",sourceId: " + sourceId);
        String pluginId = findPluginId(sourceId);
        recordPluginType(pluginId, sourceId);
        if (!successTimes.containsKey(pluginId)) {
            errorCodes.put(pluginId, String.valueOf(code));
            failReasons.put(pluginId, reason);
            resultCodes.put(pluginId, reason);
        }
    }

    /**
     * Order matters: the record is saved before resetState, and reportFailures reads failCodes
     * before they are cleared. resetState sets setFinished(false), so only the last call in
     * reportFailures sets it to true. A run with any success then triggers screen-off handling and
     * clears updateSuccess for the next run.
     */
    private void finishUpdate() {
        saveUpdateRecord();
        resetState();
        reportFailures();
        setJobRunningState();
        failCodes.clear();
        failMessages.clear();
        HiAILog.d(TAG, "isUpdatePluginSuccess: " + updateSuccess);
        if (updateSuccess) {
            SilentUpdateController.getInstance().handleScreenOff();
            updateSuccess = false;
        }
    }

    /**
     * For each plugin, clears earlier failure entries, then stores the milliseconds elapsed since
     * updateRecord's start and the result "1".
     */
    private void recordSuccess(List<String> sources) {
        for (String source : sources) {
            HiAILog.d(TAG, "download success sourceIds: " + source);
            String pluginId = findPluginId(source);
            if (errorCodes.containsKey(pluginId)) {
                errorCodes.remove(pluginId);
                resultCodes.remove(pluginId);
                pluginTypes.remove(pluginId);
            }
            long cost = System.currentTimeMillis() - updateRecord.getStartTime();
            recordPluginType(pluginId, source);
            successTimes.put(pluginId, String.valueOf(cost));
            resultCodes.put(pluginId, String.valueOf(PLUGIN_UPDATE_SUCCESS_RESULT_CODE));
        }
    }

    /**
     * Marks every plugin in the stored update messages as failed with the given code;
     * recordFailure skips plugins that already succeeded.
     */
    private void failAllPlugins(int code, String reason) {
        for (PriorityConfig info : PluginSilentUpdater.getInstance().loadOucMessages()) {
            recordFailure(code, info.getLabel(), reason);
        }
    }

    /**
     * Called when the network does not match a pass's flag: records -14 for every resource in both
     * lists, marks the job not ready and cancels the timeout. With retries the next flag is tried
     * (4 → 2, 2 → 6) and flag 6 finishes the run; without retries the run finishes.
     */
    private void failAllPending(List<String> first, List<String> remain, int type, String reason) {
        for (String source : first) {
            recordFailure(PLUGIN_INSTALL_FAIL_ERROR_CODE, source, reason);
            HiAILog.i(TAG, "onUpdateFailAll update fail first resourceId: " + source);
        }

        for (String source : remain) {
            recordFailure(PLUGIN_INSTALL_FAIL_ERROR_CODE, source, reason);
            HiAILog.i(TAG, "onUpdateFailAll update fail remain resourceId: " + source);
        }

        stateCallback.setReady(false);
        // Cancel the pending timeout
        removeTimeoutMessage(FIRST_BATCH);

        if (retryEnabled) {
            if (type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_1);
            } else if (type == NETWORK_ANY_UPDATE_1) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_2);
            }
            if (type == NETWORK_ANY_UPDATE_2) {
                finishUpdate();
            }
        } else {
            finishUpdate();
        }
    }

    /**
     * Runs splitOversizedGroup on every group once per group present, so a group can lose at most
     * that many of its largest members; a shrunken group, even one left with one member or none,
     * stays in groupedPlugins.
     */
    private void trimGroups() {
        for (int round = groupedPlugins.size() - 1; round >= 0; round--) {
            for (List<PriorityConfig> group : groupedPlugins) {
                splitOversizedGroup(group);
            }
        }
    }

    /**
     * Posts the timeout, sized from both batch sizes, before any install starts. With a non-empty
     * remaining list, the first batch runs and then chains into the remaining one; otherwise the
     * first list alone goes through startInstallRemain, so that batch's listener ends the pass.
     */
    private void prepareInstall(List<String> first, List<String> remain, int type) {
        handler.sendEmptyMessageDelayed(FIRST_BATCH, calcTimeout(firstBatchSize + remainBatchSize));
        HiAILog.d(TAG, "prepareInstall updateListFirst" + Arrays.toString(first.toArray()));
        HiAILog.d(TAG, "prepareInstall updateListRemain" + Arrays.toString(remain.toArray()));
        if (remain.size() > 0) {
            startInstallFirst(first, remain, type);
        } else {
            startInstallRemain(first, type);
        }
    }

    /**
     * Stores the scene of every config whose label matches; if labels repeat, the last match wins.
     */
    private void recordPluginType(String pluginId, String sourceId) {
        for (PriorityConfig info : pluginInfos) {
            if (info.getLabel().equals(sourceId)) {
                pluginTypes.put(pluginId, info.getScene());
            }
        }
    }

    /**
     * Plugin ids made of digits with no leading zero are queried as an integer, and other ids by
     * split name. An id too long for an int throws NumberFormatException and counts as version -1.
     * Both versions are recorded for the report before IncidentalUpdateManager decides whether an
     * update is needed.
     */
    public boolean isPluginValid(String pluginId, PriorityConfig pluginInfo, String sourceId) {
        int localCloudVersionNumber;
        try {
            if (Pattern.matches(REGEX_STRING, pluginId)) {
                localCloudVersionNumber = PluginManager2.getInstance().queryPluginVersion(Integer.parseInt(pluginId));
            } else {
                localCloudVersionNumber = PluginManager2.getInstance().queryPluginVersionBySplit(pluginId);
            }
        } catch (NumberFormatException | PatternSyntaxException exception) {
            HiAILog.i(TAG, "NumberFormatException: " + exception.getMessage());
            localCloudVersionNumber = Integer.parseInt(PLUGIN_VERSION_NUMBER_NOT_VALID);
        }
        int cloudVersionNumber = pluginInfo.getCount();
        resultCodeMap.put(pluginId, String.valueOf(localCloudVersionNumber));
        pluginVersionMap.put(pluginId, String.valueOf(cloudVersionNumber));
        if (!IncidentalUpdateManager.isUpdateNeeded(
                pluginId, sourceId, localCloudVersionNumber, cloudVersionNumber)) {
            HiAILog.i(TAG, "onResult, local plugin is not installed or is already up to date resultCode "
                    + resultCodes);
            return false;
        }
        return true;
    }

    /**
     * Stores the callbacks, loads the priority's plugin configs and starts a new statistics
     * record. If no messages are stored for the priority, or the priority has no configs, it marks
     * the job not ready and returns; otherwise canUpdateNow chooses between the retrying
     * flag-driven pass and a single full pass.
     */
    public void startBatchUpdate(String priorLevel, JobInstallCallback jobInstallCallback, SilentUpdateManager.UpdateWaiter jobServiceStateCallback) {
        priority = priorLevel;
        callback = jobInstallCallback;
        stateCallback = jobServiceStateCallback;
        HiAILog.d(TAG, "batch silent update, priority " + priorLevel);
        if (!PluginSilentUpdater.getInstance().containsPriority(priorLevel)) {
            HiAILog.e(TAG, "ouc message is not ready");
            jobServiceStateCallback.setReady(false);
            return;
        }
        pluginInfos = PluginSilentUpdater.getInstance().getPluginDetailsByPriority(priorLevel);
        if (pluginInfos == null || pluginInfos.isEmpty()) {
            HiAILog.e(TAG, "pluginDetailInfos is error");
            jobServiceStateCallback.setReady(false);
            return;
        }
        updateRecord = new PluginReportData();
        fillUpdateRecord();
        if (canUpdateNow()) {
            retryEnabled = true;
            registeredPluginUpdate(ONLY_BATCH);
        } else {
            retryEnabled = false;
            fullPluginUpdate(pluginInfos);
        }
    }

    /**
     * Fills in the start time, the priority and batch switch 1, and records the network type under
     * "HIAI" using the same hotspot rule as getNetworkType.
     */
    private void fillUpdateRecord() {
        updateRecord.setStartTime(System.currentTimeMillis());
        updateRecord.setPriority(priority);
        updateRecord.setBatchSwitch(REMAIN_BATCH);

        int networkType = NetworkUtil.getNetworkType(context);
        if (networkType == 1 && NetworkUtil.isHotSpotConnected(context)) {
            networkType = 2;
        }
        packageInfos.put("HIAI", String.valueOf(networkType));
        updateRecord.setPluginSize(pluginInfos.size());
    }

    /**
     * Queues one callback failure; both lists grow together so they stay index-aligned.
     */
    private void addFailure(int code, String reason) {
        failCodes.add(code);
        failMessages.add(reason);
    }

    /**
     * Greedy fit: the resources go to the first batch if they still fit under the max cache size,
     * and otherwise to the remaining batch. For a limit of 100 with 70 already used, a 40-unit
     * group goes to the remaining batch, while a later 20-unit single still joins the first batch,
     * making 90.
     */
    private void addBatchResources(List<String> first, List<String> remain, long bytes, List<String> resources) {
        if (firstBatchSize + bytes <= SilentConfigAnalyzer.getInstance().getMaxCacheSize()) {
            firstBatchSize = firstBatchSize + bytes;
            HiAILog.i(TAG, "add plugin resIds for batch first " + Arrays.toString(resources.toArray()));
            first.addAll(resources);
        } else {
            remainBatchSize = remainBatchSize + bytes;
            HiAILog.i(TAG, "add plugin resIds for batch remain" + Arrays.toString(resources.toArray()));
            remain.addAll(resources);
        }
    }

    /**
     * Sums all package sizes. If the sum is within the max cache size, it sets firstBatchSize to
     * that sum so the timeout covers it and returns true; otherwise firstBatchSize keeps the 0 set
     * by resetState.
     */
    private boolean fitsOneBatch(List<PriorityConfig> pluginInfos) {
        long sumSize = 0;
        for (int i = 0; i < pluginInfos.size(); i++) {
            PriorityConfig pluginInfo = pluginInfos.get(i);
            HiAILog.d(TAG, "compute pluginSize, pluginName " + pluginInfo.getLabel() + "  pkgsize " +
                    pluginInfo.getInterval());
            sumSize += pluginInfo.getInterval();
        }
        long batchSizeLimit = SilentConfigAnalyzer.getInstance().getMaxCacheSize();
        HiAILog.d(TAG, "plugin sumSize " + sumSize + " batchSizeLimit " + batchSizeLimit);
        if (sumSize <= batchSizeLimit) {
            HiAILog.i(TAG, "plugins will one batch update complete");
            firstBatchSize = sumSize;
            return true;
        }
        return false;
    }

    /**
     * With no eligible plugin, it moves on to the next network flag (4 → 2, 2 → 6), or for flag 6
     * marks the job not ready and finishes; in every one of these cases it returns false so the
     * caller stops this pass.
     */
    private boolean hasUpdatablePlugins(List<String> eligibleIds, int type) {
        if (eligibleIds.size() == 0) {
            HiAILog.i(TAG, "no satisfied network condition plugin need to update");
            if (type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_1);
            } else if (type == NETWORK_ANY_UPDATE_1) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_2);
            } else if (type == NETWORK_ANY_UPDATE_2) {
                stateCallback.setReady(false);
                finishUpdate();
            }
            return false;
        }
        return true;
    }

    /**
     * If the group total exceeds the max cache size, moves the largest member to singlePlugins,
     * taking the first when sizes tie. For a limit of 100 and sizes 60, 50 and 30, the total of
     * 140 removes 60 and leaves 80.
     */
    private void splitOversizedGroup(List<PriorityConfig> group) {
        long pkgSumSize = 0;
        int largestIdx = 0;
        long largestSize = 0;
        for (int idx = 0; idx < group.size(); idx++) {
            PriorityConfig candidate = group.get(idx);
            if (candidate.getInterval() > largestSize) {
                largestSize = candidate.getInterval();
                largestIdx = idx;
            }
            pkgSumSize += candidate.getInterval();
        }
        HiAILog.d(TAG, "pkgSumSize for group " + pkgSumSize);

        if (pkgSumSize > SilentConfigAnalyzer.getInstance().getMaxCacheSize()) {
            PriorityConfig oversized = group.get(largestIdx);
            HiAILog.d(TAG, "check group size over limit,remove biggest plugin " + oversized.getLabel());
            group.remove(oversized);
            singlePlugins.add(oversized);
        }
    }

    /**
     * Clears the per-pass lists and sizes; the statistics maps and failure lists are kept, so they
     * accumulate across the passes of one run.
     */
    private void resetState() {
        groupedPlugins.clear();
        singlePlugins.clear();
        pendingPlugins.clear();
        callback.setFinished(false);
        firstBatchSize = 0;
        remainBatchSize = 0;
    }

    /**
     * Removes every pending config with this plugin id, not just the first.
     */
    private void removeFromPending(String id) {
        synchronized (lock) {
            Iterator<PriorityConfig> it = pendingPlugins.iterator();
            while (it.hasNext()) {
                if (it.next().getCondition().equals(id)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Cancels the queued timeout if one is present; otherwise it only logs.
     */
    private void removeTimeoutMessage(int what) {
        HiAILog.i(TAG, "removeMessages what: " + what);
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
            HiAILog.i(TAG, "removeMessages sucdess");
        } else {
            HiAILog.e(TAG, "mHandler hasn't this message");
        }
    }

    /**
     * Resets the record and empties every static statistics map for the next run.
     */
    private void clearRecordMaps(PluginReportData data) {
        data.reset();
        resultCodes.clear();
        failReasons.clear();
        resultCodeMap.clear();
        pluginVersionMap.clear();
        packageInfos.clear();
        pluginTypes.clear();
        successTimes.clear();
        errorCodes.clear();
    }

    /**
     * After a run, medium priority clears the charging requirement and high priority clears the
     * time delay requirement in SilentUpdateState.
     */
    private void setJobRunningState() {
        HiAILog.d(TAG, "setJobRunningState");
        if (PRIORITY_MEDIUM_TYPE.equals(priority)) {
            SilentUpdateState.getInstance().setChargeNeeded(false);
        }
        if (PRIORITY_HIGH_TYPE.equals(priority)) {
            SilentUpdateState.getInstance().setTimeDelayNeeded(false);
        }
    }

    /**
     * Copies the maps into the record; when the record reports itself invalid, it is neither sent
     * nor cleared, so the map entries remain.
     */
    private void saveUpdateRecord() {
        updateRecord.setEndTime(System.currentTimeMillis());
        updateRecord.setResultCode(resultCodes);
        updateRecord.setErrorDetails(failReasons);
        updateRecord.setLocalVersions(resultCodeMap);
        updateRecord.setCloudVersions(pluginVersionMap);
        updateRecord.setNetworkType(packageInfos);
        updateRecord.setPluginSources(pluginTypes);
        updateRecord.setOucPluginSuccessList(successTimes);
        updateRecord.setOucPluginFailList(errorCodes);

        if (updateRecord.isInvalid()) {
            HiAILog.e(TAG, "pluginSilentUpdateInfo some param is empty");
            return;
        }
        ReportEventReporter.getInstance().reportPluginData(updateRecord);
        clearRecordMaps(updateRecord);
    }

    /**
     * After the remaining batch: with retries, the next network flag runs (4 → 2, 2 → 6) and flag
     * 6 ends the run; without retries, the run ends at once.
     */
    private void continueAfterRemain(int type) {
        if (retryEnabled) {
            if (type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_1);
            } else if (type == NETWORK_ANY_UPDATE_1) {
                registeredPluginUpdate(NETWORK_ANY_UPDATE_2);
            } else if (type == NETWORK_ANY_UPDATE_2) {
                finishUpdate();
            }
        } else {
            finishUpdate();
        }
    }

    /**
     * The non-retrying pass: keeps every plugin that isPluginValid accepts, whatever its network
     * flag, places them into batches and installs with flag 4, which requires network type 1.
     */
    private void fullPluginUpdate(List<PriorityConfig> pluginInfos) {
        HiAILog.i(TAG, "fullPluginUpdate start");
        resetState();
        stateCallback.setReady(true);
        List<PriorityConfig> pluginsNeedUpdate = new ArrayList<>();
        List<String> pluginIdsNeedUpate = new ArrayList<>();
        for (PriorityConfig pluginInfo : pluginInfos) {
            String sourceId = pluginInfo.getLabel();
            String id = pluginInfo.getCondition();
            // Skip plugins that need no update
            if (!isPluginValid(id, pluginInfo, sourceId)) {
                // Plugins that need no update are recorded with code -15 and reason "0".
                recordFailure(PLUGIN_VERSION_NOT_EXIST, pluginInfo.getLabel(), PLUGIN_UPDATE_FAIL_RESULT_CODE);
                HiAILog.i(TAG, "cloudPluginInfoList unContains: " + sourceId);
                continue;
            }
            pluginsNeedUpdate.add(pluginInfo);
            pluginIdsNeedUpate.add(pluginInfo.getCondition());
            pendingPlugins.add(pluginInfo);
        }
        HiAILog.d(TAG, "fullPluginUpdate, pluginIdsNeedUpate " + Arrays.toString(pluginIdsNeedUpate.toArray()));
        // Plugin silent update batch condition judgment
        List<String> updateListFirst = new ArrayList<>();
        List<String> updateListRemain = new ArrayList<>();
        if (fitsOneBatch(pluginsNeedUpdate)) {
            // Everything fits under the cache limit, so all labels go into the first list and the
            // remaining list stays empty.
            updateListFirst = pluginsNeedUpdate.stream().map(PriorityConfig::getLabel).collect(Collectors.toList());
        } else {
            // Grouping plugins by whitelist
            groupPlugins(pluginsNeedUpdate, pluginIdsNeedUpate);
            trimGroups();
            // Plugins that belong to no whitelist group are still in pendingPlugins and are
            // installed individually.
            singlePlugins.addAll(pendingPlugins);
            HiAILog.d(TAG, "handled group count " + groupedPlugins.size() + " plugins alone " + singlePlugins.size());
            // Determine which batch to place in the first and remainder according to each group
            installGroups(updateListFirst, updateListRemain);
        }
        prepareInstall(updateListFirst, updateListRemain, NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY);
    }

    /**
     * For flag 4 the installer constraint is 4 | 1 = 5, and for other flags it is 1 | 2 = 3. On
     * result 0 or any negative result, the listener starts the remaining batch; status 10 only
     * marks the install as running.
     */
    private void startInstallFirst(List<String> updateListFirst, List<String> updateListRemain, int type) {
        // A flag-4 pass needs network type 1 and a flag-2 pass needs any other type; on a mismatch
        // every resource in both lists fails and the retry chain moves on.
        if ((type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY && getNetworkType() != 1) ||
                (type == NETWORK_ANY_UPDATE_1 && getNetworkType() == 1)) {
            HiAILog.d(TAG, "startInstall network not match " + type);
            failAllPending(updateListFirst, updateListRemain, type, "networktype_fail");
            return;
        }
        int installFlag = NETWORK_POLICY_METERED | NETWORK_POLICY_NOT_ROAM;
        if (type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY) {
            installFlag = NETWORK_POLICY_NOT_METERED | NETWORK_POLICY_METERED;
        }
        HiAILog.d(TAG, "startInstall splits flag: " + installFlag);
        PluginInstaller.getInstance().startPluginInstall(
                updateListFirst, installFlag, new IPluginUpdateStateListener.Stub() {
            @Override
            public void onProgress(int splitFlag, int progress) throws RemoteException {
                HiAILog.i(TAG, "startInstall firstResourceIds onProgress: " + progress);
            }

            @Override
            public void onStatus(int splitFlag, int resultCode, String detailInfo) throws RemoteException {
                HiAILog.i(TAG, "first batch install status " + resultCode);
                if (resultCode == 10) {
                    installing = true;
                } else if (resultCode == 0) {
                    updateSuccess = true;
                    PushResponseCache.getInstance().deletePushAfterUpdate(updateListFirst);
                    recordSuccess(updateListFirst);

                    // Drops the stored update messages of the installed plugins before the
                    // remaining batch starts.
                    PluginSilentUpdater.getInstance().deleteOucMessage(pluginIdsOf(updateListFirst));

                    startInstallRemain(updateListRemain, type);

                } else if (resultCode < 0) {
                    addFailure(resultCode, detailInfo);
                    markFailures(updateListFirst, detailInfo);

                    startInstallRemain(updateListRemain, type);
                }
            }
        });
    }

    /**
     * The constraint is the flag ORed with 1, so flag 4 gives 5 and flag 2 gives 3; for flag 6 it
     * is replaced by 1 | 2 = 3.
     */
    private void startInstallRemain(List<String> resourceIds, int type) {
        HiAILog.i(TAG, "startInstall only");
        // Same network check as for the first batch; on a mismatch only this list is failed.
        if ((type == NETWORK_NOT_UPDATE_FOR_UPDATE_DELAY && getNetworkType() != 1) ||
                (type == NETWORK_ANY_UPDATE_1 && getNetworkType() == 1)) {
            HiAILog.i(TAG, "startInstall network not match " + type);
            failAllPending(Collections.emptyList(), resourceIds, type, "networktype_fail");
            return;
        }
        int netConstraint = type | NETWORK_POLICY_METERED;
        if (type == NETWORK_ANY_UPDATE_2) {
            netConstraint = NETWORK_POLICY_METERED | NETWORK_POLICY_NOT_ROAM;
        }
        RemainBatchListener listener = new RemainBatchListener(resourceIds, type);
        PluginInstaller.getInstance().startPluginInstall(resourceIds, netConstraint, listener);
    }

    /**
     * One pass for a network flag: keeps the plugins that need an update and whose flag from
     * PluginRequestManager equals this flag, then places them into batches and installs them the
     * same way as fullPluginUpdate.
     */
    private void registeredPluginUpdate(int type) {
        // Determine which plugins require an update and batch update them
        HiAILog.i(TAG, "registeredPluginUpdate start, networkFlag " + type);
        resetState();
        stateCallback.setReady(true);
        List<PriorityConfig> pluginsNeedUpdate = new ArrayList<>();

        List<String> pluginIdsNeedUpate = new ArrayList<>();
        for (PriorityConfig pluginInfo : pluginInfos) {
            String sourceId = pluginInfo.getLabel();
            String id = pluginInfo.getCondition();
            // Skip plugins that need no update
            if (!isPluginValid(id, pluginInfo, sourceId)) {
                recordFailure(PLUGIN_VERSION_NOT_EXIST, pluginInfo.getLabel(), PLUGIN_UPDATE_FAIL_RESULT_CODE);
                HiAILog.i(TAG, "pluginDetailInfosOuc unContains: " + sourceId);
                continue;
            }

            // Query the network flag of the current plugin
            Pair<Integer, String> result = PluginRequestManager.getInstance().getPluginNetworkFlag(id);
            int pluginNetworkFlag = result.first;
            String packageInfo = result.second;
            // Missing package info is recorded as a failure, but the plugin is not skipped; if it
            // installs later, recordSuccess replaces that entry.
            if (packageInfo == null || packageInfo.isEmpty()) {
                HiAILog.i(TAG, "packageInfo is error: " + sourceId);
                recordFailure(PLUGIN_VERSION_NOT_EXIST, pluginInfo.getLabel(), PLUGIN_UPDATE_FAIL_RESULT_CODE);
            }
            packageInfos.put(id, packageInfo);

            // Check if the plugin network flag matches the requested one
            if (pluginNetworkFlag == type) {
                HiAILog.d(TAG,
                        "pluginDetailInfo pluginId " + pluginInfo.getCondition() + " pluginName "
                                + pluginInfo.getLabel() + " networkFlag "
                                + pluginNetworkFlag);
                pluginsNeedUpdate.add(pluginInfo);
                pluginIdsNeedUpate.add(pluginInfo.getCondition());
                pendingPlugins.add(pluginInfo);
            }
        }

        // Check if there are any plugins that meet the conditions for updating
        if (!hasUpdatablePlugins(pluginIdsNeedUpate, type)) {
            return;
        }

        // Plugin silent update batch condition judgment
        List<String> updateListFirst = new ArrayList<>();
        List<String> updateListRemain = new ArrayList<>();
        if (fitsOneBatch(pluginsNeedUpdate)) {
            updateListFirst = pluginsNeedUpdate.stream().map(PriorityConfig::getLabel).collect(Collectors.toList());
        } else {
            // Grouping plugins by whitelist
            groupPlugins(pluginsNeedUpdate, pluginIdsNeedUpate);
            trimGroups();
            singlePlugins.addAll(pendingPlugins);
            // Determine which batch to place in the first and remainder according to each group
            installGroups(updateListFirst, updateListRemain);
        }
        // The flag is passed on so the install methods apply the matching network check and
        // constraint.
        prepareInstall(updateListFirst, updateListRemain, type);
    }
}
