package com.cydelio.shoe.utils;

import android.content.Context;

public class SizeUtils {

    /**
     * Height in pixels of the system status bar, read from the platform's status_bar_height
     * dimension; 0 when the platform has none.
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
