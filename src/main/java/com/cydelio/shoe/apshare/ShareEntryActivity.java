/*
 * Subclasses ShareCallbackActivity without overriding anything, so all share-result handling is
 * inherited.
 */
package com.cydelio.shoe.apshare;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity {
    //第三方分享点击结束回调的页面
}
