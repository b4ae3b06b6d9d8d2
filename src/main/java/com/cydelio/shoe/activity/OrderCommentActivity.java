/*
 * Lets the user rate and review one order. AndroidAnnotations binds the star bar, the text field
 * and the ShopTrade extra, and the right-hand "发布" action sends the review. A successful post
 * sends an OrderStatusEvent on EventBus and closes the screen. Callers start it through
 * startOrderCommentActivity, which targets the generated OrderCommentActivity_.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.StarBar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.activity_order_comment)
public class OrderCommentActivity extends SimpleActionActivity {

    @ViewById(R.id.order_comment_star)
    StarBar starBar;

    @ViewById(R.id.order_comment_content)
    EditText etContent;

    @Extra("shopTrade")
    ShopTrade shopTrade;

    @AfterViews
    void onLoad() {
        setTitle("发表评论");
        setActionRight("发布", 0xFFFF3366);
        // With no trade there is nothing to review, so the screen closes at once.
        if (shopTrade == null) {

            finish();
        }
    }

    @Override
    public void onAction() {
        super.onAction();

        float star = starBar.getStarMark();
        String content = etContent.getText().toString();

        // Content is checked before the rating, so each tap shows at most one toast; a star mark
        // of 0 or less counts as no rating.
        if (AppUtils.isEmpty(content)) {
            showToast("请输入内容！");
        } else if (star <= 0) {
            showToast("请评分！");
        } else {
            int uid = UserManager.getInstance().getUid();

            // The review is tied to the current user id and the trade id; the progress indicator
            // is hidden whether the call succeeds or fails.
            RepoDataSource.getInstance().commentOrder(uid, content, shopTrade.getTradeId(), star, new SimpleCallback<String>(this) {
                @Override
                public void onSuccess(String data) {
                    OrderCommentActivity.this.hideProgress();

                    EventBus.getDefault().post(new AppEvent.OrderStatusEvent());
                    OrderCommentActivity.this.finish();
                }

                @Override
                public void onError(Exception e) {

                    OrderCommentActivity.this.hideProgress();

                    OrderCommentActivity.this.showToast(e);
                }
            });
        }
    }

    public static void startOrderCommentActivity(Context context, ShopTrade shopTrade) {
        Intent intent = new Intent(context, OrderCommentActivity_.class);
        intent.putExtra("shopTrade", shopTrade);
        context.startActivity(intent);
    }

}
