/*
 * Preference screen for two engine switches, model auto update and user experience improvement,
 * kept in step with the values behind SettingsSwitch. onCreate builds both change listeners first,
 * then loads the XML preferences into device-protected storage and binds the listeners to the two
 * SwitchPreferences. refreshSwitchStates copies the stored values into the switches on create, on
 * resume and when request code 1 returns. Turning a switch writes the new value through
 * SettingsSwitch; the auto-update change also sets the engine-center setting and reports, while
 * the user-experience change reports only when turned on.
 */
package com.huawei.hiai.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.huawei.hiai.R;
import com.huawei.hiai.core.settings.AiEngineSettings;
import com.huawei.hiai.pdk.bigreport.DOperationInfo;
import com.huawei.hiai.pdk.bigreport.ReportCoreManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.AppContextHolder;

import java.util.Calendar;

public class SettingFragment extends PreferenceFragment {
    private static final String TAG = SettingFragment.class.getSimpleName();

    /**
     * Base context of the host activity, taken in onCreate and passed to every SettingsSwitch
     * call.
     */
    private Context mContext = null;

    private SwitchPreference mAutoUpdateSwitch;

    private SwitchPreference mUserExperienceImprovement;

    /**
     * Both listeners are created in onCreate before bindPreferences, so the switches get non-null
     * listeners.
     */
    private Preference.OnPreferenceChangeListener mAutoUpdateListener;
    private Preference.OnPreferenceChangeListener mUserExperienceListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 triggers a refresh; the result code and data are not checked.
        if (requestCode == 1) {
            refreshSwitchStates();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();

        initAutoUpdateListener();
        initUserExperienceListener();

        // Set before the preferences are loaded, so they use device-protected storage.
        this.getPreferenceManager().setStorageDeviceProtected();
        this.addPreferencesFromResource(R.xml.ai_engine);
        bindPreferences();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshSwitchStates();
    }

    private void bindPreferences() {
        Preference autoUpdateObj = this.findPreference("auto_update_model");
        if (null != autoUpdateObj && autoUpdateObj instanceof SwitchPreference) {
            mAutoUpdateSwitch = (SwitchPreference) autoUpdateObj;
        }
        if (mAutoUpdateSwitch != null) {
            mAutoUpdateSwitch.setOnPreferenceChangeListener(mAutoUpdateListener);
        }

        Preference userExperienceImprovement = this.findPreference("user_experience_improve");
        if (null != userExperienceImprovement && userExperienceImprovement instanceof SwitchPreference) {
            mUserExperienceImprovement = (SwitchPreference) userExperienceImprovement;
        }
        if (mUserExperienceImprovement != null) {
            mUserExperienceImprovement.setOnPreferenceChangeListener(mUserExperienceListener);
        }

        refreshSwitchStates();
    }

    private void refreshSwitchStates() {
        // Does nothing until bindPreferences has found both switches.
        if (mUserExperienceImprovement == null || mAutoUpdateSwitch == null) {
            return;
        }

        PreferenceScreen preferenceScreen = getPreferenceScreen();

        if (SettingsSwitch.isAutoUpdateModelSwitchOn(mContext)) {
            mAutoUpdateSwitch.setChecked(true);
        } else {
            mAutoUpdateSwitch.setChecked(false);
        }
        // Each switch is added back to the screen after its state is set.
        preferenceScreen.addPreference(mAutoUpdateSwitch);

        if (SettingsSwitch.isUserExperienceImprovementSwitchOn(mContext)) {
            mUserExperienceImprovement.setChecked(true);
        } else {
            mUserExperienceImprovement.setChecked(false);
        }
        preferenceScreen.addPreference(mUserExperienceImprovement);
    }

