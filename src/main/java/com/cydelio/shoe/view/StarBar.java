/*
 * Measures room for five fixed-size stars with gaps between them. onDraw rebuilds one shared Path
 * per star and colours each star by comparing its index with starMark. onTouchEvent maps the
 * finger's x position to a mark through updateMark, which redraws only when the mark changes.
 * There is no setter, so the mark changes only by touch.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rating bar of five stars drawn on the canvas. Touching or dragging across it sets the mark to
 * the number of stars up to the finger (1 to 5); before any touch the mark is 0.
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xffffb400;
    private static final int COLOR_OFF = 0xffdddddd;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Sizes in pixels, from 26dp and 8dp; for example, a density of 3.0 gives 78px stars with 24px
     * gaps.
     */
    private final int starSize;
    private final int starSpacing;
    /**
     * Holds only whole numbers: 0 before any touch, then 1 to 5 from updateMark.
     */
    private float starMark;

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = (int) (26 * density);
        starSpacing = (int) (8 * density);
        paint.setStyle(Paint.Style.FILL);
    }

    public float getStarMark() {
        return starMark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // At a density of 1.0 with no padding, the width is 5*26 + 4*8 = 162px and the height is
        // 26px; resolveSize then lets an exact or at-most spec from the parent override these.
        int width = getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starSpacing;
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = starSize / 2f;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < STAR_COUNT; i++) {
            float cx = getPaddingLeft() + i * (starSize + starSpacing) + radius;
            // Star indexes run from 0, so a mark of 3 lights stars 0, 1 and 2 and leaves 3 and 4
            // grey.
            paint.setColor(i < starMark ? COLOR_ON : COLOR_OFF);
            buildStar(cx, cy, radius);
            canvas.drawPath(starPath, paint);
        }
    }

    /** Five-pointed star centered at (cx, cy), first point straight up. */
    private void buildStar(float cx, float cy, float outer) {
        // The inner points sit at 0.4 of the outer radius, which sets how deep the notches between
        // the arms are.
        float inner = outer * 0.4f;
        starPath.reset();
        for (int k = 0; k < 10; k++) {
            float r = (k % 2 == 0) ? outer : inner;
            // Ten points 36 degrees apart alternate outer and inner; -90 degrees is straight up
            // because screen y grows downward.
            double angle = Math.toRadians(-90 + k * 36);
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false so the touch is left to other views and the mark stays
        // unchanged.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag while the user slides
                    // across the stars.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // fall through: a tap sets the mark as well
            case MotionEvent.ACTION_MOVE:
                updateMark(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                updateMark(event.getX());
                // performClick on release lets click listeners and accessibility services see the
                // rating tap.
                performClick();
                return true;
            default:
                // Other actions, such as cancel, are consumed without changing the mark.
                return true;
        }
    }

    private void updateMark(float x) {
        float cell = starSize + starSpacing;
        // Each cell is a star plus one gap; adding half a gap moves each boundary to the middle of
        // a gap. At a density of 1.0 the cell is 34px, so x=50 gives ceil(54/34) = 2, and x=0
        // gives 1.
        int mark = (int) Math.ceil((x - getPaddingLeft() + starSpacing / 2f) / cell);
        // Clamping makes touches left of the first star give 1 and touches past the last star give
        // 5, so after any touch the mark is never 0.
        mark = Math.max(1, Math.min(STAR_COUNT, mark));
        if (mark != starMark) {
            starMark = mark;
            invalidate();
        }
    }
}
