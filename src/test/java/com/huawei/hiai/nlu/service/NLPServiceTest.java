/*
 * Installs plugin splits through EngineClient, binds NLPService as a client would, and calls it
 * through its AIDL interface. With the NLP plugin installed, each analysis returns JSON whose
 * fields are checked, and imported data changes later answers. Imported user names become
 * entities, and imported gallery labels turn the gallery check true and feed the intention labels.
 * Without the plugin, analyses return null and checks return false, even after an import.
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

/**
 * NLPService bound as a client binds it: the text analyses and the imported data go to the NLP
 * plugin (262144).
 */
@RunWith(RobolectricTestRunner.class)
public class NLPServiceTest {
    @Test
    public void analysesAndImportsReachThePlugin() throws Exception {
        // install returns 0 on success; the NLU plugin 131072 is installed beside the NLP plugin.
        assertEquals(0, EngineClient.install("262144", "131072"));
        INLPService nlp = INLPService.Stub.asInterface(EngineClient.bind(NLPService.class));

        // Each answer is a JSON string; a malformed one would throw here and fail the test.
        assertEquals("call", new JSONObject(nlp.analyzeAssistantText("please call mum")).getString("intention"));
        assertEquals("[\"It rains.\",\"Take tea!\"]",
            new JSONObject(nlp.analyzeLongText("It rains. Take tea!")).getJSONArray("sentences").toString());
        // Names are separated by newlines; Zed then comes back from a later analysis as a user
        // entity.
        nlp.importUserData("Gizmo\nZed");
        JSONObject user = new JSONObject(nlp.analyzeSceneCardText("meet Zed")).getJSONArray("entities")
            .getJSONObject(0);
        assertEquals("user", user.getString("type"));
        assertEquals("Zed", user.getString("value"));

        assertFalse(nlp.checkGalleryCustomData());
        // Labels are comma separated; Beach comes back lowercased as beach.
        nlp.importGalleryCustomData("Beach,cat");
        assertTrue(nlp.checkGalleryCustomData());
        assertEquals("[\"beach\"]", new JSONObject(nlp.analyzeGalleryIntention("photos at the beach"))
            .getJSONArray("labels").toString());
    }

    @Test
    public void withoutThePluginAnalysesAnswerNullAndChecksFalse() throws Exception {
        // Only the NLU plugin is installed, so every NLP call finds no plugin to serve it.
        assertEquals(0, EngineClient.install("131072"));
        INLPService nlp = INLPService.Stub.asInterface(EngineClient.bind(NLPService.class));

        // The import is accepted without the plugin, yet the check below stays false.
        nlp.importGalleryCustomData("cat");
        assertNull(nlp.analyzeShortText("please call mum"));
        assertFalse(nlp.checkGalleryCustomData());
        assertFalse(nlp.checkServerVersion(1));
    }
}
