/*
 * Stand-in for a JSON helper library that the code imports under a hidden package name (outside
 * code, not in the tree): parseObject as the callers use it, handing on to org.json.
 */
package galnorix.hiaia.hiaia;

import org.json.JSONException;
import org.json.JSONObject;

public final class a {
    private a() {
    }

    /**
     * Parses a JSON object text.
     *
     * @param text json text
     * @return the object, null for blank text
     * @throws d when the text is no JSON object
     */
    public static e parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new e(new JSONObject(text));
        } catch (JSONException ex) {
            throw new d(ex.getMessage(), ex);
        }
    }
}
