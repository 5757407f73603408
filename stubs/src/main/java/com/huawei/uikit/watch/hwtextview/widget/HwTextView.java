/*
 * Stand-in for the watch UI kit's HwTextView (outside code): a plain android TextView.
 */
package com.huawei.uikit.watch.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
