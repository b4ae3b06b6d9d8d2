/*
 * Lets a signed-in user post a comment on a product. The action button checks the network, then
 * asks the server whether this user bought the goods. Only a nonzero isBuy leads to sendComment,
 * which rejects empty text and otherwise posts the comment. On success it posts an
 * AppEvent.Comment so an open comment list reloads, then closes; every failure path toasts and
 * hides the progress dialog.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.OutputInfo;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

/**
 * <pre>
 *   desc：发布评论;
 * </pre>
 */

@EActivity(R.layout.activity_comment_edit)
public class CommentEditActivity extends SimpleActionActivity {

    @Extra("goodsId")
    int goodsId;
    /**
     * The key is "goodsType", which the starter below writes; an Intent using another key leaves
     * this null.
     */
    @Extra("goodsType")
    String goodsType;
    @ViewById(R.id.comment_edit_content)
    EditText editContent;

    @AfterViews
    void onLoad() {
        setTitle("评论商品");
        setActionRight("发布", 0xFFFF3366);


    }

    @Override
    public void onAction() {
        super.onAction();
        //检查网络是否可用;
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast("请连接网络");
        } else {
            checkAllowComment();
        }
    }

    private void checkAllowComment() {
        showProgress();
        int uid = UserManager.getInstance().getUid();
        RepoDataSource.getInstance().commentAllowCheck(uid, goodsId, new SimpleCallback<OutputInfo>(this) {
            @Override
            public void onSuccess(OutputInfo data) {
                // A null reply and an isBuy of 0 both count as not bought.
                if (data != null && 0 != data.isBuy) {
                    sendComment();
                } else {
                    showToast("请先购买该商品");
                    hideProgress();
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }


    private void sendComment() {
        String content = editContent.getText().toString();
        if (AppUtils.isEmpty(content)) {
            showToast("请输入内容");
            hideProgress();
        } else {
            // Progress is already showing from checkAllowComment; showing again reuses the same
            // dialog.
            showProgress();
            int uid = UserManager.getInstance().getUid();
            RepoDataSource.getInstance().commentAdd(goodsId, goodsType, uid, content, new SimpleCallback<String>(this) {
                @Override
                public void onSuccess(String data) {
                    showToast("评论成功！");
                    // The event is posted before finish so a listening comment list reloads with
                    // the new comment.
                    EventBus.getDefault().post(new AppEvent.Comment());
                    finish();
                    hideProgress();
                }

                @Override
                public void onError(Exception e) {
                    showToast(e);
                    hideProgress();
                }
            });
        }
    }


    public static void startCommentEditActivity(Context context, int goodsId, String goodsType) {

        // Starts the editor only when toLogin returns false.
        if (!UserManager.getInstance().toLogin(context)) {
            Intent intent = new Intent(context, CommentEditActivity_.class);
            intent.putExtra("goodsId", goodsId);
            intent.putExtra("goodsType", goodsType);
            context.startActivity(intent);
        }
    }
}
