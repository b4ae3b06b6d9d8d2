/*
 * Supplies the shared display options for goods images and shows images through the global
 * ImageLoader. The options are built on first request and then reused. The default product picture
 * shows while loading, on failure and for an empty url, and images are cached in memory and on
 * disk as ARGB_8888 bitmaps.
 */
package com.cydelio.shoe.manager;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.cydelio.shoe.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（Universal Image Loader，由 SPMobileApplication 初始化）
 */
public class ResourceManager {

    private static final ResourceManager instance = new ResourceManager();
    private DisplayImageOptions goodsImageOptions;

    public static ResourceManager getInstance() {
        return instance;
    }

    public DisplayImageOptions getGoodsImageOptions() {
        if (goodsImageOptions == null) {
            goodsImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.product_default_back)
                    .showImageOnFail(R.drawable.product_default_back)
                    .showImageOnLoading(R.drawable.product_default_back)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return goodsImageOptions;
    }

    public void displayImage(ImageView imageView, String url) {
        // Uses the goods options, so every image shown this way gets the product placeholder.
        displayImage(imageView, url, getGoodsImageOptions());
    }

    public void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
