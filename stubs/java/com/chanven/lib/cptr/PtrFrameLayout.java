/*
 * Stand-in for the outside pull-to-refresh library (package com.chanven.lib.cptr), written from
 * the app's callers. A FrameLayout around one content view: a downward drag on the content (when
 * the PtrHandler allows it) pulls the content down under a text header, and releasing it past the
 * header height starts a refresh (PtrHandler.onRefreshBegin) until refreshComplete(). With
 * load-more enabled, scrolling the content (ListView/GridView or RecyclerView) to its end, or
 * tapping the ListView footer, calls OnLoadMoreListener.loadMore() until loadMoreComplete().
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

/**
 * Runs the same pull-to-refresh and load-more flow as the library, but reads none of the XML
 * attributes the library takes (header and content ids, resistance, close durations and the like).
 * Damping is fixed at half the finger's movement. On release or refreshComplete the content jumps
 * back to place at once, where the library animates it back over a set duration.
 */
public class PtrFrameLayout extends FrameLayout {

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private TextView mHeader;
    private View mContent;
    private PtrHandler mPtrHandler;
    private int mState = STATE_IDLE;
    // 内容被拉下的距离（像素）
    private float mOffset;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    private boolean mBeingDragged;
    private boolean mHorizontalMoved;
    private boolean mPullToRefresh = true;
    private boolean mDisableWhenHorizontalMove;

    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnable;
    private boolean mHasMore = true;
    private boolean mLoadingMore;
    private View mHookedContent;
    private TextView mFooter;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        int padding = dp(16);
        mHeader.setPadding(padding, padding, padding, padding);
        mHeader.setText("下拉刷新");
        mHeader.setVisibility(INVISIBLE);
        // 头部先加入，布局里的子控件随后加入，第一个非头部子控件就是内容
        addView(mHeader, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    /**
     * false blocks starting a new pull until set back to true.
     */
    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    /**
     * true: a gesture that first moves sideways is left to the content for its whole length.
     */
    public void disableWhenHorizontalMove(boolean disable) {
        mDisableWhenHorizontalMove = disable;
    }

    /**
     * Ends a running refresh and puts the content back in place.
     */
    public void refreshComplete() {
        if (mState == STATE_REFRESHING) {
            mState = STATE_IDLE;
            mOffset = 0;
            mHeader.setText("下拉刷新");
            applyOffset();
        }
    }

    public void setLoadMoreEnable(boolean enable) {
        mLoadMoreEnable = enable;
        if (enable) {
            hookContent();
        }
        updateFooter();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * Ends a running load-more; hasMore false stops further load-more calls.
     */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
        updateFooter();
    }

    private View getContent() {
        if (mContent == null || mContent.getParent() != this) {
            mContent = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    mContent = getChildAt(i);
                    break;
                }
            }
        }
        return mContent;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mLoadMoreEnable) {
            hookContent();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && shouldStartPull(ev)) {
                    startPull(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子控件接手按下事件时由这里接收后续事件
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    if (shouldStartPull(ev)) {
                        startPull(ev);
                    }
                    return true;
                }
                float y = ev.getY();
                // 阻尼：手指移动距离的一半
                mOffset = Math.max(0, mOffset + (y - mLastY) / 2);
                mLastY = y;
                mHeader.setText(mOffset >= threshold() ? "释放立即刷新" : "下拉刷新");
                applyOffset();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    onRelease();
                }
                return true;
        }
        return true;
    }

    private void onDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mLastY = mDownY;
        mBeingDragged = false;
        mHorizontalMoved = false;
    }

    private boolean shouldStartPull(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mDisableWhenHorizontalMove && !mHorizontalMoved
                && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mHorizontalMoved = true;
        }
        if (mHorizontalMoved || !mPullToRefresh || mState != STATE_IDLE || mPtrHandler == null) {
            return false;
        }
        if (dy <= mTouchSlop || Math.abs(dx) > dy) {
            return false;
        }
        return mPtrHandler.checkCanDoRefresh(this, getContent(), mHeader);
    }

    private void startPull(MotionEvent ev) {
        mBeingDragged = true;
        mState = STATE_PULLING;
        mLastY = ev.getY();
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void onRelease() {
        if (mState == STATE_PULLING && mOffset >= threshold()) {
            mState = STATE_REFRESHING;
            mOffset = threshold();
            mHeader.setText("正在刷新...");
            applyOffset();
            if (mPtrHandler != null) {
                mPtrHandler.onRefreshBegin(this);
            }
        } else if (mState == STATE_PULLING) {
            mState = STATE_IDLE;
            mOffset = 0;
            applyOffset();
        }
    }

    private int threshold() {
        return Math.max(mHeader.getHeight(), dp(48));
    }

    private void applyOffset() {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(mOffset);
        }
        mHeader.setTranslationY(mOffset - mHeader.getHeight());
        mHeader.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
    }

    private void hookContent() {
        View content = getContent();
        if (content == null || content == mHookedContent) {
            return;
        }
        mHookedContent = content;
        if (content instanceof AbsListView) {
            if (content instanceof ListView) {
                mFooter = new TextView(getContext());
                mFooter.setGravity(Gravity.CENTER);
                int padding = dp(14);
                mFooter.setPadding(padding, padding, padding, padding);
                mFooter.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startLoadMore();
                    }
                });
                // 不可选中，点击页脚不会触发列表的 OnItemClickListener
                ((ListView) content).addFooterView(mFooter, null, false);
            }
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // 列表超出一屏且已滚到底
                    if (!view.canScrollList(1) && view.canScrollList(-1)) {
                        startLoadMore();
                    }
                }
            });
        } else if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!recyclerView.canScrollVertically(1) && recyclerView.canScrollVertically(-1)) {
                        startLoadMore();
                    }
                }
            });
        }
        updateFooter();
    }

    private void startLoadMore() {
        if (!mLoadMoreEnable || !mHasMore || mLoadingMore || mLoadMoreListener == null
                || mState == STATE_REFRESHING) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        mLoadMoreListener.loadMore();
    }

    private void updateFooter() {
        if (mFooter == null) {
            return;
        }
        mFooter.setVisibility(mLoadMoreEnable ? VISIBLE : GONE);
        if (mLoadingMore) {
            mFooter.setText("正在加载...");
        } else if (!mHasMore) {
            mFooter.setText("没有更多了");
        } else {
            mFooter.setText("点击加载更多");
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
