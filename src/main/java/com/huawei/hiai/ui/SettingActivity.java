/*
 * Concrete settings activity with no views of its own; it sets the action bar to show an up arrow
 * with no custom view and no title display, sets the title text and clears the start and end
 * icons.
 */
package com.huawei.hiai.ui;

import android.app.ActionBar;

import com.huawei.hiai.R;

import huawei.android.widget.ActionBarEx;

public class SettingActivity extends AbsSettingActivity {

    @Override
    protected void initViews() {
        // no views now
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Set again here although the base class already installed the toolbar before calling this
        // method.
        setActionBar(toolbar);
        setTitle(R.string.settings_ai_engine);
        ActionBarEx.setStartIcon(actionBar, toolbar, false, null, null);
        ActionBarEx.setEndIcon(actionBar, toolbar, false, null, null);
    }

    @Override
    protected void refreshState() {
        // no views to refresh now
    }
}
