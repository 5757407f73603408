/*
 * Decides whether this process runs its own push channel, and drives that channel. initPush runs
 * once. If HiAction's metadata claims push support, it stops there. Otherwise it marks the static
 * pushChannelOpen flag and posts a privacy-switch observer registration to the handler thread.
 * When the local flag and the AiEngine center switch are both on, it gathers plugin push services
 * into pluginServices and fetches a token if none is stored; when either is off, it removes the
 * token. openPushChannel2, closePushChannel2 and canOpenPushChannel repeat the HiAction check
 * before acting. initPushChannel2 and subscribePushTokenToIds bind to PushService only until the
 * connection arrives.
 */
package com.huawei.hiai.hiaif.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.huawei.hiai.observer.UserAgreementObserver;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.utils.AppUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.ThreadPoolExecutorUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    /**
     * Maps the plugin name read from a service's "android.huawei.push_engine" metadata to that
     * service's class name. It is filled by getPushInfoFromPlugin2, and the first service found
     * for a name is kept.
     */
    public static final Map<String, String> pluginServices = new HashMap<String, String>();
    /**
     * Becomes true once HiAction is found to lack push support. It gates openPushChannel2,
     * closePushChannel2 and canOpenPushChannel. The only assignments set it to true, so it stays
     * true for the rest of the process.
     */
    private static boolean pushChannelOpen = false;

    /**
     * Checked first by isPushChannelSwitchOn. It starts true and this class never assigns it.
     */
    private boolean pushEnabled = true;
    /**
     * Volatile so that the unlocked null check in getInstance sees a fully constructed instance.
     */
    private static volatile PushManager instance = null;
    private static final Object lock = new Object();
    /**
     * Created on the first registerPrivacyObserver call and reused for every later registration.
     */
    private static UserAgreementObserver switchObserver;

    /**
     * Set at the start of initPush, before any check, so a run that returns early still blocks
     * later runs.
     */
    private static boolean pushInitialized = false; // 推送初始化完成

    /**
     * Binding is used only to reach the service with an action. The connection unbinds as soon as
     * it connects, and a disconnect needs no handling.
     */
    private ServiceConnection hiaServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HiAILog.i("PushManager", "mServiceConnection SUCCESS");
            // Unbinds through the app context, matching the bindService call in initPushChannel2.
            AppContextHolder.getAppContext().unbindService(hiaServiceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private ServiceConnection submitServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            HiAILog.i("PushManager", "mServiceConnectionSubmit SUCCESS");
            // Unbinds through MultiUserUtil2 so that it pairs with bindServiceTopUser in
            // subscribePushTokenToIds.
            MultiUserUtil2.unbindServiceTopUser(submitServiceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private PushManager() {
    }

    /**
     * Returns false on car builds. If HiAction has no "android.huawei.support_hms_push" metadata,
     * or it is empty, returns true. Otherwise returns the "default" boolean of that JSON. For
     * example, {"default": false} returns false, which lets this process open its own channel.
     */
    private boolean isHiActionPushEnabled(Context context) {
        if ("car".equals(DeviceUtil2.getBuildCharacteristics())) {
            return false;
        }
        //获取hiAction的推送能力参数
        String pushInfo = AppUtil.getMetaData(context, "com.huawei.hiaction", "android.huawei.support_hms_push")
                .orElse("");
        HiAILog.d("PushManager", "initPushChannel() get pushInfo from HiAction : " + pushInfo);
        if (TextUtils.isEmpty(pushInfo)) {
            HiAILog.i("PushManager", "get pushInfo from HiAction failed");
            return true;
        } else {
            // Starts as true, so unparsable JSON or a missing "default" key, which throws
            // JSONException, still counts as HiAction supporting push.
            boolean isSupportPush = true;
            try {
                JSONObject returnObj = new JSONObject(pushInfo);
                isSupportPush = returnObj.getBoolean("default");
            } catch (JSONException e) {
                HiAILog.e("PushManager", "getBoolean is JSONException");
            }
            HiAILog.i("PushManager", "does HiAction support push:" + isSupportPush);
            return isSupportPush;
        }
    }

    /**
     * Removes the stored push token. Called when the switches are off during initPush, and on the
     * thread pool by closePushChannel2.
     */
    private void stopPushChannel() {
        Context context = AppContextHolder.getAppContext();
        PushChannelInfo.INSTANCE.removePushToken(context);
    }

    /**
     * The whole method is synchronized and the creation is also guarded by lock, so only one
     * instance is ever created.
     */
    public static synchronized PushManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PushManager();
                }
            }
        }
        return instance;
    }

    private void registerObserverAsync(Context context) {
        registerPrivacyObserver(context);
    }

    /**
     * Does nothing when a non-empty token is already stored. Otherwise it starts
     * PushChannelClient's work to fetch one.
     */
    private void requestPushTokenIfMissing(Context context) {
        String token = PushChannelInfo.INSTANCE.getPushTokenFromSp2(context);
        if (!TextUtils.isEmpty(token)) {
            HiAILog.i("PushManager",
                "openPushChannel() local pushToken is existed and in time, do not nedd to get it from cloud.");
            return;
        }

        PushChannelClient.INSTANCE.startWork2();
    }

    /**
     * True only when pushEnabled is true and the AiEngine center switch is open. Either one off
     * makes it false.
     */
    private boolean isPushChannelSwitchOn(Context context) {
        if (!pushEnabled) {
            HiAILog.d("PushManager", "push is closed");
            return false;
        }

        boolean isAiEngineCenter = AiEngineSettings.getInstance(context).isAiEngineCenterOpen();
        HiAILog.d("PushManager", "pushChannelSwitch() isAiEngineCenter : " + isAiEngineCenter);
        if (!isAiEngineCenter) {
            HiAILog.i("PushManager",
                "pushChannelSwitch() AiEngine switch is OFF, do not need to open push channel.");
            return false;
        }

        return true;
    }

    /**
     * Watches the secure setting for the privacy switch. Car builds use "privacy_agree_state" and
     * others use "fusion_assistant_privacy_on".
     */
    private void registerPrivacyObserver(Context context) {
        HiAILog.i("PushManager", "register HiAIEngine switch contentReceiver.");
        if (switchObserver == null) {
            switchObserver = new UserAgreementObserver(context);
        }
        Uri uri = Settings.Secure.getUriFor(
            "car".equals(DeviceUtil2.getBuildCharacteristics())
                ? "privacy_agree_state"
                : "fusion_assistant_privacy_on");
        // With multi-display enabled, registers both a content observer and a switch observer
        // through MultiUserUtil2. Otherwise it registers only with this context's resolver. The
        // false argument means only the exact URI is observed, not its descendants.
        if (MultiUserUtil2.isMultiDisplayEnabled()) {
            MultiUserUtil2.registerContentObserver(uri, false, switchObserver);
            MultiUserUtil2.registerSwitchObserver(uri, false, switchObserver);
        } else {
            context.getContentResolver().registerContentObserver(uri, false, switchObserver);
        }
    }

    /**
     * Calls checkPushCapability first, so a HiAction without push support still lets the token
     * removal run even if initPush never set the flag.
     */
    public void closePushChannel2(Context context) {
        HiAILog.i("PushManager", "closePushChannel() push channel is off.");
        checkPushCapability(context);
        if (!pushChannelOpen) {
            HiAILog.i("PushManager",
                "openPushChannel() pushChannel could not be open, because some static state donot support it.");
            return;
        }

        // Token removal runs on the shared thread pool, so this method returns without waiting for
        // it.
        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                stopPushChannel();
            }
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE to the PushService in the com.huawei.hiai package, using the
     * initPushChannel action. The binding lasts only until onServiceConnected unbinds it.
     */
    public void initPushChannel2() {
        Intent intent = new Intent();
        intent.setComponent(
            new ComponentName("com.huawei.hiai", "com.huawei.hiai.push.pushprocess.PushService"));
        intent.setAction("com.huawei.hiai.initPushChannel");
        AppContextHolder.getAppContext()
            .bindService(intent, hiaServiceConnection, Context.BIND_AUTO_CREATE);
        HiAILog.i("PushManager", "AWARENESS_PROCESS_NAME initPushChannel");
    }

    /**
     * Same pattern as initPushChannel2, but it binds for the top user through MultiUserUtil2 and
     * uses the subscriblePushTokenToIds action.
     */
    public void subscribePushTokenToIds() {
        Intent intent = new Intent();
        intent.setComponent(
            new ComponentName("com.huawei.hiai", "com.huawei.hiai.push.pushprocess.PushService"));
        intent.setAction("com.huawei.hiai.subscriblePushTokenToIds");
        MultiUserUtil2.bindServiceTopUser(intent, submitServiceConnection);
        HiAILog.i("PushManager", "AWARENESS_PROCESS_NAME subscriblePushTokenToIds");
    }

    /**
     * Try to get push information from the target the APK that declares PLUGIN_PUSH_SERVICE action
     */
    public void getPushInfoFromPlugin2(Context context) {
        // Only system-installed services are matched, and GET_META_DATA is needed so each
        // service's metadata can be read below.
        PackageManager pm = AppContextHolder.getAppContext().getPackageManager();
        List<ResolveInfo> resolveInfos =
            pm.queryIntentServices(new Intent("com.huawei.hiai.PLUGIN_PUSH_SERVICE"),
                PackageManager.MATCH_SYSTEM_ONLY | PackageManager.GET_META_DATA);
        // With no matching service, pluginServices is left unchanged.
        if (resolveInfos.size() == 0) {
            HiAILog.i("PushManager",
                "getPushInfoFromPlugin() cannot find pushService from plugins");
            return;
        }

        for (ResolveInfo info : resolveInfos) {
            ServiceInfo serviceInfo = info.serviceInfo;
            String packName = serviceInfo.packageName;
            String serviceName = serviceInfo.name;

            // get push enabled info, must be in the HiAI package
            if (!"com.huawei.hiai".equals(packName)) {
                HiAILog.d("PushManager",
                    "getPushInfoFromPlugin() the application named" + serviceName
                        + " is not belong to HiAI.");
                continue;
            }
            // A service without "android.huawei.push_engine" metadata is skipped and adds no
            // entry.
            String pluginName = AppUtil.getMetaDataFromService(context, packName, serviceName,
                "android.huawei.push_engine").orElse("");
            if (TextUtils.isEmpty(pluginName)) {
                HiAILog.e("PushManager",
                    "getPushInfoFromPlugin() get pluginName from " + pluginName + " failed");
                continue;
            }
            // A plugin name that is already mapped keeps its first service. Later services that
            // declare the same name are skipped.
            if (pluginServices.get(pluginName) != null) {
                HiAILog.i("PushManager", "getPushInfoFromPlugin() the pluginName(" + pluginName
                    + ") is already exist, the serviceName(" + serviceName + ") cannot be put");
                continue;
            }
            HiAILog.i("PushManager",
                "getPushInfoFromPlugin() get push service name from " + pluginName + " : "
                    + serviceName);
            pluginServices.put(pluginName, serviceName);
        }
    }

    /**
     * Runs initPush on the thread pool. It kills the push process through MultiUserUtil2 whether
     * or not an app context was available.
     */
    public void initPushAsync() {
        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Context context = AppContextHolder.getAppContext();
                if (context == null) {
                    HiAILog.e("PushManager", "get context fail.");
                    MultiUserUtil2.killPushProcess("PushManager");
                    return;
                }
                PushManager.this.initPush(context);
                MultiUserUtil2.killPushProcess("PushManager");
            }
        });
    }

    /**
     * Initialize push once.
     */
    public void initPush(Context context) {
        if (pushInitialized) {
            HiAILog.d("PushManager", "push has init");
            return;
        }
        pushInitialized = true;
        // When HiAction handles push, returns before setting pushChannelOpen or registering the
        // observer.
        if (isHiActionPushEnabled(context)) {
            HiAILog.i("PushManager",
                "pushChannelSwitch() Push capability of HiAction is enable, do not need to open push channel.");
            return;
        }
        pushChannelOpen = true;

        // Observer registration is posted to the handler thread, so initPush does not wait for it.
        HandlerThreadUtil.getInstance().post(() -> registerObserverAsync(context));

        // With the local flag or the AiEngine switch off, any stored token is removed instead of
        // being fetched.
        if (!isPushChannelSwitchOn(context)) {
            stopPushChannel();
            return;
        }
        // Plugin services are collected before the token request, and both run on the calling
        // thread.
        getPushInfoFromPlugin2(context);
        requestPushTokenIfMissing(context);
    }

    /**
     * Sets pushChannelOpen to true when HiAction lacks push support and never sets it back to
     * false. Once a check has opened the gate, a later HiAction report of support does not close
     * it.
     */
    public void checkPushCapability(Context context) {
        if (isHiActionPushEnabled(context)) {
            HiAILog.i("PushManager",
                "pushChannelSwitch() Push capability of HiAction is enable, do not need to open push channel.");
        } else {
            pushChannelOpen = true;
        }
    }

    /**
     * Unlike initPush, it does not check pushEnabled or the AiEngine switch. It only requires
     * pushChannelOpen, then rescans plugins and requests a missing token on the thread pool.
     */
    public void openPushChannel2(Context context) {
        HiAILog.i("PushManager", "openPushChannel() push channel is on.");
        checkPushCapability(context);
        if (!pushChannelOpen) {
            HiAILog.i("PushManager",
                "openPushChannel() pushChannel could not be open, because some static state donot support it.");
            return;
        }

        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                getPushInfoFromPlugin2(context);
                requestPushTokenIfMissing(context);
            }
        });
    }

    /**
     * True only when HiAction lacks push support and isPushChannelSwitchOn holds. PushIdsTask uses
     * it to decide whether to subscribe.
     */
    public boolean canOpenPushChannel(Context context) {
        checkPushCapability(context);
        if (!pushChannelOpen) {
            HiAILog.i("PushManager",
                "pushChannelSwitch() pushChannel could not be open.");
            return false;
        }
        return isPushChannelSwitchOn(context);
    }
}
