/*
 * Installs only the NLU plugin, binds NLUService and checks the JSON answer to each text request.
 * A callback stub adds every answer it is sent to callbacks, so the test can compare what a call
 * returned with what was called back. Without the plugin, text calls return null, systemInit
 * returns -1, version info is null and nothing is called back.
 */
package com.huawei.hiai.nlu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.huawei.hiai.EngineClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * NLUService bound as a client binds it: each request goes to the NLU plugin (131072) and its answer
 * comes back as the return value and through the client's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class NLUServiceTest {
    /**
     * Answers in the order they are called back; JUnit makes a new test instance for each method,
     * so every test starts with an empty list.
     */
    private final List<String> callbacks = new ArrayList<>();

    private final INLUCallback callback = new INLUCallback.Stub() {
        @Override
        public void onNluResult(String result) {
            callbacks.add(result);
        }
    };

    @Test
    public void requestsAreAnsweredByThePluginFromTheCallersText() throws Exception {
        assertEquals(0, EngineClient.install("131072"));
        INLUService nlu = INLUService.Stub.asInterface(EngineClient.bind(NLUService.class));

        // The segmenter keeps 10:30 as one token and splits off the comma and the full stop.
        String words = nlu.getWordSegment("Call Alice at 10:30, please.", callback);
        assertEquals("[\"Call\",\"Alice\",\"at\",\"10:30\",\",\",\"please\",\".\"]",
            new JSONObject(words).getJSONArray("words").toString());
        // The callback gets exactly the string the call returned, once.
        assertEquals(List.of(words), callbacks);
        // A null callback is accepted; the answer still comes back as the return value.
        JSONObject entity = new JSONObject(nlu.getEntity("mail bob@example.com by 9:05", null))
            .getJSONArray("entities").getJSONObject(0);
        assertEquals("email", entity.getString("type"));
        assertEquals("bob@example.com", entity.getString("value"));
        assertEquals("weather", new JSONObject(nlu.getChatIntention("will it rain, what is the weather", callback))
            .getString("intention"));
        // A word that occurs several times is listed only once.
        assertEquals("[\"tea\",\"green\"]", new JSONObject(nlu.getKeywords("tea, green tea and the tea", callback))
            .getJSONArray("keywords").toString());
        assertEquals("m", new JSONObject(nlu.getWordPos("3 cats", callback)).getJSONArray("pos")
            .getJSONObject(0).getString("tag"));
        // One for each call that passed a callback: four, since getEntity passed null and added
        // none.
        assertEquals(4, callbacks.size());
        assertEquals(0, nlu.systemInit());
        // The installed plugin accepts version 1 and refuses 2.
        assertTrue(nlu.checkServerVersion(1));
        assertFalse(nlu.checkServerVersion(2));
    }

    @Test
    public void withoutThePluginEveryCallAnswersItsDefaultAndNeverCallsBack() throws Exception {
        // Only the NLP plugin is installed, so no NLU plugin can answer.
        assertEquals(0, EngineClient.install("262144"));
        INLUService nlu = INLUService.Stub.asInterface(EngineClient.bind(NLUService.class));

        assertNull(nlu.getWordSegment("Call Alice", callback));
        assertNull(nlu.getCategory("Call Alice", callback));
        assertEquals(-1, nlu.systemInit());
        assertNull(nlu.getVersionInfo());
        // No answer was made, so none was sent to the callback either.
        assertTrue(callbacks.isEmpty());
    }
}
