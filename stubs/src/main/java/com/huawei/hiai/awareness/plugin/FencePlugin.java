/*
 * Stand-in: the awareness plugins (split "awareness": 0x30000, 0x30003, 0x30006, 0x30007; split "swing":
 * 0x30001), separate programs that AwarenessPluginManager loads by class name. Each keeps the fences a
 * caller registers. Its binder is a Messenger: a request is a service message (JSON under
 * "requestMessage": session.messageName registerFences or unregisterFences, the fence under
 * content.contentDatas[0].payload.fenceInfo) and the answer goes to msg.replyTo as the matching
 * "...Result" message under "responseMessage", in the form PayloadParser reads.
 */
package com.huawei.hiai.awareness.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.huawei.hiai.pdk.pluginbridge.IPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class FencePlugin implements IPlugin {
    private final Map<String, JSONObject> fences = new ConcurrentHashMap<>();

    private int trimCount;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String answer;
            try {
                answer = answer(new JSONObject(msg.getData().getString("requestMessage", "{}")));
            } catch (JSONException e) {
                answer = null;
            }
            if (answer == null || msg.replyTo == null) {
                return;
            }
            Message reply = Message.obtain();
            Bundle data = new Bundle();
            data.putString("responseMessage", answer);
            reply.setData(data);
            try {
                msg.replyTo.send(reply);
            } catch (RemoteException e) {
                fences.clear();
            }
        }
    });

    private String answer(JSONObject request) throws JSONException {
        JSONObject session = request.optJSONObject("session");
        String name = session == null ? "" : session.optString("messageName");
        JSONArray datas = request.optJSONObject("content") == null ? null
            : request.getJSONObject("content").optJSONArray("contentDatas");
        JSONObject fence = datas == null || datas.length() == 0 ? null
            : datas.getJSONObject(0).getJSONObject("payload").optJSONObject("fenceInfo");
        String id = fence == null ? "" : fence.optString("identifier");
        JSONObject payload;
        if ("registerFences".equals(name) && !id.isEmpty()) {
            fences.put(id, fence);
            payload = new JSONObject().put("fenceInfo", fence);
        } else if ("unregisterFences".equals(name) && fences.containsKey(id)) {
            payload = new JSONObject().put("fenceInfo", fences.remove(id));
        } else {
            name = "executeCommand";
            payload = new JSONObject().put("executeResult", new JSONObject().put("code", -1)
                .put("extra", id.isEmpty() ? "no fence in request" : "unknown fence " + id));
        }
        JSONObject answerSession = new JSONObject().put("messageName", name + "Result")
            .put("messageId", session == null ? "" : session.optString("messageId"));
        return new JSONObject().put("session", answerSession).put("content", new JSONObject()
            .put("contentDatas", new JSONArray().put(new JSONObject().put("payload", payload)))).toString();
    }

    /**
     * @return the identifiers of the registered fences
     */
    public java.util.Set<String> getFences() {
        return fences.keySet();
    }

    public int getTrimCount() {
        return trimCount;
    }

    @Override
    public void init(IBinder coreBinder, Context pluginContext) {
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public IBinder getPluginBinder() {
        return messenger.getBinder();
    }

    @Override
    public void onRelease() {
        fences.clear();
    }

    @Override
    public void onTrim() {
        trimCount++;
    }
}
