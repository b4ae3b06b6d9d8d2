/*
 * Shared string constants: four order-state keys, listed in that fixed order in ORDER_STATE, plus
 * one key named IS_GUIDE.
 */
package com.cydelio.shoe.utils;

public class AppConst {

    public final static String typeWaitPay = "waitPay";
    public final static String typeWaitSend = "waitSend";
    public final static String typeWaitReceive = "waitReceive";
    public final static String typeWaitComment = "waitComment";
    public final static String IS_GUIDE = "is_guide";
    public final static String[] ORDER_STATE = {typeWaitPay, typeWaitSend, typeWaitReceive, typeWaitComment};
    public AppConst() {
    }
}
