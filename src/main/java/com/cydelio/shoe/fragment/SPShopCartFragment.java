/*
 * Shows the logged-in user's shopping cart in a pull-to-refresh list whose rows can be swiped open
 * to reveal a delete button, and lets the user change counts and options, tick items and go on to
 * order confirmation. refreshData loads the carts into shopCartList, the same list the adapter
 * draws from. It then hands off to showView, which ends the refresh, redraws the rows and fees,
 * switches between the empty view and the buy bar, and starts obtainShopCartGoodsTask. That task
 * fills shopCartGoodsMap with goods details, which plusProductFromCart uses to cap counts by
 * stock. The EventBus registration made in onSubCreateView is undone in onDestroyView, and login
 * or cart events both lead back to refreshData.
 */
package com.cydelio.shoe.fragment;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.SPConfirmOrderActivity;
import com.cydelio.shoe.activity.ShopCartActivity;
import com.cydelio.shoe.adapter.SPShopcartListAdapter;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsDetail;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.GoodsRepoManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppDialog;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.utils.SPConfirmDialog;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the adapter's row callback and the confirm dialog's listener, so row taps, count
 * buttons, ticks and delete confirmations all arrive here.
 */
public class SPShopCartFragment extends BaseNetworkFragment implements View.OnClickListener, SPShopcartListAdapter.ShopCarClickListener, SPConfirmDialog.ConfirmDialogListener {


    private TextView titleTxtv;

    Button backBtn;

    private SPShopcartListAdapter mAdapter;

    private TextView totalfeeTxtv;
    private TextView cutfeeTxtv;

    private Button checkallBtn;
    private Button buyBtn;
    private View shopCartByContainer;
    private PtrClassicFrameLayout shopcartPcf;
    private SwipeMenuRecyclerView shopcartListv;

    private String TAG = "SPShopCartFragment";
    private android.view.View emptyView = null;
    /**
     * The adapter holds this exact instance, so it is only changed in place with clear, addAll and
     * remove, and never reassigned.
     */
    private final List<ShopCart> shopCartList = new ArrayList<>();
    /**
     * Keyed by ShopCart objects, so lookups rest on ShopCart equality. A cart with no entry yet
     * gets no stock cap in plusProductFromCart.
     */
    private final Map<ShopCart, GoodsDetail> shopCartGoodsMap = new HashMap<>();

    @Override
    protected View onSubCreateView(LayoutInflater inflater) {
        // Inflated with no parent, so the base class decides where the view is placed.
        View view = inflater.inflate(R.layout.shopcart_fragment, null, false);
        // Order matters: the views must exist before initEvent wires them, and mAdapter must exist
        // before refreshData or showView call notifyShopCartChanged. Events posted before the
        // registration below are not received.
        initSubView(view);
        initEvent();
        refreshData();
        showView();
        // Paired with the unregister in onDestroyView, so events reach this fragment only while
        // its views exist.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe
    public void onEventMainThread(AppEvent.LoginEvent event) {
        refreshData();
    }

    @Subscribe
    public void onEventMainThread(AppEvent.ShopCartEvent event) {
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void initSubView(View view) {
        shopcartListv = (SwipeMenuRecyclerView) view.findViewById(R.id.shopcart_listv);
        shopcartPcf = (PtrClassicFrameLayout) view.findViewById(R.id.shopcart_pcf);
        backBtn = (Button) view.findViewById(R.id.titlebar_back_btn);
        backBtn.setVisibility(View.GONE);
        titleTxtv = (TextView) view.findViewById(R.id.titlebar_title_txtv);
        titleTxtv.setText(getString(R.string.title_shopcart));
        // ShopCartActivity has its own title bar with a back button, so this one is hidden there.
        ((View) titleTxtv.getParent()).setVisibility(getActivity() instanceof ShopCartActivity ? View.GONE : View.VISIBLE);
        totalfeeTxtv = (TextView) view.findViewById(R.id.totalfee_txtv);
        cutfeeTxtv = (TextView) view.findViewById(R.id.cutfee_txtv);
        checkallBtn = (Button) view.findViewById(R.id.checkall_btn);
        buyBtn = (Button) view.findViewById(R.id.buy_btn);
        emptyView = view.findViewById(R.id.empty_lstv);
        shopCartByContainer = view.findViewById(R.id.shop_cart_buy_container);

        // Keeps the pull-to-refresh from reacting while the finger moves sideways, as it does when
        // a row's swipe menu is dragged open.
        shopcartPcf.disableWhenHorizontalMove(true);

    }

    public void initEvent() {
        checkallBtn.setOnClickListener(this);
        buyBtn.setOnClickListener(this);
        // A pull calls refreshData, and every path of that method apart from the no-network one
        // reaches showView, which calls refreshComplete to stop the indicator.
        shopcartPcf.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }

        });

