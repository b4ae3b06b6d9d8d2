/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers. No network: getPlatformInfo answers on the main thread with a local identity
 * of this device on the asked platform ("uid" = platform name + a per-device id, stable across
 * runs; "name"; "iconurl" empty).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {

    // onComplete 的 action 值：获取用户资料
    private static final int ACTION_GET_INFO = 2;
    private static UMShareAPI sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public void getPlatformInfo(final Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (activity.isFinishing()) {
                    listener.onCancel(platform, ACTION_GET_INFO);
                    return;
                }
                listener.onStart(platform);
                String uid = platform.name().toLowerCase(Locale.US) + "_" + deviceId();
                Map<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("name", platform + "用户" + uid.substring(uid.length() - 4));
                data.put("iconurl", "");
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    /**
     * Sign-in results need no extra handling here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // 设备标识：ANDROID_ID，取不到时用保存在本地的随机 UUID
    private String deviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() >= 4) {
            return id;
        }
        SharedPreferences prefs = mContext.getSharedPreferences("umeng_stand_in", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
