package com.cydelio.shoe.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Clickable row: title on the left, a sub text on the right and an arrow at the end. The title
 * comes from the layout's android:text (a literal or a string resource) or from setText.
 */
public class SPArrowRowView extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final TextView tvTitle;
    private final TextView tvSub;

    public SPArrowRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (45 * density));
        // Default side padding only when the layout sets none.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int pad = (int) (15 * density);
            setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
        }

        tvTitle = new TextView(context);
        tvTitle.setTextColor(0xff333333);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvTitle.setSingleLine(true);
        tvTitle.setEllipsize(TextUtils.TruncateAt.END);
        addView(tvTitle, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        tvSub = new TextView(context);
        tvSub.setTextColor(0xff999999);
        tvSub.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvSub.setSingleLine(true);
        addView(tvSub, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvArrow = new TextView(context);
        tvArrow.setText("›");
        tvArrow.setTextColor(0xffbbbbbb);
        tvArrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        LayoutParams arrowParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        arrowParams.leftMargin = (int) (8 * density);
        addView(tvArrow, arrowParams);

        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                tvTitle.setText(textRes);
            } else {
                tvTitle.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    /** Sets the title on the left. */
    public void setText(String text) {
        tvTitle.setText(text);
    }

    /** Sets the text on the right, before the arrow. */
    public void setSubText(String text) {
        tvSub.setText(text);
    }
}
