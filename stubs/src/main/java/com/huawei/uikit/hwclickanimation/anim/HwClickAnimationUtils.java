/*
 * Stand-in for the UI kit's click animation helper (outside code): a press shrinks the view a
 * little, a release brings it back, both as scale animations.
 */
package com.huawei.uikit.hwclickanimation.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public final class HwClickAnimationUtils {
    private static final float PRESSED_SCALE = 0.95f;
    private static final long DURATION_MS = 100L;

    private HwClickAnimationUtils() {
    }

    public static AnimatorSet getActionDownAnimation(View view, int type) {
        return scaleTo(view, PRESSED_SCALE);
    }

    public static AnimatorSet getActionUpAnimation(View view, int type) {
        return scaleTo(view, 1.0f);
    }

    private static AnimatorSet scaleTo(View view, float scale) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, scale),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, scale));
        set.setDuration(DURATION_MS);
        return set;
    }
}
