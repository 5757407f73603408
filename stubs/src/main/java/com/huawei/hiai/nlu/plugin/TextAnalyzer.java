/*
 * Stand-in: the text analysis of the NLU (131072) and NLP (262144) engine plugins, which are separate
 * programs. It segments, tags and scans the caller's text with plain rules.
 */
package com.huawei.hiai.nlu.plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TextAnalyzer {
    private static final Pattern TOKEN = Pattern.compile("[\\p{IsHan}]|[\\p{L}\\p{N}'@._:/-]+|[\\p{P}\\p{S}]");

    private static final String[][] ENTITY_PATTERNS = {
        {"email", "[\\w.]+@[\\w]+(\\.[\\w]+)+"}, {"url", "https?://\\S+"}, {"time", "\\b\\d{1,2}:\\d{2}\\b"},
        {"phone", "\\+?\\d{7,}"}, {"number", "\\b\\d+(\\.\\d+)?\\b"}};

    private static final String[][] INTENTIONS = {
        {"call", "call", "phone", "dial", "打", "电话"}, {"weather", "weather", "rain", "天", "气"},
        {"alarm", "alarm", "wake", "闹", "钟"}, {"music", "play", "music", "song", "播", "歌"}};

    private static final List<String> STOP_WORDS = List.of("a", "an", "the", "is", "are", "to", "of", "and", "in",
        "on", "for", "me", "i", "you", "it", "的", "了", "是", "我", "你");

    private TextAnalyzer() {
    }

    static List<String> segment(String text) {
        List<String> words = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(text == null ? "" : text);
        while (matcher.find()) {
            String word = matcher.group();
            // a trailing sentence mark is a word of its own
            if (word.length() > 1 && ".:/-".indexOf(word.charAt(word.length() - 1)) >= 0) {
                words.add(word.substring(0, word.length() - 1));
                words.add(word.substring(word.length() - 1));
            } else {
                words.add(word);
            }
        }
        return words;
    }

    static String tag(String word) {
        if (word.matches("\\d+(\\.\\d+)?")) {
            return "m";
        }
        if (word.matches("[\\p{P}\\p{S}]")) {
            return "w";
        }
        return "n";
    }

    static JSONArray wordPos(String text) throws JSONException {
        JSONArray array = new JSONArray();
        for (String word : segment(text)) {
            array.put(new JSONObject().put("word", word).put("tag", tag(word)));
        }
        return array;
    }

    static JSONArray entities(String text, Collection<String> userWords) throws JSONException {
        JSONArray array = new JSONArray();
        String rest = text == null ? "" : text;
        for (String[] entity : ENTITY_PATTERNS) {
            Matcher matcher = Pattern.compile(entity[1]).matcher(rest);
            while (matcher.find()) {
                array.put(new JSONObject().put("type", entity[0]).put("value", matcher.group()).put("start", matcher.start()));
            }
            // a span is taken by the first type that matches it
            rest = matcher.replaceAll(m -> " ".repeat(m.group().length()));
        }
        for (String word : userWords) {
            int start = rest.indexOf(word);
            if (!word.isEmpty() && start >= 0) {
                array.put(new JSONObject().put("type", "user").put("value", word).put("start", start));
            }
        }
        return array;
    }

    static String intention(String text) {
        String lower = text == null ? "" : text.toLowerCase(Locale.ROOT);
        int best = 0;
        String intention = "chat";
        for (String[] entry : INTENTIONS) {
            int hits = 0;
            for (int i = 1; i < entry.length; i++) {
                hits += lower.contains(entry[i]) ? 1 : 0;
            }
            if (hits > best) {
                best = hits;
                intention = entry[0];
            }
        }
        return intention;
    }

    static JSONArray keywords(String text) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String word : segment(text)) {
            String lower = word.toLowerCase(Locale.ROOT);
            if (!"w".equals(tag(word)) && !STOP_WORDS.contains(lower)) {
                counts.merge(lower, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(counts.entrySet());
        // stable sort: equal counts keep the order of first use
        entries.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray array = new JSONArray();
        entries.stream().limit(5).forEach(entry -> array.put(entry.getKey()));
        return array;
    }

    static List<String> sentences(String text) {
        List<String> list = new ArrayList<>();
        for (String sentence : (text == null ? "" : text).split("(?<=[.!?。！？])\\s*")) {
            if (!sentence.trim().isEmpty()) {
                list.add(sentence.trim());
            }
        }
        return list;
    }
}
