/*
 * Stand-in for the JSON map type of a JSON helper library that the code imports under a hidden
 * package name (outside code, not in the tree); toString gives the JSON text, through org.json.
 */
package galnorix.hiaia.hiaia;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapFormatter {
    private final Map<Object, Object> map = new LinkedHashMap<>();

    public MapFormatter fluentPutAll(Map<?, ?> values) {
        map.putAll(values);
        return this;
    }

    @Override
    public String toString() {
        return new JSONObject(map).toString();
    }
}
