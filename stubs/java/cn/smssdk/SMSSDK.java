/*
 * Stand-in for the outside SMS verification-code service SDK (package cn.smssdk), written from
 * the app's callers. No SMS is really sent: getVerificationCode makes a random 4-digit code for
 * the phone and writes "the SMS" to the log (android.util.Log.i, tag "SMSSDK"); submitting the
 * last code sent to that phone succeeds, anything else fails with "验证码错误". Results reach
 * every registered EventHandler from a background thread.
 */
package cn.smssdk;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> sHandlers = new CopyOnWriteArrayList<>();
    // 手机号（含国家码）-> 最近一次发出的验证码
    private static final Map<String, String> sCodes = new HashMap<>();
    private static final SecureRandom sRandom = new SecureRandom();

    private SMSSDK() {
    }

    /**
     * Reading contacts is never needed here; the flag is accepted and ignored.
     */
    public static void setAskPermisionOnReadContact(boolean ask) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !sHandlers.contains(handler)) {
            sHandlers.add(handler);
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        sHandlers.remove(handler);
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format(Locale.US, "%04d", sRandom.nextInt(10000));
        synchronized (sCodes) {
            sCodes.put(key(country, phone), code);
        }
        Log.i(TAG, "SMS to +" + country + " " + phone + ": 验证码 " + code);
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String sent;
        synchronized (sCodes) {
            sent = sCodes.get(key(country, phone));
        }
        if (sent != null && sent.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("验证码错误"));
        }
    }

    private static String key(String country, String phone) {
        return country + " " + phone;
    }

    private static void dispatch(final int event, final int result, final Object data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (EventHandler handler : sHandlers) {
                    handler.afterEvent(event, result, data);
                }
            }
        }, "SMSSDK").start();
    }
}
