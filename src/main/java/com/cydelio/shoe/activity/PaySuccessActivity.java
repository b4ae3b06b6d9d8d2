/*
 * Shows the result of a completed payment for one ShopTrade passed in the launching Intent. After
 * views are bound, showView fills in the receiver, trade id, total, shipping fee, buyer's message,
 * item count and a row of product thumbnails. It then asks ShopCartManager to remove the trade's
 * items from the shopping cart. When the extra is missing nothing is filled in and the cart is
 * untouched. startPaySuccessActivity puts the trade into the Intent under the same "shopTrade" key
 * the @Extra field reads.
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
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.utils.AppUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 支付结果
 */
@EActivity(R.layout.activity_pay_success)
public class PaySuccessActivity extends SimpleActionActivity {

    /**
     * Filled from the Intent extra named "shopTrade"; the name must match the key used in
     * startPaySuccessActivity.
     */
    @Extra("shopTrade")
    protected ShopTrade shopTrade;

    @ViewById(R.id.pay_success_tv_name)
    protected TextView tvUserName;

    @ViewById(R.id.pay_success_tv_phone)
    protected TextView tvPhone;

    @ViewById(R.id.pay_success_tv_all)
    protected TextView tvPayAll;

    @ViewById(R.id.pay_success_tv_transport_fee)
    protected TextView tvTransportFee;

    @ViewById(R.id.pay_success_tv_address)
    protected TextView tvAddress;

    @ViewById(R.id.pay_success_tv_order)
    protected TextView tvOrder;

    @ViewById(R.id.pay_success_tv_remark)
    protected TextView tvProductRemark;

    @ViewById(R.id.order_product_count_txtv)
    TextView productCountTxtv;

    @ViewById(R.id.product_list_gallery_lyaout)
    LinearLayout mGallery;

    @AfterViews
    protected void onLoad() {
        setTitle("支付结果");
        showView();
    }

    private void showView() {
        if (shopTrade != null) {
            tvAddress.setText(shopTrade.getReceiverAddress());
            tvUserName.setText(shopTrade.getReceiverName());
            tvOrder.setText(shopTrade.getTradeId());
            tvPhone.setText(shopTrade.getReceiverPhone());
            // AppUtils.getTotalPayFormat builds the amount string; only the "元" unit is appended
            // here.
            tvPayAll.setText(AppUtils.getTotalPayFormat(shopTrade) + "元");
            buildProductGallery(shopTrade.getOrderList());
            tvProductRemark.setText(getRemarkText(shopTrade.getLeaveMessage()));
            tvTransportFee.setText(getDeleverPay(shopTrade));
            // Counts every order in the list, including ones without goods that the gallery skips;
            // e.g. three orders, one with null goods, give two thumbnails but "共3件商品".
            productCountTxtv.setText("共" + shopTrade.getOrderList().size() + "件商品");
            // Called each time showView runs with a trade, after all fields are filled in.
            ShopCartManager.getInstance().deleteShopCartWithEvent(shopTrade);
        }
    }

    private String getRemarkText(String leaveMessage) {

        // When AppUtils.isEmpty reports the message empty, "无" is shown instead of a blank field.
        return AppUtils.isEmpty(leaveMessage) ? "无" : leaveMessage;
    }

    private String getDeleverPay(ShopTrade shopTrade) {
        // No trade or no delivery type means free shipping; otherwise the fee gets its unit, e.g.
        // a deliverPay of 10 becomes "10元".
        return (shopTrade == null || shopTrade.getDeliverType() == null) ? "免运费" : shopTrade.getDeliverType().getDeliverPay() + "元";
    }

    private void buildProductGallery(List<ShopOrder> shopOrderList) {
        if (!AppUtils.isEmpty(shopOrderList)) {
            // Clears old thumbnails first so a repeated call doesn't duplicate the row.
            mGallery.removeAllViews();
            for (int i = 0; i < shopOrderList.size(); i++) {
                if (shopOrderList.get(i).getGoods() == null) {
                    continue;
                }
                String url = AppUtils.getGoodsThumlUrl(shopOrderList.get(i).getGoods());
                // Inflated with attachToRoot false so the item takes mGallery's layout params but
                // is attached only by the addView below.
                View view = LayoutInflater.from(this).inflate(R.layout.activity_index_gallery_item, mGallery, false);
                ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
                ResourceManager.getInstance().displayImage(img, url,
                        ResourceManager.getInstance().getGoodsImageOptions());
                mGallery.addView(view);
            }
        }
    }

    /**
     * Summarises a trade as its first goods name plus the order count, e.g. "Shoe等3件产品"; returns
     * "" when the trade, its order list, or the first order's goods is missing.
     */
    protected String getProductName(ShopTrade trade) {
        if (trade == null) {
            return "";
        }
        if (AppUtils.isEmpty(trade.getOrderList())) {
            return "";
        }
        if (trade.getOrderList().get(0).getGoods() == null) {
            return "";
        }
        String first = trade.getOrderList().get(0).getGoods().getGoodsName();
        return first + "等" + trade.getOrderList().size() + "件产品";
    }

    /**
     * Returns false without starting anything when the trade is null, so callers can tell whether
     * the screen opened; ShopTrade must be storable as an Intent extra for putExtra to accept it.
     */
    public static boolean startPaySuccessActivity(Context context, ShopTrade shopTrade) {
        if (shopTrade == null) {
            return false;
        }
        Intent intent = new Intent(context, PaySuccessActivity_.class);
        intent.putExtra("shopTrade", shopTrade);
        context.startActivity(intent);
        return true;
    }
}
