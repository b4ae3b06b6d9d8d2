/*
 * Builds the order confirmation screen from a list of shop orders passed in the launching intent.
 * It lets the user pick an address, a delivery option and an invoice title before submitting a
 * trade. refreshData seeds a ShopTrade from the orders and fetches the default address; that
 * address drives a lookup of delivery options, which may then reset the trade's selected option.
 * shopTrade, shopReceiveAddress and deliverTypeList are shared state that each callback changes
 * before calling refreshView to redraw the totals. Submitting sends the trade to the repository
 * and, once it returns an id, removes the items from the cart and opens the payment list.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.DeliverType;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopReceiveAddress;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.SPArrowRowView;
import com.cydelio.shoe.view.SwitchButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.order_confirm_order)
public class SPConfirmOrderActivity extends SimpleActionActivity {

    private String TAG = "SPConfirmOrderActivity";
    @ViewById(R.id.order_consignee_txtv)
    TextView consigneeTxtv;
    @ViewById(R.id.order_product_count_txtv)
    TextView productCountTxtv;
    @ViewById(R.id.order_address_txtv)
    TextView addressTxtv;
    @ViewById(R.id.order_deliver_aview)
    SPArrowRowView deliverAview;
    @ViewById(R.id.buy_time_txtv)
    TextView buyTimeTxtv;
    @ViewById(R.id.order_invoce_aview)
    SPArrowRowView invoceAview;

    @ViewById(R.id.order_point_txtv)
    TextView pointTxtv;
    @ViewById(R.id.order_balance_txtv)
    TextView balanceTxtv;
    @ViewById(R.id.payfee_txtv)
    TextView payfeeTxtv;

    @ViewById(R.id.fee_deliver)
    TextView feeDeliver;
    @ViewById(R.id.fee_goods_total)
    TextView feeGoodsTotal;
    @ViewById(R.id.fee_cut)
    TextView feeCoupon;
    @ViewById(R.id.fee_amount_txtv)
    TextView feeAmountTxtv;

    @ViewById(R.id.order_point_sth)
    SwitchButton pointSth;
    @ViewById(R.id.order_balance_sth)
    SwitchButton bananceSth;


    /**
     * Invoice title typed on the text-field screen; the code here only shows it in invoceAview and
     * never copies it into shopTrade.
     */
    String invoice;

    @ViewById(R.id.product_list_gallery_lyaout)
    LinearLayout mGallery;

    /**
     * Filled by AndroidAnnotations from the "couponInfo" extra that startConfirmOrderActivity
     * sets, then handed straight to AppUtils.getCouponFee.
     */
    @Extra("couponInfo")
    CouponInfo couponInfo;

    /**
     * Null until the default-address request succeeds or an address is picked; while it is null,
     * refreshView shows placeholder text and orderCommint refuses to submit.
     */
    ShopReceiveAddress shopReceiveAddress;

    /**
     * Created in refreshData; refreshView dereferences it, so no redraw may run before
     * refreshData.
     */
    ShopTrade shopTrade = null;

    /**
     * Filled once from the intent extra and also handed to shopTrade, so both refer to the same
     * list of orders.
     */
    private final List<ShopOrder> shopOrderList = new ArrayList<>();

    /**
     * Delivery options for the current address, replaced as a whole on every successful lookup and
     * passed to the logistics chooser.
     */
    private final List<DeliverType> deliverTypeList = new ArrayList<>();

    /**
     * Rebuilds the thumbnail strip and then the text fields, both from the current state.
     */
    private void showView() {


        buildProductGallery();
        refreshView();
    }

    @AfterViews
    public void init() {
        setTitle("确认订单");
        refreshData();
    }

    public void refreshData() {
        List<ShopOrder> listOrder = (List<ShopOrder>) getIntent().getSerializableExtra("shopOrderList");
        // An empty or absent list closes the screen at once, so later code can assume at least one
        // order.
        if (AppUtils.isEmpty(listOrder)) {
            finish();
            return;
        }
        shopOrderList.addAll(listOrder);

        shopTrade = new ShopTrade();
        shopTrade.setOrderList(shopOrderList);
        // Starts with a blank DeliverType so refreshView has an object to read before any option
        // is fetched; changeSelectedDeliverType later replaces it with a fetched one.
        shopTrade.setDeliverType(new DeliverType());
        shopTrade.setCreateTime(AppUtils.getCurrentTime());
        showProgress();
        RepoDataSource.getInstance().getDefaultShopAddress(new SimpleCallback<ShopReceiveAddress>(this) {
            @Override
            public void onSuccess(ShopReceiveAddress data) {
                shopReceiveAddress = data;
                makeDeliverPay(shopReceiveAddress);
                hideProgress();
                showView();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
            }
        });
        // Draws at once with the blank address and delivery state while the request is pending;
        // onSuccess draws again with the fetched address.
        showView();
    }

    /**
     * A null address skips the lookup and leaves deliverTypeList unchanged; otherwise the address
     * string is the query key.
     */
    private void makeDeliverPay(ShopReceiveAddress shopReceiveAddress) {
        if (shopReceiveAddress == null) {
            return;
        }
        showProgress();
        RepoDataSource.getInstance().getDeliverType(shopReceiveAddress.getAddress(), new SimpleCallback<List<DeliverType>>(this) {
            @Override
            public void onSuccess(List<DeliverType> data) {
                if (data == null) {
                    hideProgress();
                    return;
                }

                deliverTypeList.clear();
                deliverTypeList.addAll(data);
                changeSelectedDeliverType();
                hideProgress();
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
            }
        });
    }

    /**
     * Keeps the current choice if its type name still appears among the fetched options, taking
     * the fetched option with its price, and otherwise falls back to the first one. Example: with
     * "EMS" selected, fetching ["SF","EMS"] selects the new "EMS", while fetching ["SF"] selects
     * "SF"; either way refreshView redraws the fees.
     */
    private void changeSelectedDeliverType() {
        if (AppUtils.isEmpty(deliverTypeList)) {
            return;
        }
        if (shopTrade.getDeliverType() != null) {
            for (DeliverType deliverType : deliverTypeList) {
                if (deliverType.getDeliverType().equals(shopTrade.getDeliverType().getDeliverType())) {
                    shopTrade.setDeliverType(deliverType);
                    refreshView();
                    return;
                }
            }
        }

        shopTrade.setDeliverType(deliverTypeList.get(0));
        refreshView();
    }

    /**
     * Clears the strip and inflates one thumbnail per order, so repeated calls don't duplicate
     * images; orders without goods are skipped, so the strip can hold fewer items than the product
     * count states.
     */
    private void buildProductGallery() {
        if (!AppUtils.isEmpty(shopOrderList)) {
            //清除已有gallery
            mGallery.removeAllViews();
            String url = "";
            //添加商品缩略图
            for (int i = 0; i < shopOrderList.size(); i++) {
                if (shopOrderList.get(i).getGoods() == null) {
                    continue;
                }
                //获取商品缩略图地址
                url = AppUtils.getGoodsThumlUrl(shopOrderList.get(i).getGoods());

                //inflate图片
                View view = LayoutInflater.from(this).inflate(
                        R.layout.activity_index_gallery_item, mGallery, false);
                //加载图片
                ImageView img = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
                ResourceManager.getInstance().displayImage(img, url, ResourceManager.getInstance().getGoodsImageOptions());
                mGallery.addView(view);
            }
        }
    }

    /**
     * Recomputes every shown amount from shopTrade and couponInfo on each call instead of storing
     * totals.
     */
    public void refreshView() {
        if (shopReceiveAddress != null) {
            consigneeTxtv.setText(shopReceiveAddress.getName() + "  " + shopReceiveAddress.getContact());
            addressTxtv.setText(AppUtils.getFullAddress(shopReceiveAddress));
        } else {
            consigneeTxtv.setText("请设置默认地址");
            addressTxtv.setText("暂无");
        }
        productCountTxtv.setText("共" + shopOrderList.size() + "件商品");
        // The delivery row subtitle changes only when the selected option has a type name, so the
        // blank initial option leaves the row's text as it was.
        if (!AppUtils.isEmpty(shopTrade.getDeliverType().getDeliverType())) {
            deliverAview.setSubText(shopTrade.getDeliverType().getDeliverPay() + "元" + "（" + shopTrade.getDeliverType().getDeliverType() + "）");
        }

        feeDeliver.setText(String.valueOf(shopTrade.getDeliverType().getDeliverPay()));

        // The goods total is truncated to int before the coupon is computed against it.
        int goodsPay = (int)AppUtils.getGoodsPay(shopTrade.getOrderList());
        int couponFee = AppUtils.getCouponFee(couponInfo, goodsPay);
        int deliverPay = 0;
        if (shopTrade.getDeliverType() != null) {
            deliverPay = shopTrade.getDeliverType().getDeliverPay();
        }

        feeCoupon.setText(AppUtils.getCouponText(couponFee));
        feeGoodsTotal.setText(goodsPay + "");
        // Payable = goods + delivery − coupon; with goods 100, delivery 10 and coupon 20 this
        // gives "实付款:¥90".
        String payablesFmt = "实付款:¥" + (goodsPay + deliverPay - couponFee);
        payfeeTxtv.setText("应付：" + (goodsPay + deliverPay - couponFee));
        // 从"¥"开始高亮
        int startIndex = 4;
        // Index 4 is the "¥" in "实付款:¥" and the end is the string length, so the red span covers
        // the sign and the number; for "实付款:¥90" it spans indexes 4 to 7, that is "¥90".
        int endIndex = payablesFmt.length();
        SpannableString payablesSpanStr = new SpannableString(payablesFmt);
        payablesSpanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_red)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeAmountTxtv.setText(payablesSpanStr);

        AppUtils.getCurrentTime();
        buyTimeTxtv.setText("下单时间:" + shopTrade.getCreateTime());
    }


    /**
     * One handler serves every tappable row; the invoice and address screens are started for a
     * result, while the logistics chooser is not.
     */
    @Click({R.id.order_deliver_aview, R.id.pay_btn, R.id.order_confirm_consignee_layout, R.id.order_invoce_aview, R.id.order_payment_rlt})
    public void onButtonClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.order_payment_rlt:

                break;

            case R.id.order_invoce_aview:

                intent = new Intent(this, SPTextFieldViewActivity_.class);
                intent.putExtra("placeHolder", "请输入发票抬头");
                intent.putExtra("validate", "例如:办公用品");
                startActivityForResult(intent, 100);
                break;
            case R.id.order_deliver_aview:
                // Passes the current options and selection; the new choice comes back as a
                // DeliverType event handled by onEvent.
                SPChooseLogisticActivity.startChooseLogisticActivity(this, deliverTypeList, shopTrade.getDeliverType());
                break;

            case R.id.order_confirm_consignee_layout:
                intent = new Intent(this, SPConsigneeAddressListActivity_.class);
                // The "getAddress" flag is passed to the address list with request code 102.
                intent.putExtra("getAddress", "1");
                startActivityForResult(intent, 102);
                break;
            case R.id.pay_btn:
                orderCommint();
                break;
            default:
                break;
        }
    }

    /**
     * Checks the inputs, fills in the receiver and money fields, then submits; the progress
     * indicator stays up until the callback runs.
     */
    public void orderCommint() {
        if (shopReceiveAddress == null) {
            showToast("请选择收货地址!");
            return;
        }
        // Rejects both a missing option and the blank initial one, whose type name is empty.
        if (shopTrade.getDeliverType() == null || AppUtils.isEmpty(shopTrade.getDeliverType().getDeliverType())) {
            showToast("请选择运送方式!");
            return;
        }
        showProgress();
        int userId = UserManager.getInstance().getUserInfo().getUid();
        shopTrade.setUid(userId);
        shopTrade.setLeaveMessage("");
        shopTrade.setReceiverAddress(shopReceiveAddress.getAddress());
        shopTrade.setReceiverName(shopReceiveAddress.getName());
        shopTrade.setReceiverPhone(shopReceiveAddress.getContact());
        // Discount and total come from AppUtils over the orders and over the whole trade, each
        // truncated to int.
        shopTrade.setDiscountMoney((int)AppUtils.getTotalCut(shopTrade.getOrderList()));
        shopTrade.setSumMoney((int)AppUtils.getTotalPay(shopTrade));

        RepoDataSource.getInstance().addShopTrade(shopTrade, new SimpleCallback<ShopTrade>(this) {
            @Override
            public void onSuccess(ShopTrade data) {
                hideProgress();
                if (data == null) {
                    showToast("提交失败，稍后重试");
                    return;
                }
                // Only the id assigned by the server is copied back; the rest of the local trade
                // stays as it was sent.
                shopTrade.setTradeId(data.getTradeId());
                startUpPay(shopTrade);
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }

    /**
     * A RESULT_OK answer to requestCode 100 (invoice) or 102 (address) is applied; anything else
     * leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode == RESULT_OK ? requestCode : 0) {
            case 100:
                invoice = data.getStringExtra("value");
                invoceAview.setSubText(invoice);
                break;

            case 102:
                // A new address starts a fresh delivery lookup, which may reset the selected
                // option when it returns, while refreshView shows the address at once.
                shopReceiveAddress = (ShopReceiveAddress) data.getSerializableExtra("consignee");
                makeDeliverPay(shopReceiveAddress);
                refreshView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 当事件类型为DeliverType时，会响应此方法
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeliverType deliverType) {
        // Any DeliverType posted on the default bus replaces the selection; delivery on the main
        // thread lets refreshView update the views.
        shopTrade.setDeliverType(deliverType);
        refreshView();
    }

    /**
     * Removes the traded items from the cart before showing the payment list; the cart call uses
     * the shopTrade field and the payment screen gets the argument.
     */
    public void startUpPay(ShopTrade tradeInfo) {
        ShopCartManager.getInstance().deleteShopCartWithEvent(shopTrade);
        SPPayListActivity.startUpPayListActivity(this, tradeInfo);
    }


    public static void startConfirmOrderActivity(Context context, List<ShopOrder> shopOrderList, CouponInfo couponInfo) {
        Intent intent = new Intent(context, SPConfirmOrderActivity_.class);
        intent.putExtra("shopOrderList", (Serializable) shopOrderList);
        intent.putExtra("couponInfo", couponInfo);
        context.startActivity(intent);
    }

}
