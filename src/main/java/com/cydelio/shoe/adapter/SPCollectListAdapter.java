/*
 * Fills a list of the user's favorites: each row shows the logo, name and unit price of the goods
 * held by one CollectInfo. Recycled row views are reused through a ViewHolder kept in the view's
 * tag. A null list counts as empty, and each row's id is its favorite id.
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
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.utils.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 个人收藏列表数据填充
 */
public class SPCollectListAdapter extends BaseAdapter {
    private String TAG = "SPCollectListAdapter";
    private Context mContext;
    private List<CollectInfo> mCollectLst;


    public SPCollectListAdapter(Context context, List<CollectInfo> lst) {
        mContext = context;
        this.mCollectLst = lst;
    }


    @Override
    public int getCount() {
        // A null list is treated as empty, so the list asks getView for no rows.
        if (mCollectLst == null) return 0;
        return mCollectLst.size();
    }

    @Override
    public Object getItem(int position) {
        if (mCollectLst == null) return null;
        return mCollectLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (mCollectLst == null) return -1;
        // The favorite id serves as the row id instead of the position; -1 is returned only when
        // there is no list.
        return mCollectLst.get(position).getFavoriteId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row inflates the layout and looks up its views; a recycled row gets its
        // holder back from the tag set here.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.person_collect_list_item, parent, false);
            holder = new ViewHolder();

            holder.picIngv = (ImageView) convertView.findViewById(R.id.product_pic_imgv);
            holder.nameTxtv = (TextView) convertView.findViewById(R.id.product_name_txtv);
            holder.priceTxtv = (TextView) convertView.findViewById(R.id.product_price_txtv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollectInfo collect = mCollectLst.get(position);
        Goods goods = collect.getGoods();
        // Without goods, the row is cleared, so a recycled view shows nothing of its last item.
        if (goods != null) {
            // The original image data is cached on disk, and the loading drawable shows until the
            // image arrives.
            Glide.with(mContext).load(collect.getGoods().getGoodsLogo())
                    .placeholder(R.drawable.product_loading)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.picIngv);
            holder.nameTxtv.setText(goods.getGoodsName());
            holder.priceTxtv.setText("单价：" + AppUtils.getPriceSpan(goods));
        } else {
            // Clearing cancels any load still pending for this view, so an image meant for an
            // earlier item cannot land here after the placeholder is set.
            Glide.clear(holder.picIngv);
            holder.picIngv.setImageResource(R.drawable.product_loading);
            holder.nameTxtv.setText("");
            holder.priceTxtv.setText("");
        }
        return convertView;
    }

    /**
     * Keeps the row's views so they are looked up once per inflated layout, not on every bind.
     */
    class ViewHolder {
        ImageView picIngv;
        TextView nameTxtv;
        TextView priceTxtv;
    }
}