        // Receives shopCartList itself, so rows follow whatever this fragment puts in that list
        // once the adapter is notified.
        mAdapter = new SPShopcartListAdapter(getActivity(), this, shopCartList);
        shopcartListv.setLayoutManager(new LinearLayoutManager(getContext()));
        // The creator adds a delete item to every row's right side, and the listener below removes
        // the row when that item is tapped.
        shopcartListv.setSwipeMenuCreator(new SwipeMenus());
        shopcartListv.setSwipeMenuItemClickListener(new SwipeMenuItemListener());
        shopcartListv.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        shopcartListv.setAdapter(mAdapter);

    }

    /**
     * Carts without goods are ignored. The details are fetched fresh here, not taken from
     * shopCartGoodsMap.
     */
    private void showOption(final ShopCart shopCart){
        if (shopCart == null || shopCart.getGoods() == null){
            return;
        }
        Goods goods = shopCart.getGoods();
        GoodsRepoManager.getInstance().getGoodsDetailById(goods.getGoodsId(), goods.getGoodsType(), new SimpleCallback<GoodsDetail>(getContext()) {
            @Override
            public void onSuccess(GoodsDetail data) {
                if (data == null){
                    showToast("获取详细信息失败");
                } else {
                    // The dialog starts from an order built out of the cart's current values. The
                    // chosen count, size and color are copied back onto the local ShopCart only;
                    // no ShopCartManager call is made in this method.
                    ShopOrder shopOrder = AppUtils.createFromShopCart(shopCart);
                    AppDialog.showGoodOptionsDialog(getContext(), data, shopOrder, new AppDialog.OnItemSelectedListener<ShopOrder>() {
                        @Override
                        public void onSelected(ShopOrder shopOrder) {
                            shopCart.setCount(shopOrder.getCount());
                            shopCart.setSize(shopOrder.getSize());
                            shopCart.setColor(shopOrder.getColor());
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e) {
                showToast(e.getMessage());
            }

            @Override
            public void onDataLoading(int progress) {
                // Shown on every progress callback the repository makes.
                showToast("正在加载...");
            }
        });

    }

    public void refreshData(){
        // Returns before showView, so this path does not call refreshComplete or redraw the list.
        if (!AppUtils.isNetworkAvailable(getContext())){
            showNoNetworkView();
            return;
        }
        // When logged out, no request is made and the current list is kept; showView ends the
        // refresh and shows the login prompt only if that list is empty.
        if (UserManager.getInstance().isLogin()) {
            // Only reached when logged in, where getUserInfo is used without a null check.
            int uid = UserManager.getInstance().getUserInfo().getUid();
            ShopCartManager.getInstance().getShopCartList(uid, new SimpleCallback<List<ShopCart>>(getContext()) {
                @Override
                public void onSuccess(List<ShopCart> data) {
                    // A null result leaves the list as it was; showView ends the refresh either way.
                    if (data != null) {
                        shopCartList.clear();
                        shopCartList.addAll(data);
                    }
                    showView();
                }

                @Override
                public void onError(Exception e) {
                    showView();
                }
            });
        } else {
            showView();
        }
    }

    /**
     * Also called directly from onSubCreateView and after deletions, so it must work with a list
     * that may still be empty.
     */
    private void showView() {
        // Ends any pull-to-refresh in progress; load-more stays off because the whole cart comes
        // in one request.
        shopcartPcf.refreshComplete();
        shopcartPcf.setLoadMoreEnable(false);
        notifyShopCartChanged();
        if (shopCartList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            shopCartByContainer.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            shopCartByContainer.setVisibility(View.GONE);
            TextView tvAlert = (TextView) emptyView.findViewById(R.id.empty_text);
            // For example, an empty list while logged out shows the login prompt and makes the
            // whole empty view open the login screen. When logged in, the click listener is
            // cleared so that this reused view no longer opens the login screen.
            if (!UserManager.getInstance().isLogin()){
                tvAlert.setText("请先登录");
                emptyView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        LoginActivity.startLogin(getContext());
                    }
                });
            } else {
                emptyView.setOnClickListener(null);
                tvAlert.setText("购物车空空如也");
            }
        }
        // Runs after every redraw so that carts added since the last call also get their details.
        obtainShopCartGoodsTask();
    }

    /**
     * Sends one detail request for each cart that has goods and no map entry yet. A cart whose
     * request has not returned gets another request on the next showView. Failed or null results
     * store nothing, which leaves that cart without a stock cap.
     */
    private void obtainShopCartGoodsTask(){
        if (AppUtils.isEmpty(shopCartList)){
            return;
        }
        for(final ShopCart cart : shopCartList){
            if (shopCartGoodsMap.get(cart) == null && cart.getGoods() != null){
                GoodsRepoManager.getInstance().getGoodsDetailById(cart.getGoods().getGoodsId(), cart.getGoods().getGoodsType(), new SimpleCallback<GoodsDetail>(getContext()) {
                    @Override
                    public void onSuccess(GoodsDetail data) {
                        if (data != null) {
                            shopCartGoodsMap.put(cart, data);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

    public void refreshFeeView() {
        String totalFeeStr = "合计:¥" + mAdapter.getTotalFee();
        String cutFeeStr = "共节省:¥" + mAdapter.getCutFee();
        // Index 3 is the ¥ sign, since the prefix has four characters. For a total of 128.5 the
        // text "合计:¥128.5" has length 9, so span 3 to 9 colors "¥128.5".
        int start = 3;
        int end = totalFeeStr.length();
        SpannableString spannableString = new SpannableString(totalFeeStr);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.light_red)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalfeeTxtv.setText(spannableString);
        cutfeeTxtv.setText(cutFeeStr);
        // The adapter decides whether all rows are ticked; this only swaps the icon to match.
        if (mAdapter.isCheckAll()) {
            checkallBtn.setBackgroundResource(R.drawable.icon_checked);
        } else {
            checkallBtn.setBackgroundResource(R.drawable.icon_checkno);
        }
    }

    @Override
    public void onClick(View v) {
        // With no network, a tap leads only to refreshData, which shows the no-network view.
        if (!AppUtils.isNetworkAvailable(getContext())){
            refreshData();
            return;
        }
        if (v.getId() == R.id.checkall_btn) {
            mAdapter.checkAllOrNo();
            refreshFeeView();
        } else if (v.getId() == R.id.buy_btn) {
            if (!UserManager.getInstance().isLogin()) {
                LoginActivity.startLogin(getContext());
                return;
            }
            // The adapter builds the orders from the rows it holds; the third argument of the
            // confirm screen is passed as null here.
            List<ShopOrder> shopOrderList = mAdapter.createShopOrderList();
            SPConfirmOrderActivity.startConfirmOrderActivity(getContext(), shopOrderList, null);
        }
    }

    private void notifyShopCartChanged(){
        mAdapter.notifyDataSetChanged();
        refreshFeeView();
    }

    @Override
    public void minuProductFromCart(ShopCart shopCart) {
        // Counts never drop below 1: 3 becomes 2, while 1 stays 1.
        int goodCount = shopCart.getCount();
        if (goodCount > 1) {
            goodCount --;
        }
        shopCart.setCount(goodCount);
        notifyShopCartChanged();
    }

    @Override
    public void plusProductFromCart(ShopCart shopCart) {
        GoodsDetail goodsDetail = shopCartGoodsMap.get(shopCart);
        int goodCount = shopCart.getCount();
        goodCount ++;
        // Stays at -1 when there are no details or no property matches, and any value not above 0
        // turns off the cap below.
        int stock = -1;
        if (goodsDetail != null && !AppUtils.isEmpty(goodsDetail.getPropertyList())){
            // Uses the first property whose color and size are both non-empty and equal the
            // cart's; the labeled break stops at that match.
            all:
            for (GoodsProperty property  : goodsDetail.getPropertyList()){
                if (!AppUtils.isEmpty(property.getColor()) && !AppUtils.isEmpty(property.getSize())) {
                    if (property.getColor().equals(shopCart.getColor()) &&
                            property.getSize().equals(shopCart.getSize())){
                        stock = AppUtils.strToInt(property.getCount());
                        break all;
                    }
                }
            }
        }
        // Example: count 5 with stock 5 gives 6, which is more than 5, so the count is set back to
        // 5 and the toast shows. A stock of 0 parses to 0 and applies no cap.
        if (stock > 0 && goodCount > stock){
            goodCount = stock;
            showToast("库存不足，已达上限");
        }
        shopCart.setCount(goodCount);
        notifyShopCartChanged();
    }

    /**
     * Ticking is handled by the adapter; here only the rows and fees are redrawn.
     */
    @Override
    public void checkProductFromCart(ShopCart shopCart, boolean isChecked) {
        notifyShopCartChanged();
    }

    @Override
    public void deleteProductFromCart(ShopCart productItem) {
        // Only remembers the row; the deletion happens in clickOk once the confirm dialog reports
        // flag 1.
        currentProduct = productItem;
    }

    @Override
    public void onItemClick(ShopCart shopCart) {
        if (!AppUtils.isNetworkAvailable(getContext())){
            refreshData();
        } else {
            showOption(shopCart);
        }
    }

    /**
     * Needs a logged-in user, since getUserInfo is used without a check. On success the row is
     * dropped, the goods id is passed to uniformGoodsInfo, a delete event carrying the cart is
     * posted, and the views are redrawn.
     */
    public void removeFromCart(final ShopCart cart) {
        if (cart != null) {
            showToast("正在删除");
            int uid = UserManager.getInstance().getUserInfo().getUid();
            ShopCartManager.getInstance().deleteShopCart(uid, cart.getShoppingCarId(), new SimpleCallback(getContext()) {
                @Override
                public void onSuccess(Object data) {
                    shopCartList.remove(cart);
                    uniformGoodsInfo(cart);
                    AppEvent.ShopCartEvent shopCartEvent = new AppEvent.ShopCartEvent();
                    shopCartEvent.shopCart = cart;
                    shopCartEvent.action = AppEvent.ACTION_DELETE;
                    EventBus.getDefault().post(shopCartEvent);
                    showView();
                }

                @Override
                public void onError(Exception e) {
                    showToast("删除失败");
                    // The cart is fetched again, so a row already taken off shows again.
                    refreshData();
                }
            });
        }
    }

    /**
     * Set by deleteProductFromCart and read by clickOk. If it is still null there, removeFromCart
     * does nothing.
     */
    private ShopCart currentProduct;

    private void uniformGoodsInfo(ShopCart cart){
        if (cart != null && cart.getGoods() != null){
            // Passes the removed cart's goods id to the repository; it is skipped when the cart
            // has no goods.
            GoodsRepoManager.getInstance().uniformShopCart(cart.getGoods().getGoodsId());
        }
    }

    @Override
    public void clickOk(int clickFlag) {
        if (!AppUtils.isNetworkAvailable(getContext())){
            refreshData();
            return;
        }
        // Only flag 1 leads to a deletion; any other flag is ignored.
        if (clickFlag == 1) {
            removeFromCart(currentProduct);
        }
    }

    private class SwipeMenus implements SwipeMenuCreator {

        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {

            // The same single red delete item is added for every view type, so any tap on a swipe
            // menu item means delete.
            SwipeMenuItem deleteItem = new SwipeMenuItem(getContext())
                    .setBackgroundColor(Color.RED)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setTextSize(14)
                    .setWidth(220)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            swipeRightMenu.addMenuItem(deleteItem);
        }
    }

    private void onServerRemove(final ShopCart info){
        // Guards against a null row before the server request is made.
        if(info != null){
            removeFromCart(info);
        }
    }

    private class SwipeMenuItemListener implements SwipeMenuItemClickListener {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed before the row is removed, so it does not stay open on the row
            // that takes this position.
            menuBridge.closeMenu();

            int direction = menuBridge.getDirection();
            int adapterPosition = menuBridge.getAdapterPosition();
            int menuPosition = menuBridge.getPosition();

            // The row is taken out of the list and the adapter before the server request, so it
            // disappears at once. When the server succeeds, removeFromCart removes the same object
            // again, and List.remove(Object) then returns false without changing anything; when it
            // fails, the cart is fetched again.
            ShopCart info =  shopCartList.remove(adapterPosition);
            // Tells the adapter which single position was removed, instead of redrawing every row.
            mAdapter.notifyItemRemoved(adapterPosition);

            onServerRemove(info);
        }
    }

    @Override
    public void onReload() {
        super.onReload();
        // After the base class reload, the cart is fetched again through the same path as a
        // pull-to-refresh.
        refreshData();
    }
}
