/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers: where the app hands over its platform app keys. The local stand-in talks to
 * no platform, so the keys are not needed and are ignored.
 */
package com.umeng.socialize;

public class PlatformConfig {

    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
