/*
 * Tests TranslationService through its AIDL interface: EngineClient installs a plugin id, binds
 * the service, and Stub.asInterface wraps the binder. Each test drives an ITranslationInterface
 * obtained by name and records every callback in the shared events list, so a single assertEquals
 * checks both the order and the content of the answers. The interface for a name is reused until
 * releaseInterface, a destroyed one answers calls with error codes, and without plugin 393216 no
 * interface is handed out.
 */
package com.huawei.hiai.translation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.huawei.hiai.EngineClient;
import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.ITTSRequest;
import com.huawei.hiai.translation.ITTSResponse;
import com.huawei.hiai.translation.ITranslationCallback;
import com.huawei.hiai.translation.ITranslationInterface;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;
import com.huawei.hiai.translation.ITranslationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * TranslationService bound as a client binds it: each engine it hands out passes the client's requests
 * to the translation plugin (393216) and the plugin's answers back to the client's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationServiceTest {
    /**
     * JUnit builds a new test instance for each test method, so each test starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * A Stub so it can be passed through the binder interface; onTTSStart, onTTSFrame and onTTSEnd
     * record nothing, so only onVoiceGet shows speech output in the expected lists.
     */
    private final ITranslationCallback callback = new ITranslationCallback.Stub() {
        @Override
        public void onInit() {
            events.add("init");
        }

        @Override
        public void onUnInit(int err) {
            events.add("uninit " + err);
        }

        @Override
        public void onDetect(IDetectResponse response) {
            events.add("detect " + response.getErrorCode() + " " + response.getLanguage());
        }

        @Override
        public void onSupport(ISupportResponse supportResponse) {
            events.add("support " + supportResponse.getErrorCode() + " " + supportResponse.getLanguages());
        }

        @Override
        public void onTextTranslationResult(ITranslationResponse response) {
            events.add("text " + response.getErrorCode() + " " + response.getDestText());
        }

        @Override
        public void onVoiceTranslationResult(ITranslationResponse response) {
            events.add("voice " + response.getErrorCode());
        }

        @Override
        public void onTranslationState(int state) {
            events.add("state " + state);
        }

        @Override
        public void onTTSStart(int err) {
        }

        @Override
        public void onTTSFrame(byte[] ttsData) {
        }

        @Override
        public void onTTSEnd() {
        }

        @Override
        public void onVoiceGet(ITTSResponse response) {
            // Records the audio length in bytes, for example 1280 in the first test.
            events.add("tts " + response.getErrorCode() + " " + response.getAudio().length);
        }
    };

    @Test
    public void anEngineTranslatesDetectsAndSpeaksTheCallersText() throws Exception {
        // install returns 0 on success and must come before bind, since whether an engine is
        // handed out depends on the plugin being present.
        assertEquals(0, EngineClient.install("393216"));
        ITranslationService service = ITranslationService.Stub.asInterface(EngineClient.bind(TranslationService.class));
        ITranslationInterface engine = service.getInterface("text");
        // Asking twice for the same name yields the same object, not a new engine.
        assertSame(engine, service.getInterface("text"));

        engine.init(callback);
        engine.detect(new IDetectRequest("早上好"), callback);
        engine.translationText(new ITranslationRequest("Hello world!", "en", "zh"), callback);
        // A null source language still produces a translation, "hello world" in the expected list.
        engine.translationText(new ITranslationRequest("你好世界", null, "en"), callback);
        // fr to zh is expected to answer with error 201 and a null text.
        engine.translationText(new ITranslationRequest("Bonjour", "fr", "zh"), callback);
        engine.support(1, callback);
        // The expected 1280 bytes are 2 characters × 20 ms × 16000 samples per second × 2 bytes:
        // 320 samples, 640 bytes a character.
        engine.tts(new ITTSRequest("hi", "en"), callback);
        engine.startVoiceTranslation("zh", "en", false, callback);
        // 320 zero bytes of audio produce no callback of their own; starting gives "state 1", and
        // stopping gives "state 0" then "voice 0".
        engine.writeAudio(new byte[320], callback);
        engine.stopTranslation(callback);
        // 2 characters of 20 ms at 16 kHz, 16-bit
        assertEquals(List.of("init", "detect 0 zh", "text 0 你好世界!", "text 0 hello world", "text 201 null",
            "support 0 [zh]", "tts 0 1280", "state 1", "state 0", "voice 0"), events);

        service.releaseInterface("text");
        // After releaseInterface the name maps to a new engine object.
        assertNotSame(engine, service.getInterface("text"));
    }

    @Test
    public void aDestroyedEngineAnswersEveryCallWithItsError() throws Exception {
        assertEquals(0, EngineClient.install("393216"));
        ITranslationService service = ITranslationService.Stub.asInterface(EngineClient.bind(TranslationService.class));
        ITranslationInterface engine = service.getInterface("voice");
        // Destroyed before any other call, so every call below answers on the error path.
        engine.destroy();

        engine.init(callback);
        engine.detect(new IDetectRequest("hello"), callback);
        engine.stopTranslation(callback);
        engine.cancel(1, callback);
        // init reports uninit 103, detect and stopTranslation report 107, and cancel adds no event
        // at all.
        assertEquals(List.of("uninit 103", "detect 107 null", "voice 107"), events);
    }

    @Test
    public void withoutThePluginNoEngineIsHandedOut() throws Exception {
        // A different plugin id succeeds as an install but leaves the translation plugin absent.
        assertEquals(0, EngineClient.install("131072"));
        ITranslationService service = ITranslationService.Stub.asInterface(EngineClient.bind(TranslationService.class));

        assertNull(service.getInterface("text"));
        service.release();
    }
}
