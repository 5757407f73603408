package com.huawei.uikit.watch.hwbutton.widget;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;

import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.huawei.uikit.watch.hwbutton.R;

/**
 * HwButton which support for elastic and translucency click animation.
 */
public class HwButton extends com.huawei.uikit.hwbutton.widget.HwButton {
    private static final String TAG = "HwButton";

    private AnimatorSet actionDownAnimator = null;

    private AnimatorSet actionUpAnimator = null;
    /**
     * Overwritten in the constructor, so this stays false unless hwClickAnimationEnabled is set in
     * XML or the theme style.
     */
    private boolean clickAnimationEnabled = true;

    /**
     * Construct method for HwButton.
     *
     * @param context context
     */
    public HwButton(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Construct method for HwButton.
     *
     * @param context context
     * @param attrs attribute set
     */
    public HwButton(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwButtonStyle);
    }

    /**
     * Construct method for HwButton.
     *
     * @param context context
     * @param attrs attribute set
     * @param defStyleAttr defStyleAttr style resource id in theme
     */
    public HwButton(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs after the parent constructor and reads the watch styleable with the same
        // defStyleAttr, so the theme default style applies here too.
        parseAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private void parseAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means only the XML attributes and the theme style given by
        // defStyleAttr are consulted.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwButton,
                defStyleAttr, 0);
        clickAnimationEnabled = typedArray.getBoolean(R.styleable.HwButton_hwClickAnimationEnabled,
                false);
        // The TypedArray is released here and must not be read after this line.
        typedArray.recycle();
    }

    /**
     * Whether the click animation is enabled.
     *
     * @return whether the click animation is enable or not
     */
    @Override
    public boolean isClickAnimationEnabled() {
        return clickAnimationEnabled;
    }

    /**
     * Touch event related processing.
     *
     * @param motionEvent touch event bundle
     * @return true when touch event consumed
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // A null event returns false without reaching the parent handler.
        if (motionEvent == null) {
            Log.w(TAG, "onTouchEvent: MotionEvent motionEvent is null!");
            return false;
        }

        // If not enable click animation or not enabled then do nothing.
        if (!clickAnimationEnabled || !this.isEnabled()) {
            // With the animation off or the button disabled, touch handling is exactly the
            // parent's.
            return super.onTouchEvent(motionEvent);
        }

        // getAction() keeps pointer-index bits, so secondary-pointer events go to default and
        // start no animation.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Cancel the release animation so only one of the press and release animations
                // runs at a time.
                if (null != actionUpAnimator) {
                    actionUpAnimator.cancel();
                }
                // A new AnimatorSet is built on every press, replacing the previous one.
                actionDownAnimator = HwClickAnimationUtils.getActionDownAnimation(this, 2);
                actionDownAnimator.start();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like up, so an aborted gesture still plays the release animation.
            case MotionEvent.ACTION_CANCEL:
                if (null != actionDownAnimator) {
                    actionDownAnimator.cancel();
                }
                actionUpAnimator = HwClickAnimationUtils.getActionUpAnimation(this, 2);
                actionUpAnimator.start();
                break;
            default:
                break;
        }

        // The animation never consumes the event; click and press handling still go through the
        // parent.
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Set click animation enabled or not.
     *
     * @param clickAnimationEnabled whether enable click animation.
     */
    @Override
    public void setClickAnimationEnabled(boolean clickAnimationEnabled) {
        if (this.clickAnimationEnabled != clickAnimationEnabled) {
            this.clickAnimationEnabled = clickAnimationEnabled;
        }
    }
}
