/*
 * Pays one ShopTrade passed as the "shopTrade" extra. The screen shows the trade's goods
 * thumbnails, their count and the amount, and offers 支付宝 and 微信支付. Choosing one asks the shop
 * server for the signed order (pay/getAliPaySign or pay/weiXinPay) and hands it to PayTask off the
 * main thread; the answer comes back on the main thread. Unpaid: a toast and the screen stays, so
 * the order stays waiting for payment. Paid: PaySuccessActivity opens, PaySuccess is posted and
 * this screen closes.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydelio.shoe.R;
import com.cydelio.shoe.data.AliSignInfo;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.data.WXPayInfo;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.BackgroundExecutor;
import org.greenrobot.eventbus.EventBus;

/**
 * 选择支付方式
 */
@EActivity(R.layout.activity_pay_list)
public class SPPayListActivity extends SimpleActionActivity {
    /**
     * Payment counts as done only when the SDK result's "resultStatus" equals this string. Every
     * other value is treated as unfinished.
     */
    private static final String PAY_STATUS_SUCCESS = "9000";

    @Extra("shopTrade")
    protected ShopTrade shopTrade;

    @ViewById(R.id.paylist_trade_txtv)
    TextView tradeTxtv;

    @ViewById(R.id.paylist_gallery_layout)
    LinearLayout mGallery;

    @ViewById(R.id.paylist_count_txtv)
    TextView countTxtv;

    @ViewById(R.id.paylist_amount_txtv)
    TextView amountTxtv;

    // 支付进行中时忽略再次点击
    private boolean paying = false;

    @AfterViews
    void init() {
        setTitle("支付");
        // Without a trade there is nothing to pay, so the screen closes straight away.
        if (shopTrade == null) {
            showToast("订单信息错误");
            finish();
            return;
        }
        tradeTxtv.setText("订单号：" + AppUtils.safeGetter(shopTrade.getTradeId()));
        SPOrderDetailActivity.buildProductGallery(this, mGallery, shopTrade.getOrderList());
        // Shows the number of orders, the same count the order detail screen uses.
        int count = shopTrade.getOrderList() == null ? 0 : shopTrade.getOrderList().size();
        countTxtv.setText("共" + count + "件商品");
        amountTxtv.setText("应付金额：" + AppUtils.getTotalPayFormat(shopTrade) + "元");
    }

    /**
     * paying is set before the request and cleared on every failure path and in onPayResult, so
     * only one payment attempt can run at a time.
     */
    @Click(R.id.paylist_alipay_txtv)
    void onAliPay() {
        if (paying) {
            return;
        }
        paying = true;
        showProgress();
        RepoDataSource.getInstance().getAliPaySign(shopTrade.getTradeId(), new SimpleCallback<AliSignInfo>(this) {
            @Override
            public void onSuccess(AliSignInfo data) {
                // A missing or empty sign is handled like a failed request: progress is hidden,
                // paying is reset and a toast is shown.
                if (data == null || AppUtils.isEmpty(data.getSignContent())) {
                    onSignFailed();
                    return;
                }
                startPay(data.getSignContent());
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                paying = false;
                showToast(e);
            }
        });
    }

    @Click(R.id.paylist_wxpay_txtv)
    void onWXPay() {
        if (paying) {
            return;
        }
        paying = true;
        showProgress();
        // The WeChat option also fetches its parameters by trade id. The progress indicator stays
        // up until onSignFailed, onError or onPayResult.
        RepoDataSource.getInstance().getPaySign(shopTrade.getTradeId(), new SimpleCallback<WXPayInfo>(this) {
            @Override
            public void onSuccess(WXPayInfo data) {
                if (data == null) {
                    onSignFailed();
                    return;
                }
                startPay(buildWXOrderInfo(data));
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                paying = false;
                showToast(e);
            }
        });
    }

    /**
     * Shared by both pay options when the server answers without usable pay data.
     */
    private void onSignFailed() {
        hideProgress();
        paying = false;
        showToast("获取支付信息失败");
    }

    /**
     * The WeChat parameters in the order the server signed them.
     */
    private String buildWXOrderInfo(WXPayInfo info) {
        // Values are joined as they come from the server, with no encoding.
        return "appid=" + info.getAppId()
                + "&partnerid=" + info.getPartnerId()
                + "&prepayid=" + info.getPrepayId()
                + "&package=" + info.getPackageValue()
                + "&noncestr=" + info.getNonceStr()
                + "&timestamp=" + info.getTimeStamp()
                + "&sign=" + info.getSign();
    }

    /**
     * payV2 blocks, so it runs in the background; the result is handled on the main thread.
     */
    private void startPay(final String orderInfo) {
        // The progress indicator and the paying flag stay set while the background call runs; only
        // onPayResult clears them.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(SPPayListActivity.this);
                final Map<String, String> result = payTask.payV2(orderInfo, true);
                // The result is posted back to the main thread because onPayResult touches views
                // and starts activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        });
    }

    /**
     * paying is reset before the isFinishing check, so a result arriving after the screen closed
     * still leaves the state consistent.
     */
    private void onPayResult(Map<String, String> result) {
        hideProgress();
        paying = false;
        if (isFinishing()) {
            return;
        }
        // A null map or a missing status counts as unpaid: a toast is shown and the screen stays
        // open, so the user can choose a pay option again.
        String status = result == null ? null : result.get("resultStatus");
        if (PAY_STATUS_SUCCESS.equals(status)) {
            // The success screen is started, then PaySuccess is posted for other screens that are
            // listening, and only then does this screen close.
            PaySuccessActivity.startPaySuccessActivity(this, shopTrade);
            EventBus.getDefault().post(new AppEvent.PaySuccess());
            finish();
        } else {
            showToast("支付未完成");
        }
    }

    public static void startUpPayListActivity(Context context, ShopTrade shopTrade) {
        Intent intent = new Intent(context, SPPayListActivity_.class);
        intent.putExtra("shopTrade", shopTrade);
        context.startActivity(intent);
    }
}
