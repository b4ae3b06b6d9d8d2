/*
 * Stand-in for the outside SDK base of the SMS service (package com.mob), written from the app's
 * callers: the local SMSSDK stand-in needs no keys or set-up, so init does nothing.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context, String appKey, String appSecret) {
    }
}
