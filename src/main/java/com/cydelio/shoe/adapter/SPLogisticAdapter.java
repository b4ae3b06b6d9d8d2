/*
 * Feeds a ListView of delivery types. setData copies the given list into the adapter's own list.
 * setSelectedDeliverType records one type. getView checks each row against that type. Both setters
 * call notifyDataSetChanged, so the rows redraw at once.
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
import com.cydelio.shoe.data.DeliverType;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivery type rows: the type's text and a check mark on the row whose getDeliverType equals
 * the selected one's.
 */
public class SPLogisticAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * This is the adapter's own list, refilled by setData. Later changes to the caller's list do
     * not show. Null input leaves it empty.
     */
    private final List<DeliverType> mDatas = new ArrayList<>();
    /**
     * While this is null, no row is checked.
     */
    private DeliverType selectedDeliverType;

    public SPLogisticAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<DeliverType> data) {
        mDatas.clear();
        if (data != null) {
            mDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setSelectedDeliverType(DeliverType deliverType) {
        this.selectedDeliverType = deliverType;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. The text and the check icon are both set on every call, so a
        // reused row does not keep an earlier check.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_views_check_row, parent, false);
        }
        TextView tvText = (TextView) convertView.findViewById(R.id.views_row_text);
        ImageView ivCheck = (ImageView) convertView.findViewById(R.id.views_row_check);
        DeliverType deliverType = mDatas.get(position);
        tvText.setText(deliverType.toString());
        boolean selected = selectedDeliverType != null
                && deliverType.getDeliverType().equals(selectedDeliverType.getDeliverType());
        ivCheck.setImageResource(selected ? R.drawable.icon_checked : R.drawable.icon_checkno);
        return convertView;
    }
}
