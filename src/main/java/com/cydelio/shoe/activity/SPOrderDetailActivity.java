/*
 * Shows one trade from the order list: its state, receiver, address, trade id, creation time, a
 * row of goods thumbnails with the item count, the delivery fee and the total. The trade and the
 * state of the list it came from arrive as extras set by startOrderDetail.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 订单详情
 */
@EActivity(R.layout.activity_order_detail)
public class SPOrderDetailActivity extends SimpleActionActivity {

    /**
     * These keys match the ones written by startOrderDetail.
     */
    @Extra("shopTrade")
    ShopTrade shopTrade;
    @Extra("orderState")
    String orderState;

    @ViewById(R.id.order_detail_tv_state)
    TextView tvState;
    @ViewById(R.id.order_detail_tv_name)
    TextView tvName;
    @ViewById(R.id.order_detail_tv_phone)
    TextView tvPhone;
    @ViewById(R.id.order_detail_tv_address)
    TextView tvAddress;
    @ViewById(R.id.order_detail_tv_trade_id)
    TextView tvTradeId;
    @ViewById(R.id.order_detail_tv_create_time)
    TextView tvCreateTime;
    @ViewById(R.id.order_detail_gallery)
    LinearLayout mGallery;
    @ViewById(R.id.order_detail_tv_count)
    TextView tvCount;
    @ViewById(R.id.order_detail_tv_deliver_fee)
    TextView tvDeliverFee;
    @ViewById(R.id.order_detail_tv_total)
    TextView tvTotal;

    @AfterViews
    void onLoad() {
        setTitle("订单详情");
        // Without a trade, the title is set and every view keeps its layout text.
        if (shopTrade == null) {
            return;
        }
        // The state shown comes from the list the trade was opened from, passed as orderState, and
        // not from the trade itself.
        tvState.setText(AppUtils.getOrderStateText(orderState));
        tvName.setText("收货人：" + AppUtils.safeGetter(shopTrade.getReceiverName()));
        tvPhone.setText(AppUtils.safeGetter(shopTrade.getReceiverPhone()));
        tvAddress.setText("收货地址：" + AppUtils.safeGetter(shopTrade.getReceiverAddress()));
        tvTradeId.setText("订单编号：" + AppUtils.safeGetter(shopTrade.getTradeId()));
        tvCreateTime.setText("下单时间：" + AppUtils.safeGetter(shopTrade.getCreateTime()));
        List<ShopOrder> orderList = shopTrade.getOrderList();
        buildProductGallery(this, mGallery, orderList);
        // The count is the number of orders. Orders without goods still count but add no
        // thumbnail: 3 orders, one without goods, give 2 thumbnails and "共3件商品".
        tvCount.setText("共" + (orderList == null ? 0 : orderList.size()) + "件商品");
        // With no deliver type the trade is shown as free of delivery fee; otherwise the fee value
        // is shown with 元.
        tvDeliverFee.setText(shopTrade.getDeliverType() == null ? "免运费"
                : shopTrade.getDeliverType().getDeliverPay() + "元");
        tvTotal.setText(AppUtils.getTotalPayFormat(shopTrade) + "元");
    }

    /**
     * Fills the gallery with one thumbnail per goods of the orders (also used by the pay screen).
     */
    static void buildProductGallery(Context context, LinearLayout gallery, List<ShopOrder> shopOrderList) {
        // Old thumbnails are removed first, so calling this again on the same gallery does not
        // stack them.
        gallery.removeAllViews();
        if (AppUtils.isEmpty(shopOrderList)) {
            return;
        }
        for (ShopOrder order : shopOrderList) {
            if (order.getGoods() == null) {
                continue;
            }
            String url = AppUtils.getGoodsThumlUrl(order.getGoods());
            // The item is inflated against the gallery for its layout params but not attached;
            // addView below attaches it.
            View view = LayoutInflater.from(context).inflate(R.layout.activity_index_gallery_item, gallery, false);
            ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            ResourceManager.getInstance().displayImage(img, url,
                    ResourceManager.getInstance().getGoodsImageOptions());
            gallery.addView(view);
        }
    }

    public static void startOrderDetail(Context context, ShopTrade shopTrade, String orderState) {
        Intent intent = new Intent(context, SPOrderDetailActivity_.class);
        intent.putExtra("shopTrade", shopTrade);
        intent.putExtra("orderState", orderState);
        context.startActivity(intent);
    }
}
