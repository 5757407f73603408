/*
 * Stand-in: the translation engine plugin (ability 393216), a separate program that the engine loads from
 * its split. Each engine name gets its own engine: it tells a text's language from its script, translates
 * between English and Chinese word by word through a small glossary (unknown words stay as they are),
 * speaks a text as one tone per character, and counts the audio of a voice session.
 */
package com.huawei.hiai.translation.plugin;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginCallback;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginInterface;
import com.huawei.hiai.pdk.interfaces.translation.ITranslationPluginService;
import com.huawei.hiai.pdk.pluginbridge.IPlugin;
import com.huawei.hiai.translation.IDetectRequest;
import com.huawei.hiai.translation.IDetectResponse;
import com.huawei.hiai.translation.ISupportResponse;
import com.huawei.hiai.translation.ITTSRequest;
import com.huawei.hiai.translation.ITTSResponse;
import com.huawei.hiai.translation.ITranslationRequest;
import com.huawei.hiai.translation.ITranslationResponse;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationPlugin implements IPlugin {
    /**
     * error codes in the responses
     */
    public static final int ERROR_UNSUPPORTED_LANGUAGE = 201;
    public static final int ERROR_NO_AUDIO = 202;

    private static final String SPLIT = "393216";
    private static final int SAMPLE_RATE = 16000;
    private static final List<String> TEXT_LANGUAGES = List.of("en", "zh");
    private static final List<String> VOICE_LANGUAGES = List.of("zh");
    private static final String[][] GLOSSARY = {{"hello", "你好"}, {"world", "世界"}, {"good", "好"},
        {"morning", "早上"}, {"thank", "谢谢"}, {"you", "你"}, {"i", "我"}, {"love", "爱"}, {"tea", "茶"},
        {"water", "水"}, {"car", "车"}, {"music", "音乐"}};

    private final Map<String, Engine> engines = new ConcurrentHashMap<>();

    private final ITranslationPluginService.Stub binder = new ITranslationPluginService.Stub() {
        @Override
        public ITranslationPluginInterface getInterface(String engineName) {
            return engines.computeIfAbsent(engineName, name -> new Engine());
        }

        @Override
        public void releaseInterface(String engineName) {
            engines.remove(engineName);
        }
    };

    static String detectLanguage(String text) {
        if (text == null) {
            return "und";
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            switch (script) {
                case HAN:
                    return "zh";
                case HIRAGANA:
                case KATAKANA:
                    return "ja";
                case HANGUL:
                    return "ko";
                case CYRILLIC:
                    return "ru";
                case LATIN:
                    return "en";
                default:
                    break;
            }
        }
        return "und";
    }

    static String translate(String text, String src, String dest) {
        if (src.equals(dest)) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        if ("en".equals(src)) {
            Matcher matcher = Pattern.compile("\\p{L}+|\\P{L}+").matcher(text);
            while (matcher.find()) {
                String part = matcher.group();
                String[] hit = Arrays.stream(GLOSSARY).filter(entry -> entry[0].equalsIgnoreCase(part)).findFirst()
                    .orElse(null);
                out.append(hit == null ? part : hit[1]);
            }
            // Chinese words are written without spaces between them
            return out.toString().replaceAll("(?<=\\p{IsHan})\\s+(?=\\p{IsHan})", "");
        }
        int i = 0;
        while (i < text.length()) {
            String[] hit = null;
            for (String[] entry : GLOSSARY) {
                if (text.startsWith(entry[1], i) && (hit == null || entry[1].length() > hit[1].length())) {
                    hit = entry;
                }
            }
            if (hit == null) {
                out.append(text.charAt(i));
                i++;
                continue;
            }
            if (out.length() > 0 && Character.isLetter(out.charAt(out.length() - 1))) {
                out.append(' ');
            }
            out.append(hit[0]);
            i += hit[1].length();
        }
        return out.toString();
    }

    static byte[] speak(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int samples = SAMPLE_RATE / 50;
        for (int c : text.codePoints().toArray()) {
            // 20 ms per character, its pitch taken from the character
            double frequency = 200 + (c % 50) * 10;
            for (int i = 0; i < samples; i++) {
                short sample = Character.isWhitespace(c) ? 0
                    : (short) (8000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
                out.write(sample & 0xff);
                out.write((sample >> 8) & 0xff);
            }
        }
        return out.toByteArray();
    }

    private static final class Engine extends ITranslationPluginInterface.Stub {
        private String srcLang;
        private String destLang;
        private long audioBytes;
        private boolean inSession;

        @Override
        public void init(ITranslationPluginCallback callback) throws RemoteException {
            callback.onInit();
        }

        @Override
        public void detect(IDetectRequest request, ITranslationPluginCallback callback) throws RemoteException {
            callback.onDetect(new IDetectResponse(0, detectLanguage(request.getText())));
        }

        @Override
        public void support(int checkMode, ITranslationPluginCallback callback) throws RemoteException {
            // check mode 0: text translation, otherwise voice translation
            callback.onSupport(new ISupportResponse(0, checkMode == 0 ? TEXT_LANGUAGES : VOICE_LANGUAGES));
        }

        @Override
        public void translationText(ITranslationRequest request, ITranslationPluginCallback callback)
            throws RemoteException {
            String src = request.getSrcLanguage() == null ? detectLanguage(request.getText()) : request.getSrcLanguage();
            String dest = request.getDestLanguage();
            if (!TEXT_LANGUAGES.contains(src) || !TEXT_LANGUAGES.contains(dest)) {
                callback.onTextTranslationResult(ITranslationResponse.createError(ERROR_UNSUPPORTED_LANGUAGE));
                return;
            }
            callback.onTextTranslationResult(new ITranslationResponse(0, src, dest, request.getText(),
                translate(request.getText(), src, dest)));
        }

        @Override
        public void startTranslation(String srcLang, String destLang, ITranslationPluginCallback callback)
            throws RemoteException {
            startVoiceTranslation(srcLang, destLang, false, callback);
        }

        @Override
        public void startVoiceTranslation(String srcLang, String destLang, boolean feedBackFlag,
            ITranslationPluginCallback callback) throws RemoteException {
            if (!VOICE_LANGUAGES.contains(srcLang) || !TEXT_LANGUAGES.contains(destLang)) {
                callback.onVoiceTranslationResult(ITranslationResponse.createError(ERROR_UNSUPPORTED_LANGUAGE));
                return;
            }
            this.srcLang = srcLang;
            this.destLang = destLang;
            audioBytes = 0;
            inSession = true;
            callback.onTranslationState(1);
        }

        @Override
        public void writeAudio(byte[] audio, ITranslationPluginCallback callback) {
            if (inSession && audio != null) {
                audioBytes += audio.length;
            }
        }

        @Override
        public void stopTranslation(ITranslationPluginCallback callback) throws RemoteException {
            boolean hadAudio = inSession && audioBytes > 0;
            inSession = false;
            callback.onTranslationState(0);
            callback.onVoiceTranslationResult(hadAudio
                ? new ITranslationResponse(0, srcLang, destLang, null, null)
                : ITranslationResponse.createError(ERROR_NO_AUDIO));
        }

        @Override
        public void tts(ITTSRequest request, ITranslationPluginCallback callback) throws RemoteException {
            String language = request.getLanguage() == null ? detectLanguage(request.getText()) : request.getLanguage();
            if (!TEXT_LANGUAGES.contains(language.toLowerCase(Locale.ROOT))) {
                callback.onTTSStart(ERROR_UNSUPPORTED_LANGUAGE);
                callback.onVoiceGet(ITTSResponse.createError(ERROR_UNSUPPORTED_LANGUAGE));
                return;
            }
            byte[] audio = speak(request.getText());
            callback.onTTSStart(0);
            callback.onTTSFrame(audio);
            callback.onTTSEnd();
            callback.onVoiceGet(new ITTSResponse(0, audio, SAMPLE_RATE));
        }

        @Override
        public void cancel(int sessionId, ITranslationPluginCallback callback) throws RemoteException {
            inSession = false;
            audioBytes = 0;
            callback.onTranslationState(0);
        }

        @Override
        public boolean checkServerVersion(int version) {
            return version <= ApplicationInfoEx.getSplitVersionCode(SPLIT);
        }

        @Override
        public void destroy() {
            inSession = false;
        }

        @Override
        public void binderDied() {
            inSession = false;
        }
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
        engines.clear();
    }

    @Override
    public void onTrim() {
    }
}
