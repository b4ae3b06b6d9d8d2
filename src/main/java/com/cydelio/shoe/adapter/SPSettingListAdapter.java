/*
 * Backs a settings ListView with its own copy of a string list. setData clears the list, copies
 * any non-null input and notifies. getView fills each reused arrow row with the text at its
 * position.
 */
package com.cydelio.shoe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cydelio.shoe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings rows: each text with an arrow.
 */
public class SPSettingListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<String> mTexts = new ArrayList<>();

    public SPSettingListAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Null input clears the list, so the view shows zero rows.
     */
    public void setData(List<String> texts) {
        mTexts.clear();
        if (texts != null) {
            mTexts.addAll(texts);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTexts.size();
    }

    @Override
    public Object getItem(int position) {
        return mTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The arrow comes from the row layout. Only the text is set per position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_views_arrow_row, parent, false);
        }
        TextView tvText = (TextView) convertView.findViewById(R.id.views_row_text);
        tvText.setText(mTexts.get(position));
        return convertView;
    }
}
