/*
 * Stand-in for the outside SMS verification-code service SDK (package cn.smssdk), written from
 * the app's callers: receives SMSSDK results (on a background thread).
 */
package cn.smssdk;

public class EventHandler {

    /**
     * event is SMSSDK.EVENT_*, result SMSSDK.RESULT_*; on failure data is a Throwable.
     */
    public void afterEvent(int event, int result, Object data) {
    }
}
