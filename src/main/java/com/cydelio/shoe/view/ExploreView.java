/*
 * Shows a pull-to-refresh, load-more list of "special" goods, each with a nine-image grid and
 * buttons to collect, add to cart, buy, comment and share. onRefresh resets the shared GoodsFilter
 * and replaces explorerGoodsList, and onLoadMore appends to it using the last item's goods id as
 * the cursor. Both end in onDataChanged, which stops the spinners and redraws. Row clicks first
 * check login and network, then act on the ExploreGoods stored in the clicked view's tag. EventBus
 * collect and cart deletions clear the matching row's flags so its buttons redraw unselected.
 */
package com.cydelio.shoe.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.CommentActivity;
import com.cydelio.shoe.activity.ImagePagerActivity;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.PublishNineActivity;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.data.AppModel;
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.ExploreGoods;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsFilter;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.superrecycleview.superlibrary.adapter.BaseViewHolder;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The recycler calls onRefresh on pull-down and onLoadMore at the list end through the
 * LoadingListener set in the constructor.
 */
public class ExploreView extends BaseNetworkView implements SuperRecyclerView.LoadingListener {

    private ImageButton ibPub;
    private SuperRecyclerView recyclerView;
    /**
     * A single instance serves every row's grid; it keeps no per-row state, since each row passes
     * its own images through setImagesData.
     */
    private NineGridAdapter nineAdapter = new NineGridAdapter();
    private RecyclerView.Adapter adapter;
    /**
     * convertDate parses createTime with this pattern, so a createTime in any other shape is shown
     * as time 0.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    /**
     * Shared by onRefresh and onLoadMore: load-more reuses the fields the last refresh set and
     * changes only goodsId.
     */
    private GoodsFilter goodsFilter = new GoodsFilter();
    /**
     * The adapter holds this same list instance, so a change here followed by notifyDataSetChanged
     * is all a redraw needs.
     */
    private final List<ExploreGoods> explorerGoodsList = new ArrayList<>();

