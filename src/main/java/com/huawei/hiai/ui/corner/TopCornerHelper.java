/*
 * Clips a view to a rounded rectangle whose top corners show and whose bottom corners sit below
 * the view. The constructor reads the radius and horizontal inset from dimension resources.
 * onLayoutChanged, setTop and setEnabled all go through updateOutline, which rebuilds the
 * rectangle from the view's current size and padding. It installs a new outline provider through
 * setTopCornerOutline only when the rectangle differs from the previous one. Width and height are
 * meaningful only after layout has run, which is why the frame layout calls onLayoutChanged from
 * onLayout.
 */
package com.huawei.hiai.ui.corner;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.utils.CurvedScreenUtil;
import com.huawei.hiai.utils.DisplayCutoutHelper;
import com.huawei.uikit.phone.hwcommon.R;

/**
 * TopCornerHelper
 *
 */
public class TopCornerHelper {

    private static final String TAG = "TopCornerHelper";

    private final View view;

    /**
     * The rectangle last handed to the outline provider; it is null until the first update. Since
     * Rect.equals(null) is false, the first enabled update always installs a provider.
     */
    private Rect lastOutline;

    private boolean enabled = true;

    private int horizontalInset;

    private int cornerRadius;

    private int top;

    /**
     * Constructor for TopCornerHelper.
     *
     * @param view 顶部控件
     * @param context {@link Context}
     */
    public TopCornerHelper(View view, Context context) {
        this.view = view;
        // With no context, the radius and inset stay 0 and the curved-screen and cutout helpers
        // are not attached, but the view is still kept.
        if (context == null || context.getResources() == null) {
            HiAILog.e(TAG, "new TopCornerHelper context or getResources is null");
            return;
        }
        cornerRadius = context.getResources().getDimensionPixelSize(R.dimen.emui_drawable_corner_radius_card);
        horizontalInset =
            context.getResources().getDimensionPixelSize(com.huawei.uikit.hwbutton.R.dimen.emui_dimens_default_start);
        CurvedScreenUtil.setCurvedScreenInsetsListener(context, view);
        DisplayCutoutHelper.applyCutoutPadding(context, view);
    }

    /**
     * 设置顶部圆角
     *
     * @param view 顶部控件
     * @param rect 圆角区域
     * @param cornerRadius 圆弧
     */
    public static void setTopCornerOutline(View view, Rect rect, int cornerRadius) {
        if (view == null || rect == null) {
            HiAILog.e(TAG, "setTopCornerOutline view or rect is null");
            return;
        }
        // The provider captures rect and cornerRadius, so a changed geometry needs a new provider
        // rather than a mutated field.
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    HiAILog.e(TAG, "getOutline view or outline is null");
                    return;
                }
                outline.setRoundRect(rect, cornerRadius);
            }
        });
        view.setClipToOutline(true);
        // Makes the view query getOutline again so the new rectangle takes effect.
        view.invalidateOutline();
    }

    private void updateOutline() {
        // While disabled nothing is recomputed and lastOutline keeps its value, so re-enabling
        // with unchanged geometry keeps the provider already on the view.
        if (!enabled) {
            return;
        }
        if (view == null) {
            HiAILog.e(TAG, "updateOutline mView is null");
            return;
        }

        Rect rect = new Rect();
        rect.left = view.getPaddingStart() + horizontalInset;
        rect.right = view.getWidth() - view.getPaddingEnd() - horizontalInset;
        rect.top = top;
        // Extending the bottom by the radius moves the lower rounded corners outside the view, so
        // only the top ones appear. Example: width 1080, no padding, inset 48, height 600 and
        // radius 24 give left 48, right 1032, bottom 624.
        rect.bottom = view.getHeight() + cornerRadius;
        if (!rect.equals(lastOutline)) {
            setTopCornerOutline(view, rect, cornerRadius);
            lastOutline = rect;
        }
    }

    /**
     * onLayoutChanged
     */
    public void onLayoutChanged() {
        updateOutline();
    }

    /**
     * setTop
     *
     * @param top 顶部坐标
     */
    public void setTop(int top) {
        // An unchanged value returns early, so repeated calls do no work.
        if (this.top == top) {
            return;
        }
        this.top = top;
        updateOutline();
    }

    /**
     * 打开/关闭角标
     *
     * @param enabled boolean
     */
    public void setEnabled(boolean enabled) {
        if (view == null) {
            HiAILog.e(TAG, "setTopCornerEnabled mView is null");
            return;
        }
        this.enabled = enabled;
        // Clipping toggles right away, even though updateOutline returns at once when disabled.
        view.setClipToOutline(enabled);
        updateOutline();
    }
}
