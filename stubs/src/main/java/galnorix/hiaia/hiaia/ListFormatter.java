/*
 * Stand-in for the JSON list type of a JSON helper library that the code imports under a hidden
 * package name (outside code, not in the tree); toString gives the JSON text, through org.json.
 */
package galnorix.hiaia.hiaia;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListFormatter {
    private final List<Object> list = new ArrayList<>();

    public ListFormatter fluentAddAll(Collection<?> values) {
        list.addAll(values);
        return this;
    }

    @Override
    public String toString() {
        return new JSONArray(list).toString();
    }
}
