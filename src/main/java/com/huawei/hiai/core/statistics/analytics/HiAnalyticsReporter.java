/*
 * Builds ordered attribute maps for interface calls, schedules and user operations, and forwards
 * events and report requests to the HiAnalytics SDK through one lazily created shared instance.
 * The constructor decides once whether reporting is disabled (watch builds). Otherwise it gives
 * the core service binder to the cloud strategy manager and configures the SDK with a collection
 * URL that manager resolves. Every public method checks the disabled flag first, so on a watch the
 * assemble methods return empty maps and the event methods do nothing. Engine version strings are
 * looked up on first use and kept in fields.
 */
package com.huawei.hiai.core.statistics.analytics;

import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;

import com.huawei.hiai.hiaid.CoreService;
import com.huawei.hiai.pdk.bigreport.DInterfaceInfo;
import com.huawei.hiai.pdk.bigreport.DOperationInfo;
import com.huawei.hiai.pdk.bigreport.DScheduleInfo;
import com.huawei.hiai.pdk.cloudstrategy.CloudStrategyManager;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DateFormatUtil;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hianalytics.process.HiAnalyticsManager;
import com.huawei.hianalytics.util.HiAnalyticTools;
import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hianalytics.v2.HiAnalyticsConf;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.TimeZone;

public class HiAnalyticsReporter {
    private static final String TAG = "a";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built reporter.
     */
    private static volatile HiAnalyticsReporter instance = null;

    /**
     * Set only in the constructor; when true, initHiAnalytics never ran, so every public method
     * returns before touching the SDK.
     */
    private boolean disabled = false;

    /**
     * Filled by getAiengineVersion on first use; while it is null or empty, each call looks it up
     * again.
     */
    private String aiengineVersion;

    /**
     * Filled by assembleOperationReportData; while it is null or empty, each operation report
     * repeats the package lookup.
     */
    private String pengineVersion;

    private HiAnalyticsReporter() {
        // The watch check comes before initHiAnalytics, so on a watch neither the core service,
        // the cloud strategy manager nor the SDK configuration is touched.
        if ("watch".equals(DeviceUtil2.getBuildCharacteristics())) {
            HiAILog.i(TAG, "product type is watch and no report");
            disabled = true;
            return;
        }
        initHiAnalytics();
    }

    /**
     * The first unsynchronized check skips the lock once the instance exists. The second check
     * inside the lock stops two racing threads from both constructing, which would run
     * initHiAnalytics twice.
     */
    public static HiAnalyticsReporter getInstance() {
        if (instance == null) {
            synchronized (HiAnalyticsReporter.class) {
                if (instance == null) {
                    instance = new HiAnalyticsReporter();
                }
            }
        }
        return instance;
    }

    /**
     * assemble interface report data for all engine
     *
     * @param childEngineType sub engine type
     * @param dInterfaceInfo  interface report info object
     * @return interface report data map
     */
    public LinkedHashMap<String, String> assembleInterfaceReportData(String childEngineType, DInterfaceInfo dInterfaceInfo) {
        // An insertion-ordered map, so keys reach the SDK in the order they are put. Callers get
        // an empty map, never null, when the info is null or reporting is disabled.
        LinkedHashMap<String, String> interfaceAnalysis = new LinkedHashMap<>();
        if (dInterfaceInfo == null || disabled) {
            HiAILog.e(TAG, "assembleInterfaceReportData input interface info is null");
            return interfaceAnalysis;
        }
        interfaceAnalysis.put("callPkg", dInterfaceInfo.getPkgName());
        interfaceAnalysis.put("aiengineVersion", getAiengineVersion());
        interfaceAnalysis.put("childEngineType", childEngineType);
        interfaceAnalysis.put("interface", dInterfaceInfo.getInterfaceName());
        interfaceAnalysis.put("result", dInterfaceInfo.getResult());
        // The detailResult key is left out entirely when the value is null or empty, rather than
        // sent blank.
        if (!TextUtils.isEmpty(dInterfaceInfo.getDetailResult())) {
            interfaceAnalysis.put("detailResult", dInterfaceInfo.getDetailResult());
        }
        // The raw run time is divided by one million before becoming text. For an integral value
        // such as 3,400,000 the division truncates, and "3" is sent.
        interfaceAnalysis.put("runTime", String.valueOf(dInterfaceInfo.getRunTime() / 1_000_000));
        interfaceAnalysis.put("callState", String.valueOf(dInterfaceInfo.getCallState()));
        interfaceAnalysis.put("callVersion", dInterfaceInfo.getCallVersion());

        return interfaceAnalysis;
    }

    /**
     * assemble schedule report data for all engine
     *
     * @param childEngineType sub engine type
     * @param dScheduleInfo   schedule report info
     * @return schedule report data map
     */
    public LinkedHashMap<String, String> assembleScheduleReportData(String childEngineType, DScheduleInfo dScheduleInfo) {
        // Returns a fresh empty map rather than null, so callers can pass the result straight to
        // onEvent.
        if (dScheduleInfo == null || disabled) {
            HiAILog.e(TAG, "scheduleInfo is null");
            return new LinkedHashMap<>(0);
        }
        // Uses the same one-million divisor as the interface report, so both runTime fields share
        // a unit.
        String runTime = String.valueOf(dScheduleInfo.getRunTime() / 1000000);
        LinkedHashMap<String, String> scheduleAnalysis = new LinkedHashMap<>();
        scheduleAnalysis.put("callPkg", dScheduleInfo.getPackageName());
        scheduleAnalysis.put("aiengineVersion", getAiengineVersion());
        scheduleAnalysis.put("childEngineType", childEngineType);
        scheduleAnalysis.put("apiName", dScheduleInfo.getApiName());
        scheduleAnalysis.put("callTimes", String.valueOf(dScheduleInfo.getCallTimes()));
        scheduleAnalysis.put("runTime", runTime);
        return scheduleAnalysis;
    }

