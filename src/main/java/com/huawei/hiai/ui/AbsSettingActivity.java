/*
 * Base settings screen that closes itself on unsupported devices and otherwise applies the cutout
 * and curved-screen window settings, the settings layout, bar colors and a toolbar used as the
 * action bar. Subclasses fill in initViews, initActionBar and refreshState; onCreate calls
 * initViews before the toolbar is found and installed and initActionBar after it, while
 * refreshState runs on every onResume. Selecting the home item goes back like the back key.
 */
package com.huawei.hiai.ui;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.huawei.hiai.R;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;
import com.huawei.hiai.utils.CurvedScreenUtil;
import com.huawei.hiai.utils.DeviceUtil2;
import com.huawei.hiai.utils.DisplayCutoutHelper;

import huawei.android.widget.HwToolbar;

public abstract class AbsSettingActivity extends Activity {
    /**
     * Found and installed as the action bar in onCreate after initViews, so it is still null
     * inside initViews.
     */
    protected HwToolbar toolbar;

    /**
     * True only when the UI mode service is available and reports the normal mode type; a missing
     * service or any other type gives false.
     */
    private boolean isNormalUiMode() {
        Object service = this.getSystemService(Context.UI_MODE_SERVICE);
        if (service instanceof UiModeManager) {
            UiModeManager uiModeManager = (UiModeManager)service;
            int currentModeType = uiModeManager.getCurrentModeType();
            if (currentModeType == Configuration.UI_MODE_TYPE_NORMAL) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Added before super.onCreate and before any content view is set.
        DialogWindowUtil.setPrivateFlag(this.getWindow());
        super.onCreate(savedInstanceState);
        HiAILog.i("AbsSettingActivity","productType=" + ProductTypeUtil.getProductType());
        // Switch to the current view only on a default or tablet device or in normal UI mode, otherwise exit.
        if (!DeviceUtil2.isDefaultOrTabletDevice() && !isNormalUiMode()) {
            HiAILog.e("AbsSettingActivity", "SettingActivity should not start");
            this.finish();
            // Returns right after finish so no views are built for a closing activity.
            return;
        }
        HiAILog.d("AbsSettingActivity", "Running on a phone Device");
        DisplayCutoutHelper.applyFullScreenCutout(this);
        CurvedScreenUtil.setCurvedScreenFlag(this);

        setContentView(R.layout.setting_activity);
        // Status and navigation bars take the same app-bar sub-background color.
        getWindow().setStatusBarColor(getResources().getColor(com.huawei.uikit.hwbutton.R.color.emui_appbar_subbg));
        getWindow().setNavigationBarColor(getResources().getColor(com.huawei.uikit.hwbutton.R.color.emui_appbar_subbg));
        initViews();
        toolbar = findViewById(R.id.settings_toolbar);
        setActionBar(toolbar);
        // Runs after setActionBar, so getActionBar in subclasses returns the toolbar-backed bar.
        initActionBar();

        ListView lv = this.findViewById(android.R.id.list);
        if (null != lv) {
        }
    }

    protected abstract void initViews();

    protected abstract void initActionBar();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiAILog.i("AbsSettingActivity", "SettingActivity, onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem != null && android.R.id.home == menuItem.getItemId()) {
            // Calls super.onBackPressed directly, skipping this class's override, which only
            // delegates as well.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume, not only in onCreate, together with the subclass refresh.
        DisplayCutoutHelper.applyFullScreenCutout(this);
        CurvedScreenUtil.setCurvedScreenFlag(this);
        refreshState();
    }

    protected abstract void refreshState();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
