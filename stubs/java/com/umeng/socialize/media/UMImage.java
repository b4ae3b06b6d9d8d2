/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers: an image (by URL) attached to a share.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final String mUrl;

    public UMImage(Context context, String url) {
        mUrl = url;
    }

    public String toUrl() {
        return mUrl;
    }
}
