package com.huawei.uikit.watch.hweventbadge.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.hweventbadge.R;
import com.huawei.uikit.watch.hweventbadge.drawable.HwEventBadgeDrawable;

/**
 * HwEventBadge API, describes the event badge animation style model.
 */
public class HwEventBadge extends com.huawei.uikit.hweventbadge.widget.HwEventBadge {
    /**
     * Each badge owns its own drawable, created before the constructor body runs.
     */
    private HwEventBadgeDrawable mEventBadgeDrawable = new HwEventBadgeDrawable();

    /**
     * Construct method for HwEventBadge.
     *
     * @param context the context
     */
    public HwEventBadge(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Construct method for HwEventBadge.
     *
     * @param context the context
     * @param attrs attribute set
     */
    public HwEventBadge(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwEventBadgeStyle);
    }

    /**
     * Construct method for HwEventBadge.
     *
     * @param context the context
     * @param attrs attribute set
     * @param defStyleAttr defStyleAttr style resource id in theme
     */
    public HwEventBadge(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are parsed before the drawable is installed, so it is configured when first
        // attached.
        mEventBadgeDrawable.parseAttrsAndInit(getContext(), attrs, defStyleAttr);
        setHwEventBadgeDrawable(mEventBadgeDrawable);
        // The same drawable is registered with the parent and used as the view background.
        setBackground(mEventBadgeDrawable);

        // The condensed typeface is applied only if the parent has created a text paint.
        if (getTextPaint() != null) {
            Typeface typeface = Typeface.create("sans-serif-condensed-medium", Typeface.NORMAL);
            getTextPaint().setTypeface(typeface);
        }
    }
}
