/*
 * Checks that the settings screen mirrors and writes two Settings.Global ints. The test seeds both
 * ints, sets the normal UI mode so the activity stays open, then reads the fragment's two
 * SwitchPreferences and calls their change listeners directly. Calling the listener instead of
 * clicking isolates its return value, its write to Settings.Global and its own update of the
 * switch.
 */
package com.huawei.hiai.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.UiModeManager;
import android.content.res.Configuration;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.huawei.hiai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings: SettingActivity hosts SettingFragment, whose two switches show and write the global
 * settings the engine reads.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Calls the listener as the framework would before saving a change, where true accepts it; a
     * switch with no listener set makes this throw.
     */
    private static boolean change(SwitchPreference preference, Object value) {
        return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
    }

    @Test
    public void switchesShowAndWriteTheEngineSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds 1 for one key and 0 for the other, so the checks below show 1 read as checked and
        // 0 as unchecked.
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_auto_update_model", 1);
        Settings.Global.putInt(app.getContentResolver(), "ai_engine_user_experience_improvement", 0);

        // a phone in its normal UI mode; in any other mode the screen closes itself
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_NORMAL);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertEquals("AI engine settings", activity.getTitle().toString());
        SettingFragment fragment = (SettingFragment) activity.getFragmentManager().findFragmentById(R.id.settings_fragment);
        SwitchPreference autoUpdate = (SwitchPreference) fragment.findPreference("auto_update_model");
        SwitchPreference experience = (SwitchPreference) fragment.findPreference("user_experience_improve");
        assertEquals("Update models automatically", autoUpdate.getTitle().toString());
        assertTrue(autoUpdate.isChecked());
        assertFalse(experience.isChecked());

        // Setting false writes 0 and unchecks the switch; since the listener is called directly
        // and nothing else calls setChecked, the listener itself updates the checked state.
        assertTrue(change(autoUpdate, false));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), "ai_engine_auto_update_model"));
        assertFalse(autoUpdate.isChecked());
        assertTrue(change(experience, true));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "ai_engine_user_experience_improvement"));
        assertTrue(experience.isChecked());
        // a value that is no Boolean is refused
        assertFalse(change(autoUpdate, "on"));
    }
}
