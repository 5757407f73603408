/*
 * Drives AsrService through its binder, using a listener that records each callback as a short
 * string so the tests can assert the exact sequence. The first test installs the ASR plugin and
 * runs init, a lexicon update, voice detection and one listening session over two PCM chunks. It
 * then checks the events and the final result bundle. The second test installs a different plugin
 * only and expects no callbacks at all.
 */
package com.huawei.hiai.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.hiai.EngineClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * AsrService bound as a client binds it: a recognition session goes to the ASR plugin (65536) and its
 * results come back to the client's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class AsrServiceTest {
    /**
     * Callbacks in the order they arrive. The assertion compares the whole list, so an extra or
     * reordered callback fails it.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Only the last onResults bundle is kept.
     */
    private Bundle results;

    private final IAsrListener listener = new IAsrListener.Stub() {
        @Override
        public void onInit(Bundle params) {
            events.add("init " + params.getInt("sample_rate"));
        }

        @Override
        public void onBeginningOfSpeech() {
            events.add("begin");
        }

        // RMS and partial results are not recorded, so how often or when they arrive cannot affect
        // the assertions.
        @Override
        public void onRmsChanged(float rms) {
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
        }

        @Override
        public void onEndOfSpeech() {
            events.add("end");
        }

        @Override
        public void onResults(Bundle bundle) {
            results = bundle;
        }

        @Override
        public void onError(int error) {
            events.add("error " + error);
        }

        @Override
        public void onLexiconUpdated(String lexiconName, int result) {
            events.add("lexicon " + lexiconName + " " + result);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            events.add("event " + eventType);
        }
    };

    /**
     * Builds 16-bit little-endian PCM, low byte first, with samples alternating between +amplitude
     * and -amplitude. The array holds samples * 2 bytes, so 800 samples give 1600 bytes, the
     * length passed to writePcm.
     */
    private static byte[] pcm(int samples, int amplitude) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short sample = (short) (i % 2 == 0 ? amplitude : -amplitude);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        return pcm;
    }

    @Test
    public void aSessionReportsTheAudioTheCallerWrote() throws Exception {
        assertEquals(0, EngineClient.install("65536"));
        IAsrService asr = IAsrService.Stub.asInterface(EngineClient.bind(AsrService.class));

        asr.init(new Intent().putExtra("sample_rate", 8000), listener);
        asr.updateLexicon(new Intent().putExtra("lexicon_name", "contacts")
            .putStringArrayListExtra("lexicon", new ArrayList<>(List.of("Alice", "Bob"))), listener);
        asr.startVoiceDetect(new Intent(), listener);
        asr.startListening(new Intent(), listener);
        // At the 8000 Hz rate given to init, each 800-sample chunk lasts 100 ms, so the two writes
        // make the asserted 200 ms. The first chunk is silent (amplitude 0) and the second carries
        // signal.
        asr.writePcm(pcm(800, 0), 1600, listener);
        asr.writePcm(pcm(800, 3000), 1600, listener);
        asr.stopListening(listener);
        // The test expects this second stop, made after the session has already stopped, to
        // produce error 7.
        asr.stopListening(listener);

        assertEquals(List.of("init 8000", "lexicon contacts 2", "begin", "event 1", "end", "error 7"), events);
        assertEquals(200, results.getLong("duration_ms"));
        assertTrue(results.getBoolean("speech"));
        assertTrue(asr.checkServerVersion(1));
        assertFalse(asr.checkServerVersion(2));
    }

    @Test
    public void withoutThePluginNothingReachesTheListener() throws Exception {
        // Installing only plugin 131072 leaves the ASR plugin absent. Every call must then stay
        // silent, and version 1 is refused.
        assertEquals(0, EngineClient.install("131072"));
        IAsrService asr = IAsrService.Stub.asInterface(EngineClient.bind(AsrService.class));

        asr.init(new Intent(), listener);
        asr.startListening(new Intent(), listener);
        asr.stopListening(listener);
        assertTrue(events.isEmpty());
        assertFalse(asr.checkServerVersion(1));
    }
}
