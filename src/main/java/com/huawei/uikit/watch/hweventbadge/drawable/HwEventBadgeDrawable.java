/*
 * Widens the badge in text mode for counts from 10 to 99, after the base class has computed its
 * location. The background becomes the measured count text plus a margin on each side, but never
 * narrower than the intrinsic height, and the text is centred in it. Other counts and modes keep
 * the base layout, and the drawable is invalidated afterwards.
 */
package com.huawei.uikit.watch.hweventbadge.drawable;

import android.text.TextPaint;

import java.util.Locale;

/**
 * HwEventBadge API, describes the event badge drawable style model.
 */
public class HwEventBadgeDrawable extends com.huawei.uikit.hweventbadge.drawable.HwEventBadgeDrawable {

    /**
     * The number of event badge mode text;
     */
    public static final int BADGE_MODE_TEXT = 2;

    private static final int BADGE_RECTANGLE_NUM = 10;
    private static final int DEFAULT_BADGE_MAX_NUM = 99;
    private static final int WIDTH_FACTOR_INT = 2;
    private static final float FLOAT_HALF_DIVISOR = 2.0f;
    private int mBackgroundWidth;
    private float mTextStartX;
    private int mBadgeCount = 0;
    private String mCountText = "";

    /**
     * calc badge location for badge mode is text.
     */
    @Override
    public void calcBadgeLocation() {
        super.calcBadgeLocation();
        mBadgeCount = getBadgeCount();
        if (mBadgeCount >= BADGE_RECTANGLE_NUM
            && mBadgeCount <= DEFAULT_BADGE_MAX_NUM
            && getBadgeMode() == BADGE_MODE_TEXT) {
            mCountText = String.format(Locale.getDefault(), "%d", mBadgeCount);
            TextPaint workPaint = getTextPaint();
            // With no paint nothing is measured, and this returns before invalidateSelf.
            if (workPaint == null) {
                return;
            }
            float measureText = workPaint.measureText(mCountText);

            // For example, with text 20 px wide and a 6 px margin the width is 32; an intrinsic
            // height of 36 raises it to 36, so the text starts at (36 - 20) / 2 = 8.
            mBackgroundWidth = Math.round(measureText + WIDTH_FACTOR_INT * getBadgeTextMargin());
            mBackgroundWidth = Math.max(mBackgroundWidth, getIntrinsicHeight());
            setBackgroundWidth(mBackgroundWidth);
            mTextStartX = (mBackgroundWidth - getTextPaint().measureText(mCountText)) / FLOAT_HALF_DIVISOR;
            setTextStartX(mTextStartX);
        }
        invalidateSelf();
    }
}
