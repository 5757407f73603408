package com.huawei.hiai.ui.corner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * FrameLayout with rounded top corners
 *
 */
public class TopCornerFrameLayout extends FrameLayout {

    /**
     * Owns the rounded top outline for this layout; it is created once in the constructor and
     * never replaced.
     */
    private final TopCornerHelper cornerHelper;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public TopCornerFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 定义属性
     */
    public TopCornerFrameLayout(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The helper is built after super() so the view it is given is already initialized.
        cornerHelper = new TopCornerHelper(this, context);
    }

    /**
     * onLayoutChanged
     *
     * @param changed boolean
     * @param left int
     * @param top int
     * @param right int
     * @param bottom int
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The outline is recomputed after the layout pass, so the helper reads this view's final
        // width and height.
        super.onLayout(changed, left, top, right, bottom);
        if (cornerHelper != null) {
            cornerHelper.onLayoutChanged();
        }
    }

    /**
     * setRectTop
     *
     * @param top int
     */
    public void setRectTop(int top) {
        // Top edge of the outline in pixels; the helper ignores a value equal to the current one.
        if (cornerHelper != null) {
            cornerHelper.setTop(top);
        }
    }

    /**
     * 打开/关闭角标
     *
     * @param enabled boolean
     */
    public void setTopCornerEnabled(boolean enabled) {
        if (cornerHelper != null) {
            cornerHelper.setEnabled(enabled);
        }
    }
}
