/*
 * Builds its whole UI in code in the constructor: a white FrameLayout holding a centered vertical
 * box with the message TextView and the reload Button. The button forwards each click to the
 * listener last passed to setReloadListener. Showing and hiding the overlay is left to the owner.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-size overlay shown when there is no network: a "网络不可用" message and a 重新加载 button
 * that calls the reload listener. It is opaque and swallows touches, so the content under it
 * cannot be used while it is shown.
 */
public class NetworkView extends FrameLayout {

    public interface onNetworkReloadListener {
        void onReload();
    }

    private onNetworkReloadListener reloadListener;

    public NetworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These params only apply until a parent adds the view with its own params, as inflation
        // from XML does.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);
        // Being clickable is what makes the frame consume touches that hit no child; without it
        // they would pass through to the views underneath.
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);

        TextView tvMessage = new TextView(context);
        tvMessage.setText("网络不可用");
        tvMessage.setTextColor(0xff666666);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        box.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button btnReload = new Button(context);
        btnReload.setText("重新加载");
        btnReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null until setReloadListener is called, so a tap before that
                // does nothing.
                if (reloadListener != null) {
                    reloadListener.onReload();
                }
            }
        });
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Converts 16dp to pixels, truncated by the cast; for example, a density of 2.0 gives a
        // 32px gap above the button.
        btnParams.topMargin = (int) (16 * getResources().getDisplayMetrics().density);
        box.addView(btnReload, btnParams);

        // Gravity.CENTER in FrameLayout params centers the box inside the full-size overlay.
        addView(box, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setReloadListener(onNetworkReloadListener listener) {
        this.reloadListener = listener;
    }
}
