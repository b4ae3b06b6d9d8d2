/*
 * Runs once at process start. It stores itself in a static field for getInstance, then initialises
 * AppUtils with the application, the global ImageLoader with ResourceManager's goods image options
 * as the default, and the WeChat and QQ keys for the Umeng social SDK.
 */
package com.cydelio.shoe.global;

import android.app.Application;
import android.util.DisplayMetrics;

import com.cydelio.shoe.config.BaseConfig;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.socialize.PlatformConfig;

/**
 * 应用入口：初始化工具类、图片加载和第三方 SDK
 */
public class SPMobileApplication extends Application {

    private static SPMobileApplication instance;

    public static SPMobileApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns null only before onCreate has started.
        instance = this;
        AppUtils.init(this);
        // ImageLoader must be initialised before any displayImage call, such as those made through
        // ResourceManager.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(ResourceManager.getInstance().getGoodsImageOptions())
                .build());
        PlatformConfig.setWeixin(BaseConfig.APP_ID_WEIXIN, BaseConfig.APP_SECRET_WEIXIN);
        PlatformConfig.setQQZone(BaseConfig.APP_ID_QQ, BaseConfig.APP_KEY_QQ);
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }
}
