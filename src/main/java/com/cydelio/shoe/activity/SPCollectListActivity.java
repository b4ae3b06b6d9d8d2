/*
 * Shows the current user's favorites in a swipeable list and lets the user delete them. initData
 * sets up the RecyclerView with a right-side delete menu and a swipe-dismiss listener, then asks
 * RepoDataSource for the favorites and appends them to mCollects, the list the adapter reads. Both
 * delete paths remove the entry from the screen first and then ask GoodsRepoManager to remove it
 * on the server. On success they post a CollectEvent on EventBus. Tapping a row that has goods
 * opens the product detail screen for that goods id.
 */
package com.cydelio.shoe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.GoodsRepoManager;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;

@EActivity(R.layout.person_collect_list)
public class SPCollectListActivity extends SimpleActionActivity {

    @ViewById(R.id.product_listv)
    SwipeMenuRecyclerView productListv;

    SPCollectListAdapter mAdapter;

    private String TAG = "SPCollectListActivity";

    /**
     * Shared by the adapter and both delete handlers, so list indexes equal adapter positions.
     * Every change to the list must be followed by a matching notify call on mAdapter.
     */
    private final List<CollectInfo> mCollects = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("收藏");
    }


    /**
     * Runs after view injection, so productListv is already set when it is configured here.
     */
    @AfterViews
    public void initData(){
        mAdapter = new SPCollectListAdapter();
        productListv.setLayoutManager(new LinearLayoutManager(this));
        productListv.setOnItemMoveListener(new SPCollectListActivity.SwipeListener());// 监听拖拽和侧滑删除，更新UI和数据源。
        productListv.setSwipeMenuCreator(new SPCollectListActivity.SwipeMenus());
        productListv.setSwipeMenuItemClickListener(new SPCollectListActivity.SwipeMenuItemListener());
        productListv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        showProgress();
        final int uid = UserManager.getInstance().getUserInfo().getUid();
        // fid is a paging cursor: 0 when nothing is loaded yet, otherwise the favorite id of the
        // last loaded entry. For example, with loaded ids 12 and 9, fid is 9. Since this runs once
        // on an empty list, it is 0 here.
        int fid = 0;
        if(mCollects.size() >0) {
            fid = mCollects.get(mCollects.size() - 1).getFavoriteId();
        }
        RepoDataSource.getInstance().getCollectList(uid, fid, new SimpleCallback<List<CollectInfo>>(this) {
            @Override
            public void onSuccess(List<CollectInfo> data) {
                // With no data, mCollects is still empty, so onRefreshComplete shows the empty
                // placeholder as well as the toast.
                if(AppUtils.isEmpty(data)){
                    showToast("还没有任何收藏");
                    hideProgress();
                    onRefreshComplete();
                }else {
                    // Results are appended rather than replacing the list, so entries keep the
                    // order the server returned.
                    mCollects.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    onRefreshComplete();
                    hideProgress();
                }
            }

            // On failure the list keeps its current contents and no empty placeholder is shown.
            @Override
            public void onError(Exception error) {
                showToast(error);
                hideProgress();
            }
        });
    }

    /**
     * Only ever shows the placeholder. It is called after each removal, so deleting the last row
     * switches the screen to the empty state.
     */
    private void onRefreshComplete(){
        if(mCollects.size() == 0){
            showEmpty(R.drawable.collect_empty,"暂无收藏");
        }
    }


    /**
     * Called after the entry is already gone from mCollects. A failed server call only shows a
     * toast and does not put the row back. A null info, which never reaches the server, is
     * skipped.
     */
    private void onServerRemove(final CollectInfo info){
        if(info != null){
            int uid = UserManager.getInstance().getUid();
            int cid = info.getFavoriteId();
            GoodsRepoManager.getInstance().removeCollectionInfo(uid, cid, info.getGoods(), new SimpleCallback<String>(SPCollectListActivity.this) {
                @Override
                public void onSuccess(String data) {
                    // Other EventBus subscribers learn of the deletion through this event, which
                    // carries the removed info and ACTION_DELETE.
                    AppEvent.CollectEvent event = new AppEvent.CollectEvent();
                    event.info = info;
                    event.action = AppEvent.ACTION_DELETE;
                    EventBus.getDefault().post(event);
                    showToast("取消收藏成功");
                }

                @Override
                public void onError(Exception error) {
                    showToast(error);
                }
            });
        }
    }

    /**
     * Handles taps on the swipe menu. The right menu holds only the delete item, so every tap
     * deletes that row.
     */
    private class SwipeMenuItemListener implements SwipeMenuItemClickListener {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection(); // 左侧列表还是右侧列表。
            int adapterPosition = menuBridge.getAdapterPosition(); // RecyclerView的Item的position。
            int menuPosition = menuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。

            // The adapter position indexes mCollects directly because the two stay in step.
            // Removing before notifying keeps getItemCount consistent with the removal animation.
            CollectInfo info = mCollects.remove(adapterPosition); // 在原数据中移除。
            mAdapter.notifyItemRemoved(adapterPosition); // 在RecyclerView中移除顶。

            onRefreshComplete();
            onServerRemove(info);
        }
    }

    /**
     *  处理拖拽和侧滑删除，更新UI和数据源的监听。
     */
    private class SwipeListener implements OnItemMoveListener {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
            // Returning false rejects every drag, so rows cannot be reordered.
            return false;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            // Uses the holder's current adapter position, which is also its index in mCollects,
            // then follows the same local-then-server removal as the menu path.
            int position = srcHolder.getAdapterPosition();
            CollectInfo info = mCollects.remove(position);
            mAdapter.notifyItemRemoved(position);
            onRefreshComplete();
            onServerRemove(info);
        }
    }

    /**
     * RecyclerView的Item的Menu创建器，就像ListView的Item的长按菜单一样，不过这个是可以多个的，而且样式可以自定义。
     */
    private class SwipeMenus implements SwipeMenuCreator {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // viewType is ignored, so every row gets the same single red delete button.
            SwipeMenuItem deleteItem = new SwipeMenuItem(SPCollectListActivity.this)
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(220)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);// 添加一个按钮到右侧缓冲菜单。
        }
    }

    /**
     * Caches the row's views so binding does not look them up again.
     */
    private class CollectHolder extends RecyclerView.ViewHolder{

        ImageView picIngv;
        TextView nameTxtv;
        TextView priceTxtv;
        View contentView;

        public CollectHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            picIngv = itemView.findViewById(R.id.product_pic_imgv);
            nameTxtv = itemView.findViewById(R.id.product_name_txtv);
            priceTxtv = itemView.findViewById(R.id.product_price_txtv);
        }
    }

    /**
     * The adapter doubles as the click listener for all rows and reads the tapped goods from the
     * row's tag.
     */
    private class SPCollectListAdapter extends RecyclerView.Adapter<CollectHolder> implements View.OnClickListener{

        @Override
        public CollectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(SPCollectListActivity.this).inflate(R.layout.person_collect_list_item,parent,false);
            return new CollectHolder(itemView);
        }

        @Override
        public void onBindViewHolder(CollectHolder holder, int position) {
            CollectInfo collect = mCollects.get(position);
            Goods goods = collect.getGoods();
            // Entries without goods are bound blank, with no tag, so a tap on them is ignored.
            if (goods != null) {
                // The image, name and price come from the entry's goods.
                ResourceManager.getInstance().displayImage(holder.picIngv, goods.getGoodsLogo(), ResourceManager.getInstance().getGoodsImageOptions());
                holder.nameTxtv.setText(goods.getGoodsName());
                // The price span from AppUtils follows a fixed label.
                holder.priceTxtv.setText("单价：" + AppUtils.getPriceSpan(goods));
                holder.contentView.setTag(goods);
                holder.contentView.setOnClickListener(this);
            } else {
                ResourceManager.getInstance().displayImage(holder.picIngv, null, ResourceManager.getInstance().getGoodsImageOptions());
                holder.nameTxtv.setText("");
                holder.priceTxtv.setText("");
                holder.contentView.setTag(null);
            }

        }

        @Override
        public int getItemCount() {
            return mCollects.size();
        }

        @Override
        public void onClick(View v) {
            // A recycled row can keep a listener from an earlier bind after being rebound without
            // goods with a null tag. The null check makes such taps do nothing.
            Goods goods = (Goods) v.getTag();
            if (goods != null) {
                Intent intent = new Intent(SPCollectListActivity.this, SPProductDetailActivity_.class);
                // The detail screen receives only the goods id, under the key goodsID.
                intent.putExtra("goodsID", goods.getGoodsId());
                startActivity(intent);
            }
        }
    }
}
