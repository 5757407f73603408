/*
 * Receives push messages and new push tokens from HMS and routes them inside the app. A message
 * must pass the context, push-channel and empty-data checks in onMessageReceived. dispatchMessage2
 * then parses it as JSON and looks up the plugin service registered for its target. A matching
 * service gets the message body through PluginMessageManager; otherwise the text is parsed again
 * for an app id, and only app 8001 is sent whole to IDS. Both sends run on the shared thread pool
 * and report result code 0 only on success; parse failures report -2, and a failed send or dropped
 * message reports nothing.
 */
package com.huawei.hiai.push.pushprocess;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.hiai.core.statistics.push.PushChannelEvent;
import com.huawei.hiai.core.statistics.push.PushChannelReporter;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.hiaif.push.PushChannelInfo;
import com.huawei.hiai.hiaif.push.PushManager;
import com.huawei.hiai.push.api.PushApi;
import com.huawei.hiai.push.engine.ids.IdsEngineInteraction;
import com.huawei.hiai.push.message.PushMessageBase;
import com.huawei.hiai.push.message.PushMessageIds;
import com.huawei.hiai.push.plugin.PluginMessageManager;
import com.huawei.hiai.utils.AppContextHolder;
import com.huawei.hiai.utils.HandlerThreadUtil;
import com.huawei.hiai.utils.MultiUserUtil2;
import com.huawei.hiai.utils.ThreadPoolExecutorUtil;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Push Message Callback Service
 */
public class PushRemoteService extends HmsMessageService {

    /**
     * str is non-empty here because onMessageReceived checks it first. The converted text str2 is
     * kept so the IDS branch can reparse it and forward exactly that text.
     */
    private void dispatchMessage2(String str) {

        PushMessageBase pushMessage;
        String str2;
        Gson gson = new Gson();
        try {
            // getBytes and the String constructor that take a charset name declare
            // UnsupportedEncodingException, which is why it shares the catch with Gson's parse
            // errors.
            str2 = new String(str.getBytes("UTF-8"), "UTF-8");
            pushMessage = gson.fromJson(str2, PushMessageBase.class);
        } catch (JsonParseException | UnsupportedEncodingException e) {
            HiAILog.e("PushRemoteService", "dispatchMessage() parse pushMessage fail. errInfo: " + e.getMessage());
            // No message object exists yet, so the report carries only result code -2, with no
            // from or to.
            reportPushMessage(null, "-2");
            return;
        }

        String target = pushMessage.getTo();
        HiAILog.d("PushRemoteService", "onMessageReceived() pushMessage to: " + target);
        Map<String, String> plugins = PushManager.pluginServices;
        // A missing or empty service name makes one reload of plugin push info before the second
        // lookup, so a plugin registered after startup can still be found; if it is still absent,
        // the message falls to the IDS branch.
        if (TextUtils.isEmpty(plugins.get(target))) {
            PushManager.getInstance().getPushInfoFromPlugin2(AppContextHolder.getAppContext());
        }
        String serviceName = plugins.get(target);
        HiAILog.d("PushRemoteService", "onMessageReceived() metaDataKeyServiceName: " + serviceName);

        if (!TextUtils.isEmpty(serviceName)) {
            sendToService(pushMessage, serviceName, pushMessage.getMessage());
        } else {
            PushMessageIds pushMessageIds;
            try {
                // Reparses the same text as PushMessageIds to read its app id; a failure here
                // reports -2 with the from and to already parsed.
                pushMessageIds = gson.fromJson(str2, PushMessageIds.class);
            } catch (JsonParseException e) {
                HiAILog.e("PushRemoteService", "parse message fail, errorInfo:" + e.getMessage());
                reportPushMessage(pushMessage, "-2");
                return;
            }

            HiAILog.d("PushRemoteService", "pushMessage appId: " + pushMessageIds.getAppId());
            // messages of app 8001 are forwarded to IDS
            if (pushMessageIds.getAppId() == 8001) {
                // From and to are overwritten so the success report names IDS_CLOUD as both ends,
                // while the JSON sent is still the original text with its own fields; any other
                // app id ends after the log above with no report.
                pushMessage.setFrom("IDS_CLOUD");
                pushMessage.setTo("IDS_CLOUD");
                sendToIds(pushMessage, str2);
            }
        }
    }

