/*
 * First-run guide shown by SplashActivity while the is_guide flag is not set. The 立即体验 button
 * stores the flag, so later starts go straight to MainActivity, then opens MainActivity and closes.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.cydelio.shoe.R;
import com.cydelio.shoe.utils.AppConst;
import com.cydelio.shoe.utils.SharePreferencesUtil;

public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePreferencesUtil.putBoolean(GuideActivity.this, AppConst.IS_GUIDE, true);
                startActivity(MainActivity.class);
                finishActivity();
            }
        });
    }
}
