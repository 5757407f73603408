/*
 * Stand-in: the NLP engine plugin (ability 262144), a separate program that the engine loads from its
 * split. It analyses the caller's text through TextAnalyzer; imported user words are found as entities
 * and imported gallery labels as gallery intentions.
 */
package com.huawei.hiai.nlu.plugin;

import android.content.Context;
import android.os.IBinder;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.pdk.interfaces.nlu.INLPPluginService;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class NlpPlugin implements IPlugin {
    private static final String SPLIT = "262144";

    private final Set<String> userWords = new CopyOnWriteArraySet<>();

    private final Set<String> galleryLabels = new CopyOnWriteArraySet<>();

    private final INLPPluginService.Stub binder = new INLPPluginService.Stub() {
        @Override
        public String analyzeShortText(String query) {
            return answer(() -> new JSONObject().put("pos", TextAnalyzer.wordPos(query))
                .put("entities", TextAnalyzer.entities(query, userWords)).put("intention", TextAnalyzer.intention(query)));
        }

        @Override
        public String analyzeLongText(String query) {
            return answer(() -> new JSONObject().put("sentences", new JSONArray(TextAnalyzer.sentences(query)))
                .put("keywords", TextAnalyzer.keywords(query)).put("entities", TextAnalyzer.entities(query, userWords)));
        }

        @Override
        public String analyzeSceneCardText(String query) {
            return answer(() -> new JSONObject().put("entities", TextAnalyzer.entities(query, userWords)));
        }

        @Override
        public String analyzeAssistantText(String query) {
            return answer(() -> new JSONObject().put("intention", TextAnalyzer.intention(query))
                .put("entities", TextAnalyzer.entities(query, userWords)));
        }

        @Override
        public void importUserData(String query) {
            userWords.addAll(split(query));
        }

        @Override
        public String analyzeGalleryIntention(String query) {
            JSONArray labels = new JSONArray();
            String lower = query == null ? "" : query.toLowerCase(Locale.ROOT);
            galleryLabels.stream().filter(lower::contains).forEach(labels::put);
            return answer(() -> new JSONObject().put("labels", labels)
                .put("entities", TextAnalyzer.entities(query, userWords)));
        }

        @Override
        public void importGalleryCustomData(String query) {
            split(query).forEach(label -> galleryLabels.add(label.toLowerCase(Locale.ROOT)));
        }

        @Override
        public boolean checkGalleryCustomData() {
            return !galleryLabels.isEmpty();
        }

        @Override
        public boolean checkServerVersion(int serverVersion) {
            return serverVersion <= ApplicationInfoEx.getSplitVersionCode(SPLIT);
        }
    };

    private interface Result {
        JSONObject get() throws JSONException;
    }

    private static String answer(Result result) {
        try {
            return result.get().put("code", 0).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    private static Set<String> split(String data) {
        Set<String> words = new CopyOnWriteArraySet<>();
        for (String word : (data == null ? "" : data).split("[,;\\n]")) {
            if (!word.trim().isEmpty()) {
                words.add(word.trim());
            }
        }
        return words;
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
        userWords.clear();
        galleryLabels.clear();
    }

    @Override
    public void onTrim() {
    }
}
