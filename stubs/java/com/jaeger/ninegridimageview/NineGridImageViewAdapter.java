/*
 * Stand-in for the outside nine-grid image library (package com.jaeger.ninegridimageview),
 * written from the app's callers: tells a NineGridImageView how to show one image and what a
 * click on a cell does.
 */
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    /**
     * Called when cell index (0-based) is clicked; list is the list given to setImagesData.
     */
    protected void onItemImageClick(Context context, ImageView imageView, int index, List<T> list) {
    }

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
