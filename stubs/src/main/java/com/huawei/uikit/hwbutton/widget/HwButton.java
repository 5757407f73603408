/*
 * Stand-in for the UI kit's HwButton base (outside code): a plain android Button that keeps the
 * click-animation switch the watch HwButton overrides.
 */
package com.huawei.uikit.hwbutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class HwButton extends Button {
    private boolean clickAnimationEnabled;

    public HwButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    public void setClickAnimationEnabled(boolean clickAnimationEnabled) {
        this.clickAnimationEnabled = clickAnimationEnabled;
    }
}
