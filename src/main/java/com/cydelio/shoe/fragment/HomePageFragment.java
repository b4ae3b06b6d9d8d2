/*
 * Shows the home page. It has a two-column product grid with pull-to-refresh and paged loading, a
 * list header with an ad banner and two filter selectors, and a top bar whose background fades in
 * as the list scrolls. initData fetches ads and filter options, while onRefresh and onLoadMore
 * fetch goods through the shared goodsFilter. A refresh replaces goodsList, and load-more appends
 * to it, using the last goods id as a cursor. Picking a filter changes goodsFilter and calls
 * onRefresh. EventBus delete events for favorites and cart items clear the matching flags in
 * goodsList.
 */
package com.cydelio.shoe.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.activity.SearchActivity;
import com.cydelio.shoe.adapter.CommodityInfoAdapter;
import com.cydelio.shoe.data.Advertisement;
import com.cydelio.shoe.data.FilterOptions;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsFilter;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ResourceManager;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.view.SearchView;
import com.cydelio.shoe.view.SelectView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomePageFragment extends BaseNetworkFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, SuperRecyclerView.LoadingListener {

    private RelativeLayout rlTopBg;
    private SearchView searchView;
    private Banner banner;
    private SuperRecyclerView recycleView;
    private CommodityInfoAdapter mAdapter;

    /**
     * Options for the two selectors. Index 0 holds the fixed entry that clears a filter; it is
     * added at view creation and added again whenever server options replace a list.
     */
    private final List<String> shoeClassOptions=new ArrayList<>();
    private final List<String> shoeBrandOptions=new ArrayList<>();
    /**
     * Ad records and their image URLs are kept in the same order, so a banner position indexes
     * adList directly.
     */
    private final List<Advertisement> adList=new ArrayList<>();
    private final List<String> adStrList=new ArrayList<>();
    /**
     * Shared query state. The goods type is "common", the person and brand types come from the
     * selectors (an empty string means no filter), and the goods id is the paging cursor.
     */
    private final GoodsFilter goodsFilter=new GoodsFilter();
    private final List<Goods> goodsList = new ArrayList<>();
    /**
     * Each goods result sets this, and loadComplete turns it into the list's no-more state.
     */
    private boolean hasMore = true;

    @Override
    protected View onSubCreateView(LayoutInflater inflater) {
        View v= inflater.inflate(R.layout.fragment_home_page, null);
        goodsFilter.setGoodsType("common");
        // The fixed first entry, which addClassOptions and addBrandOptions keep at the front.
        shoeClassOptions.add("全部商品");
        shoeBrandOptions.add("全部商品");

        // initView creates recycleView and mAdapter, which loadComplete and showBanner use.
        initView(v);
        initData();
        return v;
    }

    private void initView(View v) {
        rlTopBg=(RelativeLayout)v.findViewById(R.id.rl_top_bg);
        searchView=(SearchView)v.findViewById(R.id.search_view);
        recycleView = (SuperRecyclerView)v.findViewById(R.id.recycleView);
        // The bar starts fully transparent, and dealScroll raises the alpha. mutate() keeps this
        // alpha from reaching other users of the same drawable.
        rlTopBg.getBackground().mutate().setAlpha(0);

        searchView.setOnClickListener(this);
        initRecycleView();
        // Registered here and unregistered in onDestroyView, so events are only handled while a
        // view exists.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEventMainThread(AppEvent.CollectEvent event){
        AppUtils.log("CollectEvent delete");
        // Only delete actions count. The first goods with the same id loses its favorite flag, and
        // the grid is redrawn.
        if(event.info != null && event.info.getGoods() != null && AppEvent.ACTION_DELETE.equals(event.action)){
            for (Goods goods : goodsList) {
                if(goods.getGoodsId() == event.info.getGoods().getGoodsId()){
                    goods.setIsFavorite(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Subscribe
    public void onEventMainThread(AppEvent.ShopCartEvent event){
        AppUtils.log("CollectEvent delete");
        // Same as for favorites: on a cart delete, the first goods with the matching id loses its
        // cart flag.
        if(event.shopCart != null && event.shopCart.getGoods() != null && AppEvent.ACTION_DELETE.equals(event.action)){
            for (Goods goods : goodsList) {
                if(goods.getGoodsId() == event.shopCart.getGoods().getGoodsId()){
                    goods.setIsAddShoppingCar(0);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // The next view gets a new adapter, which needs the header built again.
        banner = null;
    }

    /**
     * The header is built once per view, on the first non-empty list, and added to the adapter.
     * Later calls only replace the images. An empty or null list leaves the banner unchanged.
     */
    private void showBanner(List<String> list){
        if(!AppUtils.isEmpty(list)){
            adStrList.clear();
            adStrList.addAll(list);
            if(banner == null){
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_home_header, null);
                banner=(Banner)itemView.findViewById(R.id.home_banner);

                //设置图片加载器
                banner.setImageLoader(new BannerImageLoader());
                //设置轮播时间
                banner.setDelayTime(2500);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The position is zero-based, the same as the adList index.
                        showBannerDetail(position);
                    }
                });
                banner.start();
                SelectView svLeft = (SelectView) itemView.findViewById(R.id.sv_left);
                svLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showShoeClassDialog((SelectView) view);
                    }
                });
                SelectView svRight = (SelectView) itemView.findViewById(R.id.sv_right);
                svRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBrandDialog((SelectView)view);
                    }
                });
                mAdapter.addHeaderView(itemView);
            }

            banner.update(adStrList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void showBannerDetail(int position) {
        // Positions outside adList are ignored; with 3 ads, position 3 does nothing. The ad's
        // string goods id becomes an int extra through AppUtils.strToInt.
        if(position >= 0 && position <= adList.size()-1) {
            Advertisement ad = adList.get(position);
            Intent intent = new Intent(getContext(), SPProductDetailActivity_.class);
            intent.putExtra("goodsID", AppUtils.strToInt(ad.getGoodsId()));
            startActivity(intent);
        }
    }

    private void initRecycleView() {
        // The adapter is built on goodsList; refresh and load-more change that list, and
        // loadComplete then calls notifyDataSetChanged.
        mAdapter = new CommodityInfoAdapter(getActivity(), goodsList);
        mAdapter.setBaseNetworkFragment(this);
        recycleView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recycleView.setRefreshEnabled(true);
        recycleView.setLoadMoreEnabled(true);
        recycleView.setRefreshProgressStyle(22);
        recycleView.setLoadingMoreProgressStyle(2);

        recycleView.setAdapter(mAdapter);
        recycleView.setLoadingListener(this);

        recycleView.setRefreshing(true);
        recycleView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The absolute vertical offset drives the fade, not dy, so scrolling back to the
                // top always returns the bar to alpha 0.
                dealScroll(dx, recyclerView.computeVerticalScrollOffset());
            }
        });

    }

    private void initData() {
        // With no network, the overlay is shown and nothing is fetched; onReload calls initData
        // again.
        if(!AppUtils.isNetworkAvailable(getContext())){
            showNoNetworkView();
            return;
        }

        RepoDataSource.getInstance().getAdList(new SimpleCallback<List<Advertisement>>(getContext()){
            @Override
            public void onSuccess(List<Advertisement> data) {
                // A null list keeps the previous ads. An empty list clears adList, and showBanner
                // ignores the empty image list, so the banner keeps its old images.
                if(data != null){
                    adList.clear();
                    adList.addAll(data);
                    List<String> imgList = new ArrayList<>();
                    for (Advertisement ad : data) {
                        imgList.add(ad.getImageUrl());
                    }
                    showBanner(imgList);
                }
            }

            // Failures are silent here; the banner and the filter options keep what they already
            // had.
            @Override
            public void onError(Exception e) {

            }
        });

        // Person types feed the class selector and brand types feed the brand selector.
        RepoDataSource.getInstance().getShoeFilterOptions("common", new SimpleCallback<FilterOptions>(getContext()) {
            @Override
            public void onSuccess(FilterOptions data) {
                if (data != null) {
                    addClassOptions(data.getPersonTypeList());
                    addBrandOptions(data.getBrandTypeList());
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * A server list that isn't empty replaces the options, with the fixed entry put back at index
     * 0. Otherwise the current options stay.
     */
    private void addBrandOptions(List<String> brandTypeList) {
        if(!AppUtils.isEmpty(brandTypeList)){
            shoeBrandOptions.clear();
            shoeBrandOptions.add("全部商品");
            shoeBrandOptions.addAll(brandTypeList);
        }
    }

    private void addClassOptions(List<String> personTypeList) {
        if(!AppUtils.isEmpty(personTypeList)){
            shoeClassOptions.clear();
            shoeClassOptions.add("全部商品");
            shoeClassOptions.addAll(personTypeList);
        }
    }

    @Override
    public void onClick(View v) {
        // The network check runs before every click, whichever view it came from.
        if(!AppUtils.isNetworkAvailable(getContext())){
            showNoNetworkView();
            return;
        }

        switch (v.getId()) {
            case R.id.search_view:
                startActivity(SearchActivity.class);
                break;
        }
    }

    private class BannerImageLoader implements ImageLoaderInterface<ImageView> {
        /**
         * Missing or failed images fall back to a default banner drawable; loaded images are
         * cached in memory and on disk.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner_default)
                .showImageOnFail(R.drawable.banner_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // path is one of the URL strings that showBanner passes to banner.update.
            ResourceManager.getInstance().displayImage(imageView, (String)path, options);
        }
        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView=new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    }

    private void dealScroll(int dx, int scrollOffset) {
        // Maps the list's scroll position (scrollOffset) over 500 px. For example, 100 gives alpha
        // 51, and 500 or more gives 255.
        int alpha = (int) (255 * ((double) scrollOffset/500));
        if(alpha >= 255){
            alpha = 255;
        }else if(alpha <= 0){
            alpha = 0;
        }
        rlTopBg.getBackground().mutate().setAlpha(alpha);
    }

    @Override
    public void onRefresh() {
        // Even without a network, loadComplete still runs so that the refresh spinner stops.
        if(!AppUtils.isNetworkAvailable(getContext())){
            showNoNetworkView();
            loadComplete();
            return;
        }
        hideNoNetworkView();
        // Clears the paging cursor that onLoadMore set, so the same filter is queried without a
        // cursor value.
        goodsFilter.setGoodsId(0);
        RepoDataSource.getInstance().getGoodsList(goodsFilter, new SimpleCallback<List<Goods>>(getContext()){

            @Override
            public void onSuccess(List<Goods> data) {
                // A null result keeps the old list and hasMore. A non-null result replaces the
                // list and allows paging again, and an empty result also shows a not-found toast.
                if (data != null){
                    goodsList.clear();
                    goodsList.addAll(data);
                    hasMore = true;
                }
                if(AppUtils.isEmpty(data)){
                    showToast("找不到相关商品，请重试");
                }
                loadComplete();
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                loadComplete();
            }
        });
    }

    /**
     * Ends both spinners whichever request ran, redraws the grid, and sets the no-more state from
     * hasMore.
     */
    private void loadComplete() {
        recycleView.completeRefresh();
        recycleView.completeLoadMore();
        mAdapter.notifyDataSetChanged();
        recycleView.setNoMore(!hasMore);
    }

    @Override
    public void onLoadMore() {
        if(!AppUtils.isNetworkAvailable(getContext())){
            showNoNetworkView();
            loadComplete();
            return;
        }
        hideNoNetworkView();
        // The last shown goods id becomes the cursor. If the list is empty, the cursor keeps its
        // last value, such as 0 after a refresh.
        if (goodsList.size() > 0) {
            goodsFilter.setGoodsId(goodsList.get(goodsList.size()-1).getGoodsId());
        }
        RepoDataSource.getInstance().getGoodsList(goodsFilter, new SimpleCallback<List<Goods>>(getContext()){
            @Override
            public void onSuccess(List<Goods> data) {
                if (data != null) {
                    goodsList.addAll(data);
                    AppUtils.log("home load more size:" + data.size());
                    // A page with fewer than 10 items is treated as the last one: 7 items sets
                    // hasMore to false, and 10 leaves it true.
                    if(data.size() < 10){
                        hasMore = false;
                    }else{
                        hasMore = true;
                    }
                }
                loadComplete();
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
                loadComplete();
            }
        });
    }

    @Override
    public void onReload() {
        // The super call hides the overlay. Then ads and options are fetched again and the list is
        // put into its refreshing state.
        super.onReload();
        initData();
        recycleView.setRefreshing(true);
    }

    private void showShoeClassDialog(final SelectView selectView) {
        if(!AppUtils.isEmpty(shoeClassOptions)){
            AppDialog.showSingleSelectorDialog(getContext(),
                    "筛选鞋类",
                    shoeClassOptions,
                    goodsFilter.getPersonType(),
                    new AppDialog.OnItemSelectedListener<Integer>() {
                @Override
                public void onSelected(Integer position) {
                    // Choosing the fixed entry clears the person filter and restores the
                    // selector's title. Any other choice sets the filter and shows it. Either way,
                    // onRefresh reloads the first page.
                    if ("全部商品".equals(shoeClassOptions.get(position))) {
                        goodsFilter.setPersonType("");
                        selectView.setSelectText("筛选鞋类");
                        selectView.unFocusText();
                    } else {
                        goodsFilter.setPersonType(shoeClassOptions.get(position));
                        selectView.setSelectText(shoeClassOptions.get(position));
                        selectView.focusText();
                    }

                    onRefresh();
                }
            });
        }
    }

    private void showBrandDialog(final SelectView selectView) {
        if(!AppUtils.isEmpty(shoeBrandOptions)){
            AppDialog.showSingleSelectorDialog(getContext(),
                    "筛选品牌",
                    shoeBrandOptions,
                    goodsFilter.getBrandType(),
                    new AppDialog.OnItemSelectedListener<Integer>() {
                        @Override
                        public void onSelected(Integer position) {
                            // Works like the class dialog, but for the brand type.
                            if ("全部商品".equals(shoeBrandOptions.get(position))) {
                                goodsFilter.setBrandType("");
                                selectView.setSelectText("筛选品牌");
                                selectView.unFocusText();
                            } else {
                                goodsFilter.setBrandType(shoeBrandOptions.get(position));
                                selectView.setSelectText(shoeBrandOptions.get(position));
                                selectView.focusText();
                            }

                            onRefresh();
                        }
                    });
        }
    }
}
