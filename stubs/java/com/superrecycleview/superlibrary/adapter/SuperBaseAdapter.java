/*
 * Stand-in for the outside SuperRecyclerView library (package com.superrecycleview.superlibrary),
 * written from the app's callers: a list adapter over the caller's own List (kept by reference),
 * with optional header views shown before the items. Subclasses bind one item per row in convert,
 * which gets the item's index in the list, and name the row layout in getItemViewLayoutId.
 */
package com.superrecycleview.superlibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SuperBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    // 头部的 viewType 为 TYPE_HEADER_BASE - 序号，布局 id 为正数，不会冲突
    private static final int TYPE_HEADER_BASE = -1000;

    protected Context mContext;
    protected List<T> mData;
    private final List<View> mHeaderViews = new ArrayList<>();

    public SuperBaseAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    protected abstract int getItemViewLayoutId(int position, T item);

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        notifyDataSetChanged();
    }

    public int getHeaderViewCount() {
        return mHeaderViews.size();
    }

    /**
     * This adapter has no footer rows of its own.
     */
    public int getFooterViewCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + (mData == null ? 0 : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER_BASE - position;
        }
        int index = position - mHeaderViews.size();
        if (mData == null || index >= mData.size()) {
            // 超出范围的位置（例如按整个列表计数的 SpanSizeLookup 问到的加载更多行）
            return 0;
        }
        return getItemViewLayoutId(index, mData.get(index));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType <= TYPE_HEADER_BASE && TYPE_HEADER_BASE - viewType < mHeaderViews.size()) {
            View header = mHeaderViews.get(TYPE_HEADER_BASE - viewType);
            if (header.getParent() instanceof ViewGroup) {
                ((ViewGroup) header.getParent()).removeView(header);
            }
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new BaseViewHolder(header);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (position < mHeaderViews.size()) {
            return;
        }
        int index = position - mHeaderViews.size();
        convert(holder, mData.get(index), index);
    }
}
