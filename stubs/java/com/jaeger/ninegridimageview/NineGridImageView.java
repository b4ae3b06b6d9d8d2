/*
 * Stand-in for the outside nine-grid image library (package com.jaeger.ninegridimageview),
 * written from the app's callers: shows up to 9 images as square cells in a 3-column grid
 * (4 dp gaps), each made and filled by the adapter; a click on a cell goes to
 * adapter.onItemImageClick with the cell index and the list given to setImagesData.
 */
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads no XML attributes, unlike the library, which lets a layout set the gap, the maximum count
 * and the single-image size. Here the gap is fixed at 4 dp, at most 9 cells are shown, and a lone
 * image fills one ordinary cell.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private NineGridImageViewAdapter<T> mAdapter;
    private List<T> mImagesData;
    // 已创建的格子，换数据时复用
    private final List<ImageView> mImageViews = new ArrayList<>();
    private final int mGap;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        mAdapter = adapter;
    }

    public void setImagesData(List<T> list) {
        mImagesData = list;
        removeAllViews();
        if (list == null || mAdapter == null) {
            requestLayout();
            return;
        }
        int count = Math.min(list.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            ImageView imageView = getImageView(i);
            addView(imageView);
            mAdapter.onDisplayImage(getContext(), imageView, list.get(i));
        }
        requestLayout();
    }

    private ImageView getImageView(final int position) {
        if (position < mImageViews.size()) {
            return mImageViews.get(position);
        }
        final ImageView imageView = mAdapter.generateImageView(getContext());
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdapter != null && mImagesData != null) {
                    mAdapter.onItemImageClick(getContext(), imageView, position, mImagesData);
                }
            }
        });
        mImageViews.add(imageView);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            int cell = cellSize(width);
            int rows = (count + COLUMNS - 1) / COLUMNS;
            int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            height = rows * cell + (rows - 1) * mGap + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + mGap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + mGap);
            getChildAt(i).layout(left, top, left + cell, top + cell);
        }
    }

    private int cellSize(int width) {
        int space = width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * mGap;
        return Math.max(0, space / COLUMNS);
    }
}
