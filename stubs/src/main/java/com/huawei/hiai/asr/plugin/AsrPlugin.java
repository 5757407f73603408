/*
 * Stand-in: the ASR engine plugin (ability 65536), a separate program that the engine loads from its
 * split. It measures the 16-bit PCM the caller writes (level, speech or silence, duration) and reports
 * that to the caller's listener; it recognizes no words.
 */
package com.huawei.hiai.asr.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.asr.IAsrListener;
import com.huawei.hiai.asr.IAsrService;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;

import java.util.ArrayList;
import java.util.List;

public class AsrPlugin implements IPlugin {
    /**
     * onEvent types
     */
    public static final int EVENT_VOICE_DETECTED = 1;
    public static final int EVENT_CANCELLED = 2;

    /**
     * onError code: stopListening without a session
     */
    public static final int ERROR_NO_SESSION = 7;

    private static final String SPLIT = "65536";

    private static final double SPEECH_DB = 40.0;

    private int sampleRate = 16000;
    private boolean listening;
    private boolean detecting;
    private long pcmBytes;
    private double maxDb;
    private final List<String> lexicon = new ArrayList<>();

    private final IAsrService.Stub binder = new IAsrService.Stub() {
        @Override
        public void init(Intent intent, IAsrListener listener) throws RemoteException {
            sampleRate = intent == null ? 16000 : intent.getIntExtra("sample_rate", 16000);
            Bundle params = new Bundle();
            params.putInt("sample_rate", sampleRate);
            listener.onInit(params);
        }

        @Override
        public void startListening(Intent intent, IAsrListener listener) throws RemoteException {
            listening = true;
            pcmBytes = 0;
            maxDb = 0;
            listener.onBeginningOfSpeech();
        }

        @Override
        public void writePcm(byte[] buffer, int length, IAsrListener listener) throws RemoteException {
            double db = levelDb(buffer, Math.min(length, buffer == null ? 0 : buffer.length));
            if (detecting && db >= SPEECH_DB) {
                detecting = false;
                Bundle params = new Bundle();
                params.putDouble("level_db", db);
                listener.onEvent(EVENT_VOICE_DETECTED, params);
            }
            if (!listening) {
                return;
            }
            pcmBytes += length;
            maxDb = Math.max(maxDb, db);
            listener.onRmsChanged((float) db);
            listener.onPartialResults(result());
        }

        @Override
        public void updateLexicon(Intent intent, IAsrListener listener) throws RemoteException {
            ArrayList<String> words = intent.getStringArrayListExtra("lexicon");
            if (words != null) {
                words.stream().filter(word -> !lexicon.contains(word)).forEach(lexicon::add);
            }
            listener.onLexiconUpdated(intent.getStringExtra("lexicon_name"), lexicon.size());
        }

        @Override
        public void stopListening(IAsrListener listener) throws RemoteException {
            if (!listening) {
                listener.onError(ERROR_NO_SESSION);
                return;
            }
            listening = false;
            listener.onEndOfSpeech();
            listener.onResults(result());
        }

        @Override
        public void cancel(IAsrListener listener) throws RemoteException {
            listening = false;
            pcmBytes = 0;
            listener.onEvent(EVENT_CANCELLED, new Bundle());
        }

        @Override
        public void destroy(IAsrListener listener) {
            listening = false;
            detecting = false;
            lexicon.clear();
        }

        @Override
        public void finalDestroy() {
        }

        @Override
        public boolean checkServerVersion(int requestVersion) {
            return requestVersion <= ApplicationInfoEx.getSplitVersionCode(SPLIT);
        }

        @Override
        public void startVoiceDetect(Intent intent, IAsrListener listener) {
            detecting = true;
        }

        @Override
        public void cancelVoiceDetect(IAsrListener listener) {
            detecting = false;
        }
    };

    private Bundle result() {
        Bundle bundle = new Bundle();
        // 16-bit mono samples
        bundle.putLong("duration_ms", pcmBytes * 1000 / (2L * sampleRate));
        bundle.putBoolean("speech", maxDb >= SPEECH_DB);
        bundle.putDouble("max_level_db", maxDb);
        return bundle;
    }

    private static double levelDb(byte[] buffer, int length) {
        int samples = length / 2;
        if (samples == 0) {
            return 0;
        }
        double sum = 0;
        for (int i = 0; i < samples; i++) {
            short sample = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        double rms = Math.sqrt(sum / samples);
        return rms < 1 ? 0 : 20 * Math.log10(rms);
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
        listening = false;
    }

    @Override
    public void onTrim() {
    }
}
