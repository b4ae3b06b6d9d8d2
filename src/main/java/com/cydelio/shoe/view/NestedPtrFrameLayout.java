/*
 * A pull-to-refresh frame that logs touch actions and changes its pull-to-refresh setting based on
 * horizontal movement. When a move drifts more than HOR_DIST px from the x where the finger went
 * down, it calls setPullToRefresh(false). On ACTION_UP or ACTION_CANCEL it calls
 * setPullToRefresh(true). All events still go on to the parent class's normal handling.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.umeng.socialize.utils.Log;

public class NestedPtrFrameLayout extends PtrClassicFrameLayout {
    /**
     * Set on ACTION_DOWN; each later ACTION_MOVE measures from it.
     */
    private float startX;
    /**
     * Distance in pixels, in either direction, past which a move counts as horizontal.
     */
    private static final int HOR_DIST = 3;

    public NestedPtrFrameLayout(Context context) {
        super(context);
    }

    public NestedPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("nested ptr touch","ACTION:"+event.getAction());
        return super.onTouchEvent(event);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            startX = event.getX();
            Log.d("nested ptr","ACTION_DOWN:" +startX);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.d("nested ptr","ACTION_MOVE:"+event.getX());
            // Only x is compared, so a vertical drag of any length keeps the current setting. A
            // move from x 100 to 96 has a distance of 4 and exceeds the threshold.
            float dist = startX - event.getX();
            if((Math.abs(dist)>HOR_DIST)) {
                setPullToRefresh(false);
            }
        }

        // ACTION_CANCEL is handled too, so the setting is restored even when a gesture ends
        // without ACTION_UP.
        if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Log.d("nested ptr","ACTION_UP:"+event.getX());
            setPullToRefresh(true);
        }

        return super.onInterceptTouchEvent(event);
    }

    /**
     * Only passes the event to the parent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // 这里是没用的, dispatch 本身就是ViewGroup 本身逻辑
        return super.dispatchTouchEvent(e);
    }
}
