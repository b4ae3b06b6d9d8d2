/*
 * Activity that only inherits the share-callback handling of ShareCallbackActivity.
 */
package com.cydelio.shoe.activity;

import com.umeng.socialize.media.ShareCallbackActivity;

public class ShareEntryActivity extends ShareCallbackActivity{
}
