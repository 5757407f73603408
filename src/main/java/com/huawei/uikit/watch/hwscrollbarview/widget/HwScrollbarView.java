package com.huawei.uikit.watch.hwscrollbarview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.huawei.uikit.watch.hwscrollbarview.R;

/**
 * HwScrollbarView API, describes the method for HwScrollbarView Component.
 * HwScrollbarView:ScrollBar component that supports elegant displays as well as flexible
 * customization and is especially suitable for wearables.
 */
public class HwScrollbarView extends com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView {
    /**
     * Canvas arc angles start at 3 o'clock, so -90 moves angle 0 to the top of the view.
     */
    private static final float START_ANGLE_OFFSET = -90.0f;
    private static final float MAX_SWEEP_ANGLE = 180.0f;
    private static final float MIN_SWEEP_ANGLE = 10.0f;
    private static final int ARC_SIZE = 24;
    private static final int ARC_PADDING = 8;

    private Path trackPath;
    private Path thumbPath;
    private PathMeasure pathMeasure;
    private Paint paint;

    /**
     * The constructor of HwScrollbarView;
     *
     * @param context the context;
     */
    public HwScrollbarView(@NonNull Context context) {
        super(context);
        initView();
    }

    /**
     * The constructor of HwScrollbarView;
     *
     * @param context the context;
     * @param attrs the attribute set;
     */
    public HwScrollbarView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * The Constructor of HwScrollbarView;
     *
     * @param context the context;
     * @param attrs the attribute set;
     * @param defStyleAttr the defStyleAttr;
     */
    public HwScrollbarView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        trackPath = new Path();
        thumbPath = new Path();
        pathMeasure = new PathMeasure();
        paint = new Paint();
        paint.setAntiAlias(true);
        // This width is provisional, because each draw sets the stroke width again for the track
        // and the thumb.
        paint.setStrokeWidth(mThumbWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setFocusableInTouchMode(false);
        setFastScrollable(false);
    }

    /**
     * The method to draw arc scrollbar;
     *
     * @param canvas canvas;
     */
    @Override
    protected void onDrawArcThumb(@NonNull Canvas canvas) {
        boolean isLayoutRtl = isScrollbarLayoutRtl();
        int saveCount = canvas.getSaveCount();
        if (isLayoutRtl) {
            saveCount = canvas.save();
            // In RTL the arc is mirrored around the view's vertical centre line. The save is
            // undone after the thumb is drawn.
            canvas.scale(-1, 1, 0.5f * getWidth(), getHeight() * 0.5f);
        }

        // Draw arc scrollbar track.
        paint.setStrokeWidth(mTrackWidth);
        paint.setColor(applyAlpha(mTrackTint, mThumbAlpha));
        canvas.drawPath(trackPath, paint);

        // Update arc thumb path.
        float thumbLength = mThumbLength;
        float thumbOffset = mThumbOffset;
        thumbPath.reset();
        // pathMeasure holds trackPath from updateArcPath(), so the thumb is a sub-arc of the
        // track. If the start is not below the end, thumbPath stays empty.
        pathMeasure.getSegment(thumbOffset, thumbLength + thumbOffset, thumbPath, true);

        // Draw arc scrollbar thumb.
        paint.setStrokeWidth(mThumbWidth);
        paint.setColor(applyAlpha(mThumbTint, mThumbAlpha));
        canvas.drawPath(thumbPath, paint);

        if (isLayoutRtl) {
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * updateTrackRect
     */
    @Override
    protected void updateTrackRect() {
        super.updateTrackRect();
        // Only thumb type 1 rebuilds the arc. Other types leave trackPath and pathMeasure as they
        // were.
        if (mThumbType == 1) {
            updateArcPath();
        }
    }

    private void updateArcPath() {
        RectF arcBounds = new RectF(getPaddingStart(), getPaddingTop(),
                getWidth() - getPaddingEnd(), getHeight() - getPaddingBottom());

        // Shrink the bounds by half the track width plus the dimension offset.
        float halfOfTrackWidth = 0.5f * mTrackWidth;
        float offset = getResources().getDimension(R.dimen.hwscrollbarview_offset);
        float arcRadius = halfOfTrackWidth + offset;
        // Half the stroke lies outside the path, so the bounds are inset to keep the track inside
        // the padding.
        arcBounds.inset(arcRadius, arcRadius);

        // Get arc track sweep angle.
        float angle = clampSweepAngle(getSweepAngle());
        trackPath.reset();
        trackPath.addArc(arcBounds, START_ANGLE_OFFSET + getStartAngle(), angle);
        pathMeasure.setPath(trackPath, false);
        // The track length is truncated to whole pixels.
        mTrackLength = (int) pathMeasure.getLength();
        // The minimum thumb length spans the minimum sweep angle.
        mMinThumbLength = (int) (MIN_SWEEP_ANGLE * pathMeasure.getLength() / angle);
    }

    private float clampSweepAngle(float sweepAngle) {
        // Negative sweeps use their magnitude. The result is always between 10 and 180 degrees.
        float clampedSweepAngle = Math.abs(sweepAngle);
        if (clampedSweepAngle > MAX_SWEEP_ANGLE) {
            clampedSweepAngle = MAX_SWEEP_ANGLE;
        }
        if (clampedSweepAngle < MIN_SWEEP_ANGLE) {
            clampedSweepAngle = MIN_SWEEP_ANGLE;
        }
        return clampedSweepAngle;
    }

    private int applyAlpha(int color, int alpha) {
        // Scales the color's alpha byte by alpha / 256 and keeps the RGB bits. For example, alpha
        // 0xFF with 128 gives 0x7F.
        return (color >>> 24) * alpha >> 8 << 24 | color << 8 >>> 8;
    }
}
