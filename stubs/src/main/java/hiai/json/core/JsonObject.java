/*
 * Stand-in for the JSON object type of a JSON helper library that the code imports under a
 * hidden package name (outside code, not in the tree); hands on to org.json.
 */
package hiai.json.core;

import org.json.JSONObject;

public class JsonObject {
    private final JSONObject object;

    JsonObject(JSONObject object) {
        this.object = object;
    }

    /**
     * The value as text, null when absent.
     */
    public String getString(String key) {
        Object value = object.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }
}
