/*
 * Stand-in for the outside SuperRecyclerView library (package com.superrecycleview.superlibrary),
 * written from the app's callers. A RecyclerView whose adapter is wrapped with a refresh row on
 * top (adapter position 0) and a load-more row at the bottom. Pulling the list down at its top
 * and releasing past the row height, or setRefreshing(true), calls LoadingListener.onRefresh()
 * (only while refresh is enabled) until completeRefresh(). Scrolling down to the last item calls
 * LoadingListener.onLoadMore() (while load-more is enabled, nothing is loading and setNoMore(true)
 * was not set) until completeLoadMore().
 */
package com.superrecycleview.superlibrary.recycleview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SuperRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE = Integer.MIN_VALUE + 1;

    private LoadingListener mListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;

    private final StatusRow mRefreshRow;
    private final StatusRow mLoadMoreRow;
    private float mLastY = -1;
    private boolean mPulling;

    public SuperRecyclerView(Context context) {
        this(context, null);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshRow = new StatusRow(context);
        mRefreshRow.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mLoadMoreRow = new StatusRow(context);
        mLoadMoreRow.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateLoadMoreRow();
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    public void setRefreshEnabled(boolean enabled) {
        mRefreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        updateLoadMoreRow();
    }

    /**
     * Spinner style codes: rows here always show a plain ProgressBar, so the code changes nothing.
     */
    public void setRefreshProgressStyle(int style) {
    }

    /**
     * The load-more spinner style is ignored too, so the bottom row always shows the same plain
     * ProgressBar, whereas the library uses this code to pick which loading animation the
     * load-more row shows.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    /**
     * true shows the refresh row and calls onRefresh(), when refresh is enabled and a listener is
     * set; with refresh disabled nothing happens. false is the same as completeRefresh().
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            completeRefresh();
            return;
        }
        if (mRefreshEnabled && mListener != null) {
            mRefreshing = true;
            mRefreshRow.show("正在刷新...", true);
            setRefreshRowHeight(refreshRowHeight());
            scrollToPosition(0);
            mListener.onRefresh();
        }
    }

    public void completeRefresh() {
        mRefreshing = false;
        if (!mPulling) {
            setRefreshRowHeight(0);
        }
    }

    public void completeLoadMore() {
        mLoadingMore = false;
        updateLoadMoreRow();
    }

    /**
     * true stops load-more calls and shows "没有更多了" at the bottom.
     */
    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
        updateLoadMoreRow();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new WrapAdapter(adapter));
    }

    // ---------- 下拉刷新 ----------

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mRefreshEnabled && !mRefreshing && mListener != null && isOnTop()
                        && (deltaY > 0 || mPulling)) {
                    mPulling = true;
                    // 阻尼：手指移动距离的一半
                    int height = Math.max(0, mRefreshRow.getLayoutParams().height + (int) (deltaY / 2));
                    setRefreshRowHeight(height);
                    mRefreshRow.show(height >= refreshRowHeight() ? "释放立即刷新" : "下拉刷新", false);
                    if (height > 0) {
                        return true;
                    }
                    mPulling = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mPulling) {
                    mPulling = false;
                    if (mRefreshRow.getLayoutParams().height >= refreshRowHeight()) {
                        setRefreshing(true);
                    } else {
                        setRefreshRowHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isOnTop() {
        return mRefreshRow.getParent() == this && mRefreshRow.getTop() >= getPaddingTop();
    }

    private int refreshRowHeight() {
        return dp(56);
    }

    private void setRefreshRowHeight(int height) {
        ViewGroup.LayoutParams lp = mRefreshRow.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            mRefreshRow.setLayoutParams(lp);
        }
        if (height == 0) {
            mRefreshRow.hide();
        }
    }

    // ---------- 加载更多 ----------

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy > 0) {
            checkLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 列表超出一屏时，停在底部也算到底（例如上次加载失败后再拖一下）
        LayoutManager lm = getLayoutManager();
        if (state == SCROLL_STATE_IDLE && lm != null && getAdapter() != null
                && lm.getChildCount() < getAdapter().getItemCount()) {
            checkLoadMore();
        }
    }

    private void checkLoadMore() {
        if (!mLoadMoreEnabled || mLoadingMore || mNoMore || mRefreshing || mListener == null
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // 最后一项内容（加载更多行之前的那一行）已出现
        if (last != NO_POSITION && last >= getAdapter().getItemCount() - 2) {
            mLoadingMore = true;
            updateLoadMoreRow();
            mListener.onLoadMore();
        }
    }

    private void updateLoadMoreRow() {
        if (mLoadMoreEnabled && mLoadingMore) {
            mLoadMoreRow.show("正在加载...", true);
        } else if (mLoadMoreEnabled && mNoMore) {
            mLoadMoreRow.show("没有更多了", false);
        } else {
            mLoadMoreRow.hide();
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /**
     * Refresh / load-more row: a small progress spinner and a text, centred.
     */
    private class StatusRow extends LinearLayout {
        private final ProgressBar progress;
        private final TextView text;

        StatusRow(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setOrientation(HORIZONTAL);
            progress = new ProgressBar(context);
            int size = dp(20);
            addView(progress, new LinearLayout.LayoutParams(size, size));
            text = new TextView(context);
            int padding = dp(12);
            text.setPadding(padding, padding, padding, padding);
            addView(text);
            hide();
        }

        void show(String message, boolean busy) {
            text.setText(message);
            text.setVisibility(VISIBLE);
            progress.setVisibility(busy ? VISIBLE : GONE);
        }

        // 子控件都隐藏后，高度为自适应的行收缩为 0
        void hide() {
            text.setVisibility(GONE);
            progress.setVisibility(GONE);
        }
    }

    /**
     * Wraps the caller's adapter: position 0 is the refresh row, the caller's rows follow shifted
     * by one, and the load-more row comes last.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mInner;

        WrapAdapter(Adapter inner) {
            mInner = inner;
            mInner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart + 1, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // RecyclerView 只会报告单项移动
                    notifyItemMoved(fromPosition + 1, toPosition + 1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE;
            }
            return mInner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH || viewType == TYPE_LOAD_MORE) {
                View row = viewType == TYPE_REFRESH ? mRefreshRow : mLoadMoreRow;
                if (row.getParent() instanceof ViewGroup) {
                    ((ViewGroup) row.getParent()).removeView(row);
                }
                return new ViewHolder(row) {
                };
            }
            return mInner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position == 0 || position == getItemCount() - 1) {
                return;
            }
            mInner.onBindViewHolder(holder, position - 1);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            LayoutManager lm = recyclerView.getLayoutManager();
            if (lm instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) lm;
                // 刷新行和加载更多行占满一整行；内层适配器可以再换成自己的规则
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int type = getItemViewType(position);
                        return type == TYPE_REFRESH || type == TYPE_LOAD_MORE ? grid.getSpanCount() : 1;
                    }
                });
            }
            mInner.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mInner.onDetachedFromRecyclerView(recyclerView);
        }
    }
}
