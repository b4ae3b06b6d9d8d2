/*
 * Shows one state's order list, fetched page by page from RepoDataSource, with pull-to-refresh,
 * load-more and per-row actions. refreshData asks for the first page with lastId "0", and showView
 * replaces tradeList with it. loadMoreData sends the last loaded trade's id, and showView appends
 * the result. The hasMore flag is shared by showView, showNoMore, showViewRemove and hideProgress,
 * and it decides whether load-more stays open. Row actions arrive through mHandler, which initView
 * hands to the adapter. Cancelling goes through a confirm dialog whose clickOk removes the row.
 * Confirming receipt posts an OrderStatusEvent that every registered instance answers with
 * refreshData.
 */
package com.cydelio.shoe.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.activity.AboutActivity;
import com.cydelio.shoe.activity.OrderCommentActivity;
import com.cydelio.shoe.activity.SPOrderDetailActivity;
import com.cydelio.shoe.activity.SPPayListActivity_;
import com.cydelio.shoe.adapter.SPOrderListAdapter;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.cydelio.shoe.utils.SPConfirmDialog;
import com.cydelio.shoe.utils.SPServerUtils;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 根据不同Tab选项显示在同一个UI上
 */

public class OrderStatusFragment extends BaseEmptyFragment implements SPConfirmDialog.ConfirmDialogListener {

    /**
     * The same list instance is handed to SPOrderListAdapter in initView, so it is only changed in
     * place (clear, addAll, remove), never reassigned, and each change ends with
     * notifyDataSetChanged.
     */
    final List<ShopTrade> tradeList = new ArrayList<>();
    private ListView orderListv;
    private SPOrderListAdapter mAdapter;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    /**
     * Whether load-more stays enabled; hideProgress passes it to loadMoreComplete, and showNoMore
     * sets it false.
     */
    private Boolean hasMore = true;
    /**
     * The trade waiting for cancel confirmation; it is set before the dialog opens so that clickOk
     * knows which trade to cancel and remove.
     */
    private ShopTrade currentSelectOrder;
    //订单列表的状态, 如 待付款(waitPay) 待发货(waitSend) 待收货(waitReceive) 待评论(waitComment)
    private String orderState;

    /**
     * 根据订单列表的状态创造Fragment
     */
    public static Fragment getInstance(String orderState) {
        // The state travels in the arguments Bundle rather than a field, so the platform restores
        // it when it recreates the fragment.
        OrderStatusFragment fragment = new OrderStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderState", orderState);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.order_list, null);
        orderListv = (ListView) view.findViewById(R.id.order_listv);
        ptrClassicFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.test_list_view_frame);

