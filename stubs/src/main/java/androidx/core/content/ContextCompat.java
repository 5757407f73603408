/*
 * Stand-in for androidx.core's ContextCompat (androidx.core is not usable from Maven here):
 * only the member the app calls, handing on to the framework.
 */
package androidx.core.content;

import android.content.Context;

public final class ContextCompat {
    private ContextCompat() {
    }

    public static Context createDeviceProtectedStorageContext(Context context) {
        // Calls the framework with no API-level check, unlike androidx, which returns null below
        // API 24.
        return context.createDeviceProtectedStorageContext();
    }
}
