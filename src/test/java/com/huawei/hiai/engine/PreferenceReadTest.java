/*
 * Stores a long preference for one client key through PreferencesUtil, then reads it back through
 * the engine's content provider, sending a Bundle with the key and a data type as an outside
 * caller would. The read helper is the only route to the provider. The test checks three replies:
 * the stored value, zero for a key never stored, and a null reply for a data type other than long.
 */
package com.huawei.hiai.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;

import com.huawei.hiai.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's preference read, as a caller makes it: a call of method_get_preference_operate on the engine
 * provider the manifest declares.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceReadTest {
    private static final Uri ENGINE = Uri.parse("content://com.huawei.provider.hiaiengine");

    private static final String METHOD = "method_get_preference_operate";

    @Test
    public void aStoredLongComesBackUnderTheMethodNameAndAnUnknownKeyAsZero() {
        Application app = RuntimeEnvironment.getApplication();
        // the time the download dialog last asked on behalf of this client
        PreferencesUtil.storePrefLong(app, "com.example.app", 1700000000000L);

        // The reply carries the value under the method name itself, not under the preference key.
        assertEquals(1700000000000L, read(app, "com.example.app", 0).getLong(METHOD));
        Bundle unknown = read(app, "com.example.other", 0);
        // The default of -1 is passed so that a 0 here shows the provider put 0 in the reply
        // rather than leaving the entry out.
        assertEquals(0L, unknown.getLong(METHOD, -1L));
        // only type 0 (long) is read
        assertNull(read(app, "com.example.app", 1));
    }

    private static Bundle read(Application app, String key, int type) {
        Bundle args = new Bundle();
        args.putString("preference_key", key);
        args.putInt("preference_data_type", type);
        // The call sends no arg string; everything the provider needs travels in the extras
        // Bundle.
        return app.getContentResolver().call(ENGINE, METHOD, null, args);
    }
}
