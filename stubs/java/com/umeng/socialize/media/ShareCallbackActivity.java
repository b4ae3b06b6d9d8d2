/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers: the screen a finished third-party share returns to; it closes at once.
 */
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
