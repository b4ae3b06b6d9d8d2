package com.cydelio.shoe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * Horizontal pager for the product images. Pages are added to the view's single child row (the
 * LinearLayout the layout puts inside it, or one made on the first addPage); a swipe snaps to
 * the next or previous page and the listener hears the new page index.
 */
public class SPPageView extends HorizontalScrollView {

    public interface PageListener {
        void page(int page);
    }

    private PageListener pageListener;
    private int currentPage;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;

    public SPPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public void setPageListener(PageListener listener) {
        this.pageListener = listener;
    }

    public void addPage(View page) {
        ViewGroup row;
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            row = (ViewGroup) getChildAt(0);
        } else {
            LinearLayout layout = new LinearLayout(getContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            addView(layout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            row = layout;
        }
        row.addView(page);
        // The first page of a new set (the row was cleared) starts the pager over.
        if (row.getChildCount() == 1) {
            currentPage = 0;
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            velocityTracker.computeCurrentVelocity(1000);
            float velocityX = velocityTracker.getXVelocity();
            velocityTracker.recycle();
            velocityTracker = null;
            snapToPage(velocityX);
            return true;
        }
        return handled;
    }

    /** Scrolls to the page the swipe ended on: a fling moves one page, a slow drag the nearest. */
    private void snapToPage(float velocityX) {
        int width = getWidth();
        int count = getPageCount();
        if (width <= 0 || count == 0) {
            return;
        }
        int target;
        if (velocityX < -minFlingVelocity) {
            target = currentPage + 1;
        } else if (velocityX > minFlingVelocity) {
            target = currentPage - 1;
        } else {
            target = Math.round((float) getScrollX() / width);
        }
        target = Math.max(0, Math.min(count - 1, target));
        smoothScrollTo(target * width, 0);
        if (target != currentPage) {
            currentPage = target;
            if (pageListener != null) {
                pageListener.page(currentPage);
            }
        }
    }

    private int getPageCount() {
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            return ((ViewGroup) getChildAt(0)).getChildCount();
        }
        return 0;
    }
}
