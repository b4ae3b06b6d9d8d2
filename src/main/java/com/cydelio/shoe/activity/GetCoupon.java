/*
 * Shows the coupon-claiming screen: it sets the title, places the layout from contentView() below
 * the title bar and wires up the RecyclerView.
 */
package com.cydelio.shoe.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.CouponAdapter;

public class GetCoupon extends BaseHeadUiActivity {

    private RecyclerView mRecycleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("领取优惠卷");
        setContentViewToTitleBarBottem();
        initRecycleView();
    }

    private void initRecycleView(){
        mRecycleView= (RecyclerView) findViewById(R.id.recycleView);
        // The list uses a vertical LinearLayoutManager and a CouponAdapter that is given null as
        // its data.
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        mRecycleView.setLayoutManager(linearLayoutManager);
        CouponAdapter couponAdapter=new CouponAdapter(this,null);
        mRecycleView.setAdapter(couponAdapter);
    }

    @Override
    protected int contentView() {
        return R.layout.activity_get_coupon;
    }
}
