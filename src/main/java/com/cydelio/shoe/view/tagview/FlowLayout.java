/*
 * Keeps the superclass's row layout but replaces how child layout params are made, so each child
 * ends up with this class's margin-aware LayoutParams. XML attributes go through
 * generateLayoutParams(AttributeSet). Children added without params get wrap_content. Params of
 * any other type are converted through generateLayoutParams(p).
 */
package com.cydelio.shoe.view.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Lays its children out in rows like cn.lankton.flowlayout.FlowLayout, with its own LayoutParams
 * (child margins are kept).
 */
public class FlowLayout extends cn.lankton.flowlayout.FlowLayout {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for other types makes ViewGroup convert them with
        // generateLayoutParams(p) when a child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // The super call resolves to MarginLayoutParams(ViewGroup.LayoutParams), which copies
            // only width and height, so margins are copied here when the source has them.
            if (source instanceof MarginLayoutParams) {
                MarginLayoutParams m = (MarginLayoutParams) source;
                setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            }
        }
    }
}
