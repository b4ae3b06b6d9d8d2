/*
 * Stand-in for the outside sliding bottom panel library (package me.next.slidebottompanel),
 * written from the app's callers. A FrameLayout; when it has two or more children, the last one
 * is the bottom panel. The panel starts hidden (moved below the bottom edge); hide() moves a
 * shown panel back down.
 */
package me.next.slidebottompanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SlideBottomPanel extends FrameLayout {

    private boolean mPanelShowing;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isPanelShowing() {
        return mPanelShowing;
    }

    public void hide() {
        View panel = getPanel();
        if (panel == null || !mPanelShowing) {
            return;
        }
        mPanelShowing = false;
        panel.setTranslationY(getHeight() - panel.getTop());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View panel = getPanel();
        if (panel != null && !mPanelShowing) {
            // 收起状态：面板整个移到本控件底边以下
            panel.setTranslationY(getHeight() - panel.getTop());
        }
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }
}
