/*
 * Stand-in for the outside pull-to-refresh library (package com.chanven.lib.cptr), written from
 * the app's callers: the handler a PtrFrameLayout asks before and at the start of a refresh.
 */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {

    /**
     * Whether a downward pull may start a refresh now (usually: the content is at its top).
     */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /**
     * Called once when a released pull starts a refresh; end it with frame.refreshComplete().
     */
    void onRefreshBegin(PtrFrameLayout frame);
}
