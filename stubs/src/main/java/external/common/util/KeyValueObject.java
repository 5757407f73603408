/*
 * Stand-in for a key-value JSON type of a helper library that the code imports under a hidden
 * package name (outside code, not in the tree); toString gives the JSON text, through org.json.
 */
package external.common.util;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class KeyValueObject {
    private final Map<String, String> values = new LinkedHashMap<>();

    public KeyValueObject put(String key, String value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(values).toString();
    }
}
