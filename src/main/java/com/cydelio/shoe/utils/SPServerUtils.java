package com.cydelio.shoe.utils;

/**
 * Shop service settings used by the order screens.
 */
public class SPServerUtils {

    /**
     * QQ number of the shop's customer service, opened in a QQ chat by "联系客服"; set it to the
     * shop's own number.
     */
    private static final String CUSTOMER_QQ = "YOUR_CUSTOMER_QQ";

    public static String getCustomerQQ() {
        return CUSTOMER_QQ;
    }
}
