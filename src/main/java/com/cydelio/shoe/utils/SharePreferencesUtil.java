package com.cydelio.shoe.utils;

import android.content.Context;

import com.cydelio.shoe.config.BaseConfig;

/**
 * Flags kept in the app's SharedPreferences file (BaseConfig.SHARE_PREFS_NAME).
 */
public class SharePreferencesUtil {

    /** The stored flag, or false when it was never set. */
    public static boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(BaseConfig.SHARE_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        context.getSharedPreferences(BaseConfig.SHARE_PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).apply();
    }
}
