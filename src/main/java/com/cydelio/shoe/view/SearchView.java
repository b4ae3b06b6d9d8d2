package com.cydelio.shoe.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The home page's search box: a rounded, clickable bar with a search icon and the hint 搜索商品.
 * It takes no input itself; the owner opens the search screen on click.
 */
public class SearchView extends LinearLayout {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (32 * density));
        // A layout-given background wins over the default rounded one.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(0xeeffffff);
            background.setCornerRadius(16 * density);
            setBackground(background);
        }

        ImageView ivIcon = new ImageView(context);
        ivIcon.setImageResource(android.R.drawable.ic_menu_search);
        int iconSize = (int) (20 * density);
        addView(ivIcon, new LayoutParams(iconSize, iconSize));

        TextView tvHint = new TextView(context);
        tvHint.setText("搜索商品");
        tvHint.setTextColor(0xff999999);
        tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams hintParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = (int) (4 * density);
        addView(tvHint, hintParams);
    }
}
