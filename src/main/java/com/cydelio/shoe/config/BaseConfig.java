/*
 * Holds compile-time constants: a shared-preferences file name plus WeChat and QQ app identifiers
 * and keys.
 */
package com.cydelio.shoe.config;

public class BaseConfig {

    /**
     * Being static final Strings, these values are inlined into every class that reads them.
     */
    public static final String SHARE_PREFS_NAME = "CYDELIO_SHARE_PREFERENCE";

    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";
    public static final String APP_SECRET_WEIXIN = "YOUR_WEIXIN_APP_SECRET";

    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_KEY_QQ = "YOUR_QQ_APP_KEY";
}
