/*
 * Backs a single-choice list with the caller's string list, held by reference, and one selected
 * text. getView compares each item with that text using equals, then colours and marks the match.
 */
package com.cydelio.shoe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;

import java.util.List;

/**
 * Rows of the single-choice dialog; the row equal to the selected text is coloured and shows a
 * check mark.
 */
public class SelectDialogAdapter extends BaseAdapter {

    /**
     * Opaque ARGB colours (alpha ff): the first is for normal rows, the second for the selected
     * row.
     */
    private static final int COLOR_NORMAL = 0xff333333;
    private static final int COLOR_SELECTED = 0xffff3366;

    private final Context mContext;
    private final List<String> mItems;
    private String mSelected;

    public SelectDialogAdapter(Context context, List<String> items, String selected) {
        this.mContext = context;
        this.mItems = items;
        this.mSelected = selected;
    }

    /**
     * This does not call notifyDataSetChanged. The caller must notify before visible rows change.
     */
    public void setSelected(String selected) {
        this.mSelected = selected;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_views_check_row, parent, false);
        }
        TextView tvText = (TextView) convertView.findViewById(R.id.views_row_text);
        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.views_row_check);
        String item = mItems.get(position);
        tvText.setText(item);
        // A null item is never selected. If the list repeats the selected text, every copy is
        // marked.
        boolean selected = item != null && item.equals(mSelected);
        tvText.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        if (selected) {
            ivCheck.setImageResource(R.drawable.icon_checked);
            ivCheck.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the texts stay aligned across rows. The old
            // image stays set but hidden.
            ivCheck.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
