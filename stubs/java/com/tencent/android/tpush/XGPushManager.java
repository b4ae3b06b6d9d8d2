/*
 * Stand-in for the outside push service SDK (package com.tencent.android.tpush), written from the
 * app's callers: no push server; setTag records the tag (process-wide) and logs it.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class XGPushManager {

    private static final Set<String> sTags = Collections.synchronizedSet(new LinkedHashSet<String>());

    private XGPushManager() {
    }

    public static void setTag(Context context, String tag) {
        sTags.add(tag);
        Log.i("XGPushManager", "setTag: " + tag);
    }

    /**
     * A copy of the tags set so far.
     */
    public static Set<String> getTags() {
        synchronized (sTags) {
            return new LinkedHashSet<>(sTags);
        }
    }
}
