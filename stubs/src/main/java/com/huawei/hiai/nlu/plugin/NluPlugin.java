/*
 * Stand-in: the NLU engine plugin (ability 131072), a separate program that the engine loads from its
 * split. It answers each request from the caller's text through TextAnalyzer, returns the JSON result and
 * hands it to the callback too.
 */
package com.huawei.hiai.nlu.plugin;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.pdk.interfaces.nlu.INLUPluginCallback;
import com.huawei.hiai.pdk.interfaces.nlu.INLUPluginService;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

public class NluPlugin implements IPlugin {
    private static final String SPLIT = "131072";

    private final INLUPluginService.Stub binder = new INLUPluginService.Stub() {
        @Override
        public String getWordSegment(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("words", new JSONArray(TextAnalyzer.segment(query))));
        }

        @Override
        public String getWordPos(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("pos", TextAnalyzer.wordPos(query)));
        }

        @Override
        public String getEntity(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject()
                .put("entities", TextAnalyzer.entities(query, Collections.emptyList())));
        }

        @Override
        public String getChatIntention(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("intention", TextAnalyzer.intention(query)));
        }

        @Override
        public String getAssistantIntention(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("intention", TextAnalyzer.intention(query))
                .put("entities", TextAnalyzer.entities(query, Collections.emptyList())));
        }

        @Override
        public String getChatNlpResult(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("pos", TextAnalyzer.wordPos(query))
                .put("intention", TextAnalyzer.intention(query)));
        }

        @Override
        public String getAppNlpResult(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("words", new JSONArray(TextAnalyzer.segment(query)))
                .put("entities", TextAnalyzer.entities(query, Collections.emptyList()))
                .put("intention", TextAnalyzer.intention(query)));
        }

        @Override
        public String getKeywords(String query, INLUPluginCallback callback) throws RemoteException {
            return answer(callback, () -> new JSONObject().put("keywords", TextAnalyzer.keywords(query)));
        }

        @Override
        public String getCategory(String query, INLUPluginCallback callback) throws RemoteException {
            String intention = TextAnalyzer.intention(query);
            return answer(callback, () -> new JSONObject().put("category", "chat".equals(intention) ? "other" : intention));
        }

        @Override
        public int systemInit() {
            return 0;
        }

        @Override
        public String getVersionInfo() {
            return "{\"version\":" + ApplicationInfoEx.getSplitVersionCode(SPLIT) + "}";
        }

        @Override
        public boolean checkServerVersion(int serverVersion) {
            return serverVersion <= ApplicationInfoEx.getSplitVersionCode(SPLIT);
        }
    };

    private interface Result {
        JSONObject get() throws JSONException;
    }

    private static String answer(INLUPluginCallback callback, Result result) throws RemoteException {
        String json;
        try {
            json = result.get().put("code", 0).toString();
        } catch (JSONException e) {
            json = "{\"code\":-1}";
        }
        if (callback != null) {
            callback.onNluResult(json);
        }
        return json;
    }

    @Override
    public void init(IBinder coreBinder, Context pluginContext) {
    }

    @Override
    public int getVersion() {
        return ApplicationInfoEx.getSplitVersionCode(SPLIT);
    }

    @Override
    public IBinder getPluginBinder() {
        return binder;
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void onTrim() {
    }
}
