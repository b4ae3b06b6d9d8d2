/*
 * Stand-in for the Alipay client SDK's PayTask (com.alipay.sdk.app), written from the app's caller
 * SPPayListActivity. No payment service is reachable in this build, so this class is a plain
 * billing stand-in used for both pay methods (支付宝 with the server's signed order string, 微信支付
 * with a string built from the server's WXPayInfo). It never contacts anything and answers
 * "6001" (the user did not pay) for every order. Only test code may change that, through the
 * public static field answer; no app setting, extra, preference or date can reach it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** 支付成功 */
    public static final String STATUS_PAID = "9000";
    /** 用户中途取消（未支付） */
    public static final String STATUS_UNPAID = "6001";

    /**
     * Decides the outcome of one payV2 call for the given order string.
     */
    public interface Answer {
        boolean paid(String orderInfo);
    }

    /** The default: nothing is ever paid. */
    public static final Answer UNPAID = new Answer() {
        @Override
        public boolean paid(String orderInfo) {
            return false;
        }
    };

    /**
     * Test hook only: tests may set an Answer that reports paid and must put UNPAID back. Null is
     * treated as UNPAID.
     */
    public static volatile Answer answer = UNPAID;

    public PayTask(Activity activity) {
        // The real SDK shows its own screens on the activity; the stand-in shows nothing.
    }

    /**
     * Blocking call like the real SDK (callers run it off the main thread). The map holds
     * "resultStatus", "memo" and "result".
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Answer current = answer;
        boolean paid = orderInfo != null && !orderInfo.isEmpty()
                && (current != null ? current : UNPAID).paid(orderInfo);
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", STATUS_PAID);
            result.put("memo", "");
            result.put("result", orderInfo);
        } else {
            result.put("resultStatus", STATUS_UNPAID);
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
