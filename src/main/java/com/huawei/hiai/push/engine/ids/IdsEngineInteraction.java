/*
 * Turns an IDS push message into an engine action and hands it to a content provider.
 * sendPushMessageJson parses the JSON in two stages: first the PushMessageIds envelope, then its
 * message string as a PushPayload. It converts that payload with toMessageAction, and
 * sendPushMessage passes the result as JSON to ContentResolver.call. The single instance comes
 * from a holder class.
 */
package com.huawei.hiai.push.engine.ids;

import android.content.ContentResolver;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.huawei.hiai.push.message.PushMessageAction;
import com.huawei.hiai.push.message.PushMessageIds;
import com.huawei.hiai.push.message.PushPayload;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

/**
 * IDS的推送消息发给引擎的具体实现
 *
 */
public class IdsEngineInteraction {
    private static final Uri providerUri = Uri.parse("content://com.huawei.provider.hiaiengine");

    private IdsEngineInteraction() {
    }

    /**
     * The JVM initializes Holder once, on first access, which makes the lazy creation thread-safe
     * without locking.
     */
    private static class Holder {
        private static final IdsEngineInteraction INSTANCE = new IdsEngineInteraction();
    }

    public static IdsEngineInteraction getInstance() {
        return Holder.INSTANCE;
    }

    private boolean sendPushMessage(PushMessageAction pushMessage) {
        ContentResolver contentResolver = AppContextHolder.getAppContext().getContentResolver();
        if (contentResolver == null) {
            HiAILog.e("IdsEngineInteraction", "contentResolver is null");
            return false;
        }
        Gson gson = new Gson();
        try {
            // The Bundle returned by the provider is ignored, so true means only that the call did
            // not throw IllegalArgumentException, which ContentResolver raises when no provider
            // matches the authority.
            contentResolver.call(providerUri, "send_hiai_push_message", gson.toJson(pushMessage), null);
        }
        catch (IllegalArgumentException e) {
            HiAILog.e("IdsEngineInteraction", "IllegalArgumentException: do not have such provider");
            return false;
        }
        HiAILog.i("IdsEngineInteraction", "sendPushMessage success");
        return true;
    }

    /**
     * 解析IDS推送消息并发送
     *
     * @param messageJson IDS推送消息的json
     * @return 是否发送消息正常的状态
     */
    public boolean sendPushMessageJson(String messageJson) {
        HiAILog.d("IdsEngineInteraction", "sendPushMessageI() begin.");
        PushMessageIds messageIds;
        Gson gson = new Gson();
        try {
            // Gson returns null for null or empty input, caught by the check below; malformed JSON
            // raises JsonSyntaxException, a JsonParseException.
            messageIds = gson.fromJson(messageJson, PushMessageIds.class);
        }
        catch (JsonParseException e) {
            HiAILog.e("IdsEngineInteraction", "parse message fail,errorInfo:" + e.getMessage());
            return false;
        }
        if (messageIds == null) {
            HiAILog.i("IdsEngineInteraction", "Json to PushMessageIds result empty");
            return false;
        }
        PushPayload payload;
        try {
            // The content field is itself JSON text; a missing content gives null here and the
            // method returns false.
            payload = gson.fromJson(messageIds.getContent(), PushPayload.class);
        }
        catch (JsonParseException e) {
            HiAILog.e("IdsEngineInteraction", "parse message fail,errorInfo:" + e.getMessage());
            return false;
        }
        if (payload == null) {
            HiAILog.i("IdsEngineInteraction", "Json to PushMessage result empty");
            return false;
        }
        // Example: an envelope whose message field is the string {"action":"a","msg":"m"} becomes
        // an action sent as {"destaction":"a","message":"m"}.
        return sendPushMessage(payload.toMessageAction());
    }
}
