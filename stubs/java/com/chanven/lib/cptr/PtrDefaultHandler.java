/*
 * Stand-in for the outside pull-to-refresh library (package com.chanven.lib.cptr), written from
 * the app's callers: a PtrHandler that allows a refresh whenever the content can't scroll up.
 */
package com.chanven.lib.cptr;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public abstract class PtrDefaultHandler implements PtrHandler {

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return content != null && !canScrollUp(content);
    }

    // 内容或其中可见的滚动子控件还能向上滚动时，不允许下拉
    private static boolean canScrollUp(View view) {
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup && !(view instanceof AbsListView) && !(view instanceof RecyclerView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScrollUp(child)) {
                    return true;
                }
            }
        }
        return false;
    }
}