    private void initAutoUpdateListener() {
        mAutoUpdateListener = this::onModelUpdateChanged;
    }
    private boolean onModelUpdateChanged(Preference preference, Object obj) {
        if (!(obj instanceof Boolean)) {
            return false;
        }
        boolean newValue = (Boolean) obj;
        int switchValue = SettingsSwitch.getAutoUpdateModelSwitchValue(mContext);

        // Writes only when the stored value differs, e.g. stored 1 with new true skips the write;
        // the engine-center setting and the report below run either way.
        if ((newValue ? 1 : 0) != switchValue) {
            if (newValue) {
                SettingsSwitch.setSwitchValue(mContext, "ai_engine_auto_update_model", 1);
                HiAILog.i(TAG, "Preference listener set value of model auto update switch : changed from off to on.");
                mAutoUpdateSwitch.setChecked(true);
            } else {
                SettingsSwitch.setSwitchValue(mContext, "ai_engine_auto_update_model", 0);
                HiAILog.i(TAG, "Preference listener set value of model auto update switch : changed from on to off.");
                mAutoUpdateSwitch.setChecked(false);
            }
        }

        boolean isSuccess = AiEngineSettings.getInstance(AppContextHolder.getAppContext()).setAiEngineCenterEnabled(newValue);
        reportModelUpdate(newValue, isSuccess, Binder.getCallingPid(), Binder.getCallingUid());
        // Returning true lets the preference keep the new value.
        return true;
    }

    /**
     * report event
     * @param autoUpdate new state of the auto update switch
     * @param isSucc whether the setting was applied
     * @param callingPid calling process id
     * @param callingUid calling user id
     */
    private void reportModelUpdate(boolean autoUpdate, boolean isSucc, int callingPid, int callingUid) {
        // Result is "1" when setAiEngineCenterEnabled reported success, else "0"; code "5002" is
        // sent for switching on and "5003" for switching off.
        String result = isSucc ? "1" : "0";
        DOperationInfo info = new DOperationInfo();
        info.setOperationName("setAutoUpdateModelState");
        info.setOperationTime(Calendar.getInstance().getTimeInMillis());
        info.setResult(result);
        info.setCallingPid(callingPid);
        info.setCallingUid(callingUid);
        String code = autoUpdate ? "5002" : "5003";
        ReportCoreManager.getInstance().onOperationReport(code, "model update", info);
    }

    private void initUserExperienceListener() {
        mUserExperienceListener = this::onUserExperienceChanged;
    }
    private boolean onUserExperienceChanged(Preference preference, Object obj) {
        boolean newValue = (boolean) obj;

        int switchValue = SettingsSwitch.getUserExperienceImprovementSwitchValue(mContext);

        // Same compare-then-write as the auto-update listener, but a report is sent only when the
        // switch turns on.
        if ((newValue ? 1 : 0) != switchValue) {
            if (newValue) {
                SettingsSwitch.setSwitchValue(mContext, "ai_engine_user_experience_improvement", 1);
                HiAILog.i(TAG, "Preference listener set value of hiai user experience improve improvement switch : changed from off to on.");
                mUserExperienceImprovement.setChecked(true);
                reportAiEngineCenter(Binder.getCallingPid(), Binder.getCallingUid());
            } else {
                SettingsSwitch.setSwitchValue(mContext, "ai_engine_user_experience_improvement", 0);
                HiAILog.i(TAG, "Preference listener set value of hiai user experience improve  switch : changed from on to off.");
                mUserExperienceImprovement.setChecked(false);
            }
        }

        return true;
    }

    /**
     * report event
     * @param callingPid calling process id
     * @param callingUid calling user id
     */
    private void reportAiEngineCenter(int callingPid, int callingUid) {
        // Unlike reportModelUpdate, no result is set on this report.
        DOperationInfo info = new DOperationInfo();
        info.setOperationName("setAiEngineCenter");
        info.setOperationTime(Calendar.getInstance().getTimeInMillis());
        info.setCallingPid(callingPid);
        info.setCallingUid(callingUid);
        ReportCoreManager.getInstance().onOperationReport("5004", "ai engine", info);
    }
}
