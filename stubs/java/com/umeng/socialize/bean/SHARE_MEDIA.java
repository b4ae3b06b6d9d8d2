/*
 * Stand-in for the outside sign-in/share service SDK (package com.umeng.socialize), written from
 * the app's callers: the platforms the app names, with their Chinese display names.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"),
    WEIXIN("微信"),
    SINA("新浪微博");

    private final String mShowName;

    SHARE_MEDIA(String showName) {
        mShowName = showName;
    }

    @Override
    public String toString() {
        return mShowName;
    }
}
