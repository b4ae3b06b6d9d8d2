/*
 * Lists coupons and lets the user pick one: each row shows the coupon type, its value with a unit
 * and a description. A tap on a row posts that CouponInfo on the default EventBus and then closes
 * the hosting Activity. The adapter keeps its own list, filled from the one passed in, and getData
 * exposes it directly.
 */
package com.cydelio.shoe.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.CouponInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private Context mContext;
    /**
     * Created here so that a null list passed to the constructor leaves an empty list and
     * getItemCount returns 0.
     */
    private List<CouponInfo> mDatas = new ArrayList<>();

    public CouponAdapter(Context context, List<CouponInfo> data) {
        this.mContext = context;
        if (data != null) {
            this.mDatas.addAll(data);
        }
    }

    /**
     * Returns the internal list itself, so callers can change what the adapter shows.
     */
    public List<CouponInfo> getData() {
        return mDatas;
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        CouponInfo item = mDatas.get(position);
        // Only the type string cashCoupon is shown as a cash voucher with 元; any other type, null
        // included, is shown as a discount with 折. For a value of 8 the text is 8元 or 8折.
        if ("cashCoupon".equals(item.getCouponType())) {
            holder.tvCouponType.setText("代金券");
            holder.tvMoney.setText(item.getCouponValue() + "元");
        } else {
            holder.tvCouponType.setText("折扣");
            holder.tvMoney.setText(item.getCouponValue() + "折");
        }
        holder.tvDesc.setText(item.getDescription());
        holder.rlCoupon.setTag(item);
        // A new listener is made on each bind; the tag set just above carries the coupon to
        // onReceive.
        holder.rlCoupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponInfo item = (CouponInfo) v.getTag();
                onReceive(item);
            }
        });
    }


    private void onReceive(CouponInfo item) {
        if (item != null) {
            // The coupon object itself is the event, so subscribers receive it by its CouponInfo
            // type; the screen closes only when the context is an Activity.
            EventBus.getDefault().post(item);
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }
    }


    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlCoupon;
        private TextView tvMoney;
        private TextView tvCouponType;
        private TextView tvReceive;
        private TextView tvDesc;

        public CouponViewHolder(View itemView) {
            super(itemView);
            rlCoupon = (RelativeLayout) itemView.findViewById(R.id.rl_coupon);
            tvMoney = (TextView) itemView.findViewById(R.id.coupon_tv_money);
            tvCouponType = (TextView) itemView.findViewById(R.id.coupon_tv_type);
            tvReceive = (TextView) itemView.findViewById(R.id.coupon_tv_receive);
            tvDesc = (TextView) itemView.findViewById(R.id.coupon_tv_desc);
        }
    }
}
