/*
 * Stand-in for the JSON object type of a JSON helper library that the code imports under a
 * hidden package name (outside code, not in the tree); toString gives the JSON text, through
 * org.json.
 */
package shaded.json.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public class JsonMap {
    private final JSONObject object;

    public JsonMap(Map<?, ?> map) {
        this.object = new JSONObject(map);
    }

    JsonMap(JSONObject object) {
        this.object = object;
    }

    /**
     * The array under the key.
     *
     * @throws JsonException when there is none
     */
    public JSONArray getJSONArray(String key) {
        JSONArray array = object.optJSONArray(key);
        if (array == null) {
            throw new JsonException("no array " + key, null);
        }
        return array;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
