/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers: result of UMShareAPI.getPlatformInfo.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {

    void onStart(SHARE_MEDIA platform);

    /**
     * data holds the platform identity: "uid", "name" and "iconurl".
     */
    void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

    void onError(SHARE_MEDIA platform, int action, Throwable t);

    void onCancel(SHARE_MEDIA platform, int action);
}
