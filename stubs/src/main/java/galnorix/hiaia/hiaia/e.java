/*
 * Stand-in for the JSON object type of a JSON helper library that the code imports under a
 * hidden package name (outside code, not in the tree); hands on to org.json.
 */
package galnorix.hiaia.hiaia;

import org.json.JSONArray;
import org.json.JSONObject;

public class e {
    private final JSONObject object;

    e(JSONObject object) {
        this.object = object;
    }

    public boolean containsKey(String key) {
        return object.has(key);
    }

    /**
     * The value as text, null when absent.
     */
    public String getString(String key) {
        Object value = object.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    /**
     * The value as int, 0 when absent or no number.
     */
    public int getIntValue(String key) {
        return object.optInt(key, 0);
    }

    /**
     * The array under the key, null when absent or no array.
     */
    public JSONArray getJSONArray(String key) {
        return object.optJSONArray(key);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
