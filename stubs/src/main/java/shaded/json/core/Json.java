/*
 * Stand-in for a JSON helper library that the code imports under a hidden package name (outside
 * code, not in the tree): parseObject as the callers use it, handing on to org.json.
 */
package shaded.json.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class Json {
    private Json() {
    }

    /**
     * Parses a JSON object text.
     *
     * @throws JsonException when the text is no JSON object
     */
    public static JsonMap parseObject(String text) {
        if (text == null) {
            throw new JsonException("text is null", null);
        }
        try {
            return new JsonMap(new JSONObject(text));
        } catch (JSONException ex) {
            throw new JsonException(ex.getMessage(), ex);
        }
    }
}
