/*
 * Stand-in for the outside push service SDK (package com.tencent.android.tpush), written from the
 * app's callers: no push server; setTag only logs the tag.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    private XGPushManager() {
    }

    public static void setTag(Context context, String tag) {
        Log.i("XGPushManager", "setTag: " + tag);
    }
}
