/*
 * Shows a vertical list of comment rows inflated from item_comment inside a SwipeRefreshLayout.
 * The adapter always reports ten rows and binds no data, so each row shows the layout as inflated.
 * Pulling to refresh shows a toast and hides the spinner three seconds later.
 */
package com.cydelio.shoe.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;

public class ItemCommentView extends BaseView implements SwipeRefreshLayout.OnRefreshListener{

    private RecyclerView.Adapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    public ItemCommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so initView can find the recycler and refresh layout within it.
        View view = LayoutInflater.from(context).inflate(R.layout.view_comment,this,true);
        initView(view);
    }

    private void initView(View view){
        recyclerView = view.findViewById(R.id.explorer_recycler);
        swipeRefreshLayout = view.findViewById(R.id.comment_refresh);
        // This view receives onRefresh when the user pulls down.
        swipeRefreshLayout.setOnRefreshListener(this);
        // recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new CommentAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        showToast("刷新");
        // Clears the refreshing state after 3000 ms; nothing else reloads the list.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        },3000);
    }

    public class CommentAdapter extends RecyclerView.Adapter<CommentHolder>{

        @Override
        public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_comment, parent, false);
            return new CommentHolder(v);
        }

        @Override
        public void onBindViewHolder(CommentHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            // The count is fixed at 10 whatever the data.
            return 10;
        }
    }

    /**
     * Looks up the row's views once when the holder is created; onBindViewHolder sets none of
     * them.
     */
    private class CommentHolder extends RecyclerView.ViewHolder{
        ImageView ivHead;
        TextView tvName;
        TextView tvTime;
        TextView tvComment;
        TextView tvContent;
        public CommentHolder(View itemView) {
            super(itemView);
            ivHead = itemView.findViewById(R.id.comment_circle_head);
            tvName = itemView.findViewById(R.id.comment_tv_name);
            tvTime = itemView.findViewById(R.id.comment_tv_time);
            tvComment = itemView.findViewById(R.id.comment_tv_send);
            tvContent = itemView.findViewById(R.id.comment_tv_content);
        }
    }
}
