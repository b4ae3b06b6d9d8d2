/*
 * Lists the comments for one product in a pull-to-refresh, load-more list and lets the user open
 * the comment editor. The product id and type come from the launching Intent. Refresh replaces the
 * shared commentInfoList from offset 0, load more appends the page after the last loaded comment
 * id, and both end in onComplete, which redraws the adapter and stops both spinners. EventBus
 * registration lasts from onCreate to onDestroy, so a Comment event posted after a successful post
 * triggers a fresh load while this screen is alive.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.CommentInfo;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.view.BaseActionView;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 商品评论
 */

@EActivity(R.layout.super_refresh)
public class CommentActivity extends BaseActivity implements SuperRecyclerView.LoadingListener {

    @ViewById(R.id.recycleView)
    SuperRecyclerView recyclerView;
    @ViewById(R.id.action_bar)
    BaseActionView actionView;
    @ViewById(R.id.comment_btn_reply)
    Button btnReply;

    /**
     * Mutated in place and never replaced, so the list handed to the adapter in onLoad stays the
     * one both load paths change.
     */
    private final List<CommentInfo> commentInfoList = new ArrayList<>();
    private SuperCommentAdapter mAdapter;
    private int goodId;
    private String goodType;


    @AfterViews
    void onLoad() {
        actionView.setTitle("商品评论");
        // Must run before the list is wired up so goodId and goodType are set before any load
        // request is made.
        initData();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new SuperCommentAdapter(this, commentInfoList);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLoadingListener(this);
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setRefreshing(true);
    }

    private void initData() {
        if (getIntent() != null) {
            // A missing goodsId extra falls back to 0; a missing goodType stays null.
            goodId = getIntent().getIntExtra("goodsId", 0);
            goodType = getIntent().getStringExtra("goodType");
        }

    }

    @Override
    public void onRefresh() {

        // The third argument is the id of the last comment already loaded; 0 asks for the first
        // page.
        RepoDataSource.getInstance().getGoodsCommentList(goodId, goodType, 0, new SimpleCallback<List<CommentInfo>>(this) {
            @Override
            public void onSuccess(List<CommentInfo> data) {
                // A null list leaves the current comments untouched; the spinners stop either way.
                if (data != null) {
                    commentInfoList.clear();
                    commentInfoList.addAll(data);
                    // After the first successful refresh, pull-to-refresh is turned off; later
                    // reloads come through onEvent calling onRefresh directly.
                    recyclerView.setRefreshEnabled(false);
                }
                onComplete();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                onComplete();
            }
        });
    }

    private void onComplete() {
        mAdapter.notifyDataSetChanged();
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
    }

    @Override
    public void onLoadMore() {
        // Cursor paging: if the last loaded comment has goodsCommentId 57, the request asks for
        // what follows 57. With an empty list lastId stays 0 and the request matches a refresh.
        int lastId = 0;
        if (commentInfoList.size() > 0) {
            lastId = commentInfoList.get(commentInfoList.size() - 1).getGoodsCommentId();
        }

        RepoDataSource.getInstance().getGoodsCommentList(goodId, goodType, lastId, new SimpleCallback<List<CommentInfo>>(this) {
            @Override
            public void onSuccess(List<CommentInfo> data) {
                if (data != null) {
                    commentInfoList.addAll(data);
                }
                onComplete();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                onComplete();
            }
        });
    }

    @Click(R.id.comment_btn_reply)
    void onClick(View view) {
        CommentEditActivity.startCommentEditActivity(this,goodId,goodType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent.Comment comment) {
        onRefresh();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class SuperCommentAdapter extends SuperBaseAdapter<CommentInfo> implements View.OnClickListener {

        public SuperCommentAdapter(Context context, List<CommentInfo> data) {
            super(context, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, CommentInfo item, int position) {
            ImageView headView = holder.getView(R.id.comment_circle_head);
            ResourceManager.getInstance().displayImage(headView, item.getUserHead());
            holder.setText(R.id.comment_tv_name, item.getUserName());
            holder.setText(R.id.comment_tv_time, item.getTime());
            holder.setText(R.id.comment_tv_content, item.getContent());
            // The reply control is shown only for goods whose type is "special". Visibility is set
            // in both branches because holders are reused between rows.
            holder.setOnClickListener(R.id.comment_tv_send, this);

            //专属商品评论回复;
            if ("special".equals(goodType)) {
                holder.setVisible(R.id.comment_tv_send,true);
            }else {
                holder.setVisible(R.id.comment_tv_send,false);
            }
        }

        @Override
        protected int getItemViewLayoutId(int position, CommentInfo item) {
            return R.layout.item_comment;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.comment_tv_send) {
                showToast("要实现");
            }
        }
    }


    /**
     * Opens the screen only when toLogin returns false; otherwise nothing is started here. The
     * extra keys must match those read in initData.
     */
    public static void startGoodsComment(Context context, int goodsId, String goodType) {

        if (!UserManager.getInstance().toLogin(context)) {
            Intent intent = new Intent(context, CommentActivity_.class);
            intent.putExtra("goodsId", goodsId);
            intent.putExtra("goodType", goodType);
            context.startActivity(intent);
        }

    }
}
