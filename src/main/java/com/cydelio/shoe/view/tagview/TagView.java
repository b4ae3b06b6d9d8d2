package com.cydelio.shoe.view.tagview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.cydelio.shoe.R;

/**
 * Text label of one tag. Checked tags get the filled background and white text, unchecked ones
 * the plain background and dark text.
 */
public class TagView extends TextView {

    private boolean checked;

    public TagView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setSingleLine(true);
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (checked) {
            setBackgroundResource(R.drawable.tag_button_bg_checked);
            setTextColor(Color.WHITE);
        } else {
            setBackgroundResource(R.drawable.tag_button_bg_unchecked);
            setTextColor(0xff333333);
        }
        // A background can bring its own padding, so the tag padding is set again after it.
        float density = getResources().getDisplayMetrics().density;
        int h = (int) (12 * density);
        int v = (int) (5 * density);
        setPadding(h, v, h, v);
    }
}
