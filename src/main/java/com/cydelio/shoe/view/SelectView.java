/*
 * Draws a small triangle as the text's right compound drawable and keeps the text and the triangle
 * in one colour. focusText and unFocusText both go through setColor, which recolours the text and
 * the shared ShapeDrawable's paint. The constructor ends with unFocusText, so the view starts in
 * the normal colour even if the layout set a textColor.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Clickable filter label with a small down arrow. Its text comes from the layout's android:text
 * or setSelectText; focusText colours it to show an active filter, unFocusText restores it.
 */
public class SelectView extends TextView {

    private static final int COLOR_NORMAL = 0xff333333;
    private static final int COLOR_FOCUS = 0xffff3366;

    private final ShapeDrawable arrow;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // The path lives in a 10 by 6 unit box: a flat top edge and an apex at (5, 6), so the
        // triangle points down; PathShape scales that box to the drawable bounds.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(10, 0);
        path.lineTo(5, 6);
        path.close();
        arrow = new ShapeDrawable(new PathShape(path, 10, 6));
        // setCompoundDrawables uses the drawable's current bounds, so the bounds (8 by 5 dp) must
        // be set before that call.
        arrow.setBounds(0, 0, (int) (8 * density), (int) (5 * density));
        setCompoundDrawablePadding((int) (4 * density));
        setCompoundDrawables(null, null, arrow, null);
        unFocusText();
    }

    public void setSelectText(String text) {
        setText(text);
    }

    public void focusText() {
        setColor(COLOR_FOCUS);
    }

    public void unFocusText() {
        setColor(COLOR_NORMAL);
    }

    private void setColor(int color) {
        setTextColor(color);
        arrow.getPaint().setColor(color);
        // Changing the paint colour does not redraw on its own; invalidateSelf asks the host view
        // to repaint the arrow.
        arrow.invalidateSelf();
    }
}
