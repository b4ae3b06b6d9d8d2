/*
 * A ScrollView that takes over a touch gesture only once it moves more vertically than
 * horizontally. The start point is recorded on ACTION_DOWN and compared on each move, so
 * horizontal drags stay with the child views.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class InterceptionEventScrollView extends ScrollView {
    public InterceptionEventScrollView(Context context) {
        super(context);
    }

    public InterceptionEventScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptionEventScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private float mLastInterceptX;
    private float mLastInterceptY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                intercept = false;
                // The start point is set only here, so every later delta is measured from where
                // the finger went down.
                mLastInterceptX = ev.getX();
                mLastInterceptY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = Math.abs(ev.getX() - mLastInterceptX);
                float deltaY = Math.abs(ev.getY() - mLastInterceptY);
                // Vertical motion must be larger than horizontal and over 5 px. For example, dx 2
                // and dy 8 intercept, while dx 10 and dy 8 do not.
                if(deltaX < deltaY && deltaY > 5) {
                    intercept = true;
                } else {
                    intercept = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                intercept = false;
                break;
        }
        // Lets ScrollView update its own touch tracking, but its return value is ignored in favour
        // of intercept.
        super.onInterceptTouchEvent(ev);
        return intercept;
    }
}