    /**
     * report push message
     *
     * @param pushMessageBase pushMessageBase
     * @param resultCode      resultCode
     */
    private void reportPushMessage(PushMessageBase pushMessageBase, String resultCode) {
        // An empty code is logged and nothing is reported. A null message leaves from and to unset
        // on the event, which the parse-failure and empty-message paths rely on.
        if (TextUtils.isEmpty(resultCode)) {
            HiAILog.e("PushRemoteService", "pushMessageReport() the resultCode is empty.");
            return;
        }

        PushChannelEvent pushChannelEvent = new PushChannelEvent();
        if (pushMessageBase != null) {
            pushChannelEvent.setFrom(pushMessageBase.getFrom());
            pushChannelEvent.setTo(pushMessageBase.getTo());
        }
        pushChannelEvent.setResultCode(resultCode);
        PushChannelReporter.getInstance().reportChannelEvent(pushChannelEvent);
    }

    /**
     * The send runs on the shared executor, not the calling thread; the report with code 0 is made
     * on the pool thread, and only when sendPushMessageJson returns true.
     */
    private void sendToIds(PushMessageBase pushMessage, String json) {
        final String finalSetStr = json;
        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean success = IdsEngineInteraction.getInstance().sendPushMessageJson(finalSetStr);
                if (success) {
                    reportPushMessage(pushMessage, "0");
                }
            }
        });
    }

    /**
     * Hands only the message body to the named plugin service, always under the package name
     * com.huawei.hiai, on the shared executor; as in sendToIds, code 0 is reported only on
     * success.
     */
    private void sendToService(PushMessageBase pushMessage, String serviceName, String content) {
        ThreadPoolExecutorUtil.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean success = PluginMessageManager.instance.sendMessageToPlugin("com.huawei.hiai",
                        serviceName, content);
                if (success) {
                    reportPushMessage(pushMessage, "0");
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * The host receives the push message and sends it to the engine side.
     *
     * @param remoteMessage Push message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        HiAILog.i("PushRemoteService", "onMessageReceived");
        // With multi-display enabled, pending messages of code 2 are removed from the shared
        // handler thread before any check, so this happens even when the message is later refused.
        if (MultiUserUtil2.isMultiDisplayEnabled()) {
            HandlerThreadUtil.getInstance().removeMessages(2);
        }
        // check push channel is open, if is closed. push message is refused.
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e("PushRemoteService", "get context fail");
            return;
        }
        // A closed push channel drops the message with no report, and this check runs before the
        // message itself is examined.
        if (!PushManager.getInstance().canOpenPushChannel(context)) {
            HiAILog.i("PushRemoteService", "onMessageReceived() push channel is off, the push message has been refused.");
            return;
        }
        if (remoteMessage == null) {
            HiAILog.e("PushRemoteService", "RemoteMessage is null.");
            return;
        }

        // A null or empty data payload is dropped here without a report.
        if (TextUtils.isEmpty(remoteMessage.getData())) {
            HiAILog.e("PushRemoteService", "Message data is null or length is 0.");
            return;
        }

        String str = remoteMessage.getData();
        if (TextUtils.isEmpty(str)) {
            HiAILog.e("PushRemoteService", "onMessageReceived() push message is empty.");
            reportPushMessage(null, "-1");
            return;
        }

        dispatchMessage2(str);
    }

    /**
     * Refresh the invocation after HMS returns the pushToken
     *
     * @param token  Push message token
     * @param bundle bundle
     */
    @Override
    public void onNewToken(String token, Bundle bundle) {
        HiAILog.i("PushRemoteService", "have received refresh pushToken.");
        // Tokens pass the same context and channel checks as messages, and an empty token is
        // ignored.
        Context context = AppContextHolder.getAppContext();
        if (context == null) {
            HiAILog.e("PushRemoteService", "get context fail");
            return;
        }
        if (!PushManager.getInstance().canOpenPushChannel(context)) {
            HiAILog.i("PushRemoteService", "onMessageReceived() push channel is off, the newToken has been refused.");
            return;
        }

        // Only a mask is logged; the token value itself never reaches the log.
        HiAILog.d("PushRemoteService", "the refresh pushToken is: ***");
        // A non-empty token is saved first, and only then is the IDS subscription step asked to
        // run.
        if (!TextUtils.isEmpty(token)) {
            /**
             * save push token
             */
            PushChannelInfo.INSTANCE.savePushToken2(token);
            // when pushToken is changed, then pushToken will be subscription to IDS
            PushApi.getInstance().subscribePushTokenToIdsIfChanged();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
