/*
 * Stand-in for a JSON helper library that the code imports under a hidden package name (outside
 * code, not in the tree): parseObject as the callers use it, handing on to org.json.
 */
package hiai.json.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {
    private JsonParser() {
    }

    /**
     * Parses a JSON object text.
     *
     * @throws IllegalArgumentException when the text is no JSON object
     */
    public static JsonObject parseObject(String text) {
        try {
            return new JsonObject(new JSONObject(text));
        } catch (JSONException | NullPointerException ex) {
            throw new IllegalArgumentException("not a json object", ex);
        }
    }
}