    /**
     * assemble operation report data for all engine
     *
     * @param childEngineType  sub engine type
     * @param dOperationInfo   operation report info
     * @return operation report data map
     */
    public LinkedHashMap<String, String> assembleOperationReportData(String childEngineType, DOperationInfo dOperationInfo) {
        if (dOperationInfo == null || disabled) {
            HiAILog.e(TAG, "operationInfo is null");
            return new LinkedHashMap<>(0);
        }
        // Date takes epoch milliseconds, and the text is always formatted in the fixed GMT+8 zone
        // whatever the device zone. For example, 0 becomes "1970-01-01 08:00:00".
        Date operateDate = new Date(dOperationInfo.getOperationTime());
        String time = DateFormatUtil.formatDate(operateDate, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone("GMT+8"));
        // Unlike the other assemble methods, the calling package is resolved from the caller's pid
        // and uid instead of being read off the info object.
        String callPackage = AppUtil.getPkgName(AppContextHolder.getAppContext(), dOperationInfo.getCallingPid(), dOperationInfo.getCallingUid());

        LinkedHashMap<String, String> operationAnalysis = new LinkedHashMap<>();
        operationAnalysis.put("callPkg", callPackage);
        operationAnalysis.put("aiengineVersion", getAiengineVersion());
        operationAnalysis.put("childEngineType", childEngineType);
        operationAnalysis.put("interface", dOperationInfo.getOperationName());
        operationAnalysis.put("result", dOperationInfo.getResult());
        operationAnalysis.put("operationTime", time);

        // The pengine version is read from the installed package only while the cached value is
        // null or empty.
        if (TextUtils.isEmpty(pengineVersion)) {
            pengineVersion = AppUtil.getVersionName(AppContextHolder.getAppContext(), "com.huawei.pengine");
        }
        // When the lookup yields an empty string, the map is returned without a callVersion key
        // and a debug line is logged.
        if (!"".equals(pengineVersion)) {
            operationAnalysis.put("callVersion", pengineVersion);
            return operationAnalysis;
        }
        HiAILog.d(TAG, "assembleOperationReportData, no pengine");
        return operationAnalysis;
    }

    /**
     * Passes the arguments unchanged to HiAnalytics.onEvent; does nothing when disabled.
     */
    public void onEvent(int eventId, String event, LinkedHashMap<String, String> content) {
        if (disabled) {
            return;
        }
        HiAnalytics.onEvent(eventId, event, content);
    }

    /**
     * Asks the SDK to send what it has queued; does nothing when disabled.
     */
    public void onReport() {
        if (disabled) {
            return;
        }
        HiAnalytics.onReport();
    }

    /**
     * Stream counterpart of onEvent, with the same disabled short-circuit.
     */
    public void onStreamEvent(int eventId, String event, LinkedHashMap<String, String> content) {
        if (disabled) {
            return;
        }
        HiAnalytics.onStreamEvent(eventId, event, content);
    }

    /**
     * The binder is handed to CloudStrategyManager before initAnalyticsConf, whose URL lookup goes
     * through that same manager.
     */
    private void initHiAnalytics() {
        HiAILog.i(TAG, "initHiAnalytics is called");
        Context context = AppContextHolder.getAppContext();
        IBinder coreAgent = CoreService.getInstance(context).asBinder();

        CloudStrategyManager.getInstance().setCoreService(coreAgent);

        initAnalyticsConf(context);
        // SDK logging is switched on even if initAnalyticsConf returned early without creating a
        // configuration.
        HiAnalyticTools.enableLog(context);
    }

    /**
     * A null context or an empty server URL leaves the SDK unconfigured. The disabled flag stays
     * false, so later events are still passed to HiAnalytics.
     */
    private void initAnalyticsConf(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "constructAnalyticsConf context is null");
            return;
        }
        String serverUrl = CloudStrategyManager.getInstance().grsSyncProcess("com.huawei.cloud.hianalytics.geoip", "ROOTV2");
        if (TextUtils.isEmpty(serverUrl)) {
            HiAILog.e(TAG, "constructAnalyticsConf, report serverUrl is null");
            return;
        }
        // The SDK is told to use the current process name as the package name.
        HiAnalyticsManager.setCustomPkgName(AppUtil.getProcessName(context));

        // The same URL serves both collection indices 0 and 1. IMEI, Android ID and UUID
        // collection are turned off, and automatic reporting is triggered at a threshold of 200.
        new HiAnalyticsConf.Builder(context)
                .setCollectURL(0, serverUrl)
                .setCollectURL(1, serverUrl)
                .setEnableImei(false)
                .setEnableAndroidID(false)
                .setEnableUUID(false)
                .setAutoReportThreshold(200)
                .create();

        HiAILog.d(TAG, "constructAnalyticsConf, initialization completed");
    }

    /**
     * Lazily fetches this app's version name; a null or empty result is retried on the next call.
     */
    private String getAiengineVersion() {
        if (TextUtils.isEmpty(aiengineVersion)) {
            aiengineVersion = AppUtil.getVersionName(AppContextHolder.getAppContext());
        }
        return aiengineVersion;
    }
}
