/*
 * Stand-in for the watch UI kit's HwProgressBar (outside code): a plain android ProgressBar.
 */
package com.huawei.uikit.watch.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class HwProgressBar extends ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
