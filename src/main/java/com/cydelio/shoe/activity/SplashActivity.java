/*
 * Splash screen that waits 3 seconds, then opens MainActivity if the stored is_guide flag is true
 * or GuideActivity otherwise, and closes itself.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.SharePreferencesUtil;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // The Handler binds to the main thread's looper, so task runs on the UI thread after the
        // 3000 ms delay.
        new Handler().postDelayed(task, 3000);
    }

    private Runnable task = new Runnable() {
        @Override
        public void run() {
            boolean isGuide = SharePreferencesUtil.getBoolean(SplashActivity.this, "is_guide");
            if (isGuide) {
                startActivity(MainActivity.class);
            } else {
                startActivity(GuideActivity.class);
            }
            finishActivity();
        }
    };

}