    public ExploreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.view_explore, this, true);
        ibPub = (ImageButton) v.findViewById(R.id.btn_pub);

        recyclerView = (SuperRecyclerView) v.findViewById(R.id.explorer_recycler);
        LinearLayoutManager lm = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        recyclerView.setLoadingListener(this);
        recyclerView.setRefreshEnabled(true);
        recyclerView.setLoadMoreEnabled(true);

        adapter = new SuperExploreAdapter(getContext(), explorerGoodsList);
        recyclerView.setAdapter(adapter);

        // The list starts in the refreshing state; onDataChanged's completeRefresh ends it
        // whatever the request's outcome.
        recyclerView.setRefreshing(true);

        initListener();
        // Registered here and again in onAttachedToWindow, and unregistered in
        // onDetachedFromWindow, so collect and cart deletions made elsewhere reach this list while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // EventBus throws if an already registered subscriber registers again, so this only
        // registers after a detach has unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvent.CollectEvent event){
        AppUtils.log("CollectEvent delete");
        // Events without info or goods are ignored, as is any action other than ACTION_DELETE.
        if(event.info!= null && event.info.getGoods() != null){
            if(AppEvent.ACTION_DELETE.equals(event.action)){
                for(ExploreGoods g: explorerGoodsList){
                    // Only the first row with the matching id is updated; the method returns right
                    // after the redraw.
                    if(g.getGoodsId() == event.info.getGoods().getGoodsId()){
                        g.setIsFavorite(0);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvent.ShopCartEvent event){
        AppUtils.log("CollectEvent delete");
        if(event.shopCart!= null && event.shopCart.getGoods() != null){
            if(AppEvent.ACTION_DELETE.equals(event.action)){
                for(ExploreGoods g: explorerGoodsList){
                    if(g.getGoodsId() == event.shopCart.getGoods().getGoodsId()){
                        // Clearing the flag lets convert draw this row's cart button unselected
                        // and lets cartItem add it again.
                        g.setIsAddShoppingCar(0);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    private void initListener() {
        ibPub.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishNineActivity.startPublishActivityNine(getContext(), null);
            }
        });
    }

    public void setFragment(Fragment fragment) {

    }

    public void onResult(int requestCode, Intent data) {

    }

    public void refresh() {
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onRefresh() {
        // Offline, the no-network view is shown and onDataChanged still runs so the refresh
        // spinner does not spin forever.
        if (!AppUtils.isNetworkAvailable(getContext())) {
            showNoNetworkView();
            onDataChanged();
            return;
        } else {
            hideNoNetworkView();
        }
        // A refresh always asks for the "special" goods type with every other filter blank and
        // goodsId 0, which is the start of the list.
        goodsFilter.setBrandType("");
        goodsFilter.setGoodsType("special");
        goodsFilter.setGoodsId(0);
        goodsFilter.setKeyStr("");
        goodsFilter.setPersonType("");
        RepoDataSource.getInstance().getGoodsList(goodsFilter, new SimpleCallback<List<Goods>>(getContext()) {
            @Override
            public void onSuccess(List<Goods> data) {
                // A null result leaves the old list shown; the spinners stop either way.
                if (data != null) {
                    explorerGoodsList.clear();
                    // A refresh replaces the list; onLoadMore appends instead.
                    explorerGoodsList.addAll(AppModel.fromGoodsList(data));
                }
                onDataChanged();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                onDataChanged();
            }
        });

    }

    /**
     * Runs on success, on error and when offline, so both the refresh and the load-more indicators
     * are always ended.
     */
    private void onDataChanged() {
        recyclerView.completeRefresh();
        recyclerView.completeLoadMore();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMore() {
        // The request is keyed on the last shown id: if the list ends with goods id 57, goodsId 57
        // is sent; an empty list sends 0, the same as a refresh.
        int goodsId = 0;
        if (explorerGoodsList.size() > 0) {
            goodsId = explorerGoodsList.get(explorerGoodsList.size() - 1).getGoodsId();
        }
        goodsFilter.setGoodsId(goodsId);
        RepoDataSource.getInstance().getGoodsList(goodsFilter, new SimpleCallback<List<Goods>>(getContext()) {
            @Override
            public void onSuccess(List<Goods> data) {
                if (data != null) {
                    // Appended as returned; items already in the list are not filtered out.
                    explorerGoodsList.addAll(AppModel.fromGoodsList(data));
                }
                onDataChanged();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                onDataChanged();
            }
        });
    }

    @Override
    public void onReload() {
        super.onReload();
        // After the base reload handling, a reload restarts the list the same way the constructor
        // does.
        refresh();
    }

    /**
     * Returns epoch milliseconds in the formatter's default time zone; a null or unparseable
     * string throws inside the try, is printed, and yields 0.
     */
    private long convertDate(String str) {
        long l = 0;
        try {
            l = sdf.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return l;
    }

    private void shareGoods(ExploreGoods goods) {
        if (goods != null) {
            String url = AppUtils.getGoodsThumlUrl(goods);
            // Without a thumbnail URL there is no image to share, so the user is told and no share
            // panel opens.
            if (AppUtils.isEmpty(url)){
                showToast("内容不全，分享失败！");
               return;
            }
            // The share panel needs an Activity, so this view must live in an Activity's context
            // or the cast fails.
            ShareAction action = new ShareAction((Activity) getContext());
            action.withText(goods.getComment()).withMedia(new UMImage(getContext(), url))
                    .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN)
                    .setCallback(new ShareListener())
                    .open();
        }
    }

    private void commentGoods(ExploreGoods goods) {
        if (goods != null) {
            // Opens comments under the same "special" type that onRefresh uses for the list.
            CommentActivity.startGoodsComment(getContext(), goods.getGoodsId(), "special");
        }
    }

    private void buyItem(ExploreGoods goods) {
        Intent intent = new Intent(getContext(), SPProductDetailActivity_.class);
        intent.putExtra("goodsID", goods.getGoodsId());
        getContext().startActivity(intent);
    }

    private void cartItem(final ExploreGoods goods) {
        // An empty property list is rejected because the cart entry below is built from its first
        // element.
        if (goods == null || goods.getGoodsId() <= 0 || AppUtils.isEmpty(goods.getPropertyList())) {
            showToast("加入失败");
            return;
        }
        // The local flag stops a second add of the same goods before any request is sent.
        if (goods.getIsAddShoppingCar() == 1) {
            showToast("已经在购物车中");
            return;
        }

        int uid = UserManager.getInstance().getUserInfo().getUid();
        // The cart entry takes color, size and price from the first property and a count of 1; for
        // properties [red/40, blue/41], red size 40 is added.
        ShopCart shopCart = AppModel.createShopCart();
        shopCart.setGoods(goods);
        GoodsProperty p = goods.getPropertyList().get(0);
        shopCart.setColor(p.getColor());
        shopCart.setCount(1);
        shopCart.setSize(p.getSize());
        shopCart.setPrice(p.getPrice());
        ShopCartManager.getInstance().addShopCart(uid, shopCart, new SimpleCallback<Integer>(getContext()) {
            @Override
            public void onSuccess(Integer data) {
                showToast("已经加入购物车");
                // The flag changes only after the server confirms, so a failed add leaves the
                // button unselected.
                goods.setIsAddShoppingCar(1);
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new AppEvent.ShopCartEvent());
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
            }
        });
    }

    private void collectItem(final ExploreGoods goods) {
        if (goods == null || goods.getGoodsId() <= 0) {
            showToast("收藏失败");
            return;
        }
        // Already favorited rows are refused locally, the same way cartItem refuses goods already
        // in the cart.
        if (goods.getIsFavorite() == 1) {
            showToast("已经收藏");
            return;
        }
        // The favorite flag is set only in onSuccess; an error shows a toast and leaves the row
        // unchanged.
        RepoDataSource.getInstance().addFavorite(UserManager.getInstance().getUid(), goods, new SimpleCallback<CollectInfo>(getContext()) {
            @Override
            public void onSuccess(CollectInfo data) {
                showToast("已经收藏");
                goods.setIsFavorite(1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
            }
        });
    }

    /**
     * Binds rows and handles their clicks; every clickable view in a row carries that row's
     * ExploreGoods as its tag, which onClick reads back.
     */
    private class SuperExploreAdapter extends SuperBaseAdapter<ExploreGoods> implements OnClickListener, GridImageView.GridItemListener {

        public SuperExploreAdapter(Context mContext, List<ExploreGoods> mList) {
            super(mContext, mList);
        }

        /**
         * 绑定一条商品数据到列表项
         */
        @Override
        protected void convert(BaseViewHolder viewHolder, ExploreGoods item, int position) {
            ImageView imageView = (ImageView) viewHolder.getView(R.id.explore_head);
            ResourceManager.getInstance().displayImage(imageView, item.getPublisherHeader());
            if (AppUtils.isEmpty(item.getPublisherName())) {
                // An empty publisher name shows a fixed placeholder name instead of a blank.
                viewHolder.setText(R.id.explore_user_name, "匿名君");
            } else {
                viewHolder.setText(R.id.explore_user_name, item.getPublisherName());
            }
            // createTime goes through convertDate to milliseconds, then AppUtils formats it; an
            // unparseable time is formatted from 0.
            viewHolder.setText(R.id.explore_item_time,AppUtils.convertTimeToFormat(convertDate(item.getCreateTime())));
            viewHolder.setText(R.id.explore_tv_price, AppUtils.getPriceSpan(item));
            viewHolder.setText(R.id.explore_tv_comment, item.getGoodsDesc());
            viewHolder.setTag(R.id.explore_tv_collect, item);
            // The grid gets the shared adapter and this row's image list, and is tagged with the
            // item for the grid click callback.
            NineGridImageView<String> nineGridView = (NineGridImageView<String>) viewHolder.getView(R.id.nine_grid);
            nineGridView.setAdapter(nineAdapter);
            nineGridView.setImagesData(item.getGoodsImageList());
            nineGridView.setTag(item);
            viewHolder.setTag(R.id.explore_tv_cart, item);

            viewHolder.setOnClickListener(R.id.explore_tv_collect, this);
            viewHolder.setTag(R.id.explore_tv_cart, item);
            viewHolder.setOnClickListener(R.id.explore_tv_cart, this);
            viewHolder.setTag(R.id.explore_tv_buy, item);
            viewHolder.setOnClickListener(R.id.explore_tv_buy, this);
            viewHolder.setTag(R.id.explore_ib_message, item);
            viewHolder.setOnClickListener(R.id.explore_ib_message, this);
            viewHolder.setTag(R.id.explore_ib_share, item);
            viewHolder.setOnClickListener(R.id.explore_ib_share, this);

            // Both branches set the state because recycled holders keep the selection left by the
            // row they showed before.
            if(item.getIsFavorite() == 1){
                viewHolder.getView(R.id.explore_tv_collect).setSelected(true);
            }else{
                viewHolder.getView(R.id.explore_tv_collect).setSelected(false);
            }
            if(item.getIsAddShoppingCar() == 1){
                viewHolder.getView(R.id.explore_tv_cart).setSelected(true);
            }else{
                viewHolder.getView(R.id.explore_tv_cart).setSelected(false);
            }
        }

        @Override
        protected int getItemViewLayoutId(int position, ExploreGoods goods) {
            return R.layout.item_explore;
        }

        @Override
        public void onClick(View v) {
            // Order matters: a logged-out user is sent to login even when offline, and only then
            // is the network checked.
            if(!UserManager.getInstance().isLogin()){
                LoginActivity.startLogin(getContext());
                return;
            }
            if (!AppUtils.isNetworkAvailable(getContext())) {
                showNoNetworkView();
                return;
            }
            ExploreGoods goods = (ExploreGoods) v.getTag();
            switch (v.getId()) {
                case R.id.explore_ib_share:
                    shareGoods(goods);
                    break;
                case R.id.explore_ib_message:
                    commentGoods(goods);
                    break;
                case R.id.explore_tv_collect:
                    collectItem(goods);
                    break;
                case R.id.explore_tv_cart:
                    cartItem(goods);
                    break;
                case R.id.explore_tv_buy:
                    buyItem(goods);
                    break;
            }
        }

        @Override
        public void onClick(GridImageView imageView, int position) {
            // The cast to ArrayList holds only if getGoodsImageList returns an ArrayList at
            // runtime.
            ExploreGoods goods = (ExploreGoods) imageView.getTag();
            if (goods != null) {
                ArrayList<String> list = (ArrayList<String>) goods.getGoodsImageList();
                if(!AppUtils.isEmpty(list)){
                    ImagePagerActivity.startImagePager(getContext(), list, position);
                }
            }
        }
    }


    private class NineGridAdapter extends NineGridImageViewAdapter<String> {

        @Override
        protected void onDisplayImage(Context context, ImageView imageView, String s) {
            ResourceManager.getInstance().displayImage(imageView, s, ResourceManager.getInstance().getGoodsImageOptions());
        }

        @Override
        protected void onItemImageClick(Context context, ImageView imageView, int index, List<String> list) {
            // After the library's own handling, the pager opens on the tapped index with the whole
            // image list.
            super.onItemImageClick(context, imageView, index, list);
            if (!AppUtils.isEmpty(list)) {
                ImagePagerActivity.startImagePager(getContext(), (ArrayList<String>) list, index);
            }
        }
    }


    /**
     * Share outcomes only produce a log line or a toast; no list state changes.
     */
    private class ShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            Log.d("share", "share start");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            showToast("出错了，请重试！");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            showToast("分享取消");
        }
    }

}