        // This must be read before initView, because the adapter and the first fetch both use
        // orderState.
        orderState = getArguments().getString("orderState");
        initView();
        // Registered after initView, so an event never finds a null adapter; paired with the
        // unregister in onDestroyView.
        EventBus.getDefault().register(this);
        return view;
    }

    @Subscribe
    public void onMainEvent(final AppEvent.OrderStatusEvent event) {
        // Any OrderStatusEvent, including the one confirmReceive posts, reloads the first page
        // here and in every other registered order list.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        mAdapter = new SPOrderListAdapter(getContext(), mHandler, tradeList, orderState);
        orderListv.setAdapter(mAdapter);
        ptrClassicFrameLayout.setLoadMoreEnable(true);
        initEvent();
        refreshData();
    }

    /**
     * 取消订单
     */
    public void cancelOrder(ShopTrade shopTrade) {
        currentSelectOrder = shopTrade;
        // 666 is the action type that clickOk checks, so the two values must stay equal.
        showConfirmDialog("确定取消订单", "订单提醒", OrderStatusFragment.this, 666);
    }

    /**
     * 确认收货
     */
    public void confirmReceive(ShopTrade shopTrade) {
        int uid = UserManager.getInstance().getUid();
        String tradeNo = shopTrade.getTradeId();
        showProgress();
        // On success the row is not edited locally; the posted event makes every registered list,
        // this one included, refetch its first page.
        RepoDataSource.getInstance().receiveConform(uid, tradeNo, new SimpleCallback<String>(getContext()) {
            @Override
            public void onSuccess(String data) {
                hideProgress();
                EventBus.getDefault().post(new AppEvent.OrderStatusEvent());
                showToast("确认收货成功！");
            }

            @Override
            public void onError(Exception e) {
                hideProgress();
                showToast(e);
            }
        });
    }

    public void initEvent() {
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
        });
        ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });

        orderListv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showOrderDetail((ShopTrade) mAdapter.getItem(position));
            }
        });
    }

    private void showOrderDetail(ShopTrade shopTrade) {
        SPOrderDetailActivity.startOrderDetail(getContext(), shopTrade, orderState);
    }

    /**
     * append false means the list is a fresh first page and replaces tradeList; true means it is
     * an appended page. A page with fewer than 10 items ends paging, and an empty first page shows
     * the empty state.
     */
    public void showView(List<ShopTrade> list, Boolean append) {
        // For example, a fresh page of 10 replaces the list and paging stays open. A fresh page of
        // 4 replaces it and calls showNoMore. An empty fresh page shows the empty state, and an
        // empty appended page only calls showNoMore.
        if (!append) {
            tradeList.clear();
        }
        if (AppUtils.isEmpty(list)) {
            if (!append) {
                showEmpty(R.drawable.order_empty,"您还没有相关订单");
            } else {
                showNoMore();
            }
        } else {
            hideEmpty();
            // Fewer than 10 items is read as the last page.
            if (list.size() < 10) {
                showNoMore();
            }
            tradeList.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showNoMore() {
        hasMore = false;
        ptrClassicFrameLayout.loadMoreComplete(false);
    }

    private void showViewRemove(ShopTrade currentSelectOrder) {
        if (currentSelectOrder != null) {
            // A copy is needed because showView(list, false) clears tradeList first; passing
            // tradeList itself would empty it before addAll.
            List<ShopTrade> list = new ArrayList<>();
            tradeList.remove(currentSelectOrder);
            list.addAll(tradeList);
            // Example: 10 rows with paging open, one cancelled, leaves 9, which showView would
            // treat as a short page; the saved flag reopens paging.
            boolean more = hasMore;
            showView(list, false);
            // Fewer rows after a removal are no short page: paging stays as it was.
            if (more) {
                hasMore = true;
                ptrClassicFrameLayout.loadMoreComplete(true);
            }
        }
    }

    public void refreshData() {
        // A first page opens paging again; showView ends it on a short page.
        hasMore = true;
        showProgress();
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        // "0" marks the first page; loadMoreData falls back to the same value when the list is
        // empty.
        String lastId = "0";

        RepoDataSource.getInstance().getTradeList(userInfo.getUid(), lastId, orderState, new SimpleCallback<List<ShopTrade>>(getContext()) {
            @Override
            public void onSuccess(List<ShopTrade> data) {
                hideProgress();
                showView(data, false);
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }

    public void loadMoreData() {
        UserInfo userInfo = UserManager.getInstance().getUserInfo();
        String lastId = "0";
        if (!tradeList.isEmpty()) {
            // The cursor is the trade id of the last loaded row, so each load-more continues after
            // what is already shown.
            lastId = tradeList.get(tradeList.size() - 1).getTradeId();
        }
        RepoDataSource.getInstance().getTradeList(userInfo.getUid(), lastId, orderState, new SimpleCallback<List<ShopTrade>>(getContext()) {
            @Override
            public void onSuccess(List<ShopTrade> data) {
                hideProgress();
                // append true makes the result append to tradeList rather than replace it.
                showView(data, true);
            }

            @Override
            public void onError(Exception e) {
                showToast(e);
                hideProgress();
            }
        });
    }

    /**
     * Both refreshData and loadMoreData call this on success and on error, so the pull-to-refresh
     * and load-more indicators are finished either way.
     */
    protected void hideProgress() {
        super.hideProgress();
        // In refreshData's success path this runs before showView, with hasMore just reset to
        // true; a short page then closes paging again through showNoMore.
        ptrClassicFrameLayout.loadMoreComplete(hasMore);
        ptrClassicFrameLayout.refreshComplete();
    }

    @Override
    public void clickOk(int actionType) {
        // Only the cancel action type from cancelOrder is acted on; other types are ignored.
        if (actionType == 666) {
            showProgress();
            int uid = UserManager.getInstance().getUid();
            // The trade id is concatenated into a string for the request.
            RepoDataSource.getInstance().cancelShopTrade(uid, "" + currentSelectOrder.getTradeId(), new SimpleCallback<String>(getContext()) {
                @Override
                public void onSuccess(String data) {
                    hideProgress();
                    // On success the cancelled row is removed locally rather than refetched, which
                    // keeps the paging state through showViewRemove.
                    showViewRemove(currentSelectOrder);
                }

                @Override
                public void onError(Exception e) {
                    showToast(e);
                    hideProgress();
                }
            });
        }
    }

    public void gotoPay(ShopTrade shopTrade) {
        Intent payIntent = new Intent(getContext(), SPPayListActivity_.class);
        payIntent.putExtra("shopTrade", shopTrade);
        startActivity(payIntent);
    }

    public void connectCustomer() {
        String customerQQ = SPServerUtils.getCustomerQQ();
        // The chat URI is built from the customer id that SPServerUtils supplies.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + customerQQ + "&version=1";
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("请先安装QQ");
        }
    }

    public void showLogistics(ShopTrade shopTrade) {
        // Both the trade and its delivery info must be present; otherwise a toast is shown in
        // place of the tracking text.
        if (shopTrade != null && shopTrade.getDeliverType() != null) {
            String text = String.format(Locale.CHINA, "快递：%s \n\n单号：%s", shopTrade.getDeliverType().getDeliverType(), shopTrade.getDeliverType().getDeliverNo());
            AboutActivity.startAboutTextActivity(getContext(), "查看物流", text);
        } else {
            showToast("没有物流，联系客服！");
        }
    }

    /**
     * The positive button dismisses the dialog and then calls clickOk with actionType, unless the
     * listener is null. The negative button only dismisses it.
     */
    public void showConfirmDialog(String message, String title, final SPConfirmDialog.ConfirmDialogListener confirmDialogListener, final int actionType) {
        SPConfirmDialog.Builder builder = new SPConfirmDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (confirmDialogListener != null)
                    confirmDialogListener.clickOk(actionType);
            }
        });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * Each message carries a ShopTrade in obj and an action code in what. Codes without a case are
     * ignored, and codes 666 and 11 route through cancelOrder and the order detail screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final ShopTrade shopTrade = (ShopTrade) msg.obj;
            switch (msg.what) {
                case 666:
                    currentSelectOrder = shopTrade;
                    cancelOrder(shopTrade);
                    break;
                case 667:
                    gotoPay(shopTrade);
                    break;
                case 668:
                    confirmReceive(shopTrade);
                    break;
                case 669:
                    showLogistics(shopTrade);
                    break;
                case 700:
                    OrderCommentActivity.startOrderCommentActivity(getContext(), shopTrade);
                    break;
                case 701:
                    connectCustomer();
                    break;
                case 11:
                    SPOrderDetailActivity.startOrderDetail(getContext(), shopTrade, orderState);
                    break;
            }
        }
    };

}
