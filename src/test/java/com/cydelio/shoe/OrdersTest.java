/*
 * Robolectric tests of the order tabs screen (OrderTabActivity_) and of the buttons on an order
 * row, run against the per-test shop server. openTabs starts the screen on one orderState and
 * waits until that tab's list has rows. fragment finds a tab by its orderState argument, and list,
 * rows, footer and tap read and drive that tab's ListView. Shared helpers from CartOrderTest
 * settle layouts, catch started screens and read trades back from the server, so each action is
 * checked both in the rows and on the server.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.activity.AboutActivity_;
import com.cydelio.shoe.activity.OrderCommentActivity_;
import com.cydelio.shoe.activity.OrderTabActivity_;
import com.cydelio.shoe.activity.SPOrderDetailActivity_;
import com.cydelio.shoe.activity.SPPayListActivity_;
import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.DeliverType;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.fragment.OrderStatusFragment;
import com.cydelio.shoe.view.StarBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import static com.cydelio.shoe.CartOrderTest.assertShown;
import static com.cydelio.shoe.CartOrderTest.click;
import static com.cydelio.shoe.CartOrderTest.fetch;
import static com.cydelio.shoe.CartOrderTest.find;
import static com.cydelio.shoe.CartOrderTest.next;
import static com.cydelio.shoe.CartOrderTest.openMain;
import static com.cydelio.shoe.CartOrderTest.pull;
import static com.cydelio.shoe.CartOrderTest.settle;
import static com.cydelio.shoe.CartOrderTest.trades;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders: the order tabs opened from the me tab and the actions on an order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ShopTestBase {

    /**
     * NATIVE graphics gives real font metrics, so the button's text layout height below is
     * measured rather than faked.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics
    public void waitPayContinuesToPayAndCancelsOnlyWhenConfirmed() {
        login();
        Activity tabs = openTabs("waitPay");
        ListView list = list(tabs, "waitPay");
        // a button's words fit within its height
        TextView pay = find(list.getChildAt(0), "继续支付").get(0);
        // The top padding, the laid-out text height and the bottom padding must add up to no more
        // than the view height, or the words would be clipped.
        assertTrue(pay.getPaddingTop() + pay.getLayout().getHeight() + pay.getPaddingBottom() <= pay.getHeight());

        tap(list, "继续支付");
        // Continuing to pay opens the pay list for the first waiting trade, number 100005.
        assertShown(next(tabs, SPPayListActivity_.class), "订单号：100005");

        tap(list, "取消订单");
        // Cancelling asks first: the negative button leaves the order in place, both in the list
        // and on the server.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消订单", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows(list));
        assertEquals(1, trades("waitPay").size());

        // This time the positive button confirms, and the row goes once the server answers.
        tap(list, "取消订单");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 0);
        assertTrue(trades("waitPay").isEmpty());
        // With no rows left, the tab shows its empty text.
        assertEquals(1, find(fragment(tabs, "waitPay").getView(), "您还没有相关订单").size());
    }

    /**
     * Paging: eleven trades added to the waiting one make twelve, more than one page of ten.
     */
    @Test
    public void waitPayPagingBareTradeAndQqChat() {
        login();
        Goods goods = new Goods();
        goods.setGoodsId(1);
        ShopOrder order = new ShopOrder();
        order.setGoods(goods);
        order.setPrice(599);
        order.setCount(1);
        DeliverType deliver = new DeliverType();
        deliver.setDeliverType("顺丰速运");
        deliver.setDeliverPay(12);
        // Each trade is added through RepoDataSource and its callback awaited by fetch before the
        // tabs open, so the first load sees all twelve.
        for (int i = 0; i < 11; i++) { // 12 orders waiting for pay
            ShopTrade trade = new ShopTrade();
            trade.setUid(1);
            trade.setOrderList(Collections.singletonList(order));
            trade.setDeliverType(deliver);
            fetch((DataCallback<ShopTrade> c) -> RepoDataSource.getInstance().addShopTrade(trade, c));
        }
        Activity tabs = openTabs("waitPay");
        ListView list = list(tabs, "waitPay");
        // The first page shows 10 of the 12.
        assertEquals(10, rows(list));

        // cancelling one of a full page keeps load-more
        tap(list, "取消订单");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Nine rows are left after the cancel, and the footer still offers more because the loaded
        // page was full.
        waitFor(() -> rows(list) == 9);
        assertEquals("点击加载更多", footer(list).getText().toString());
        footer(list).performClick();
        // Load-more brings the list to 11 rows, which matches the 11 trades left on the server,
        // and the footer switches to no more.
        waitFor(() -> rows(list) == 11);
        assertEquals("没有更多了", footer(list).getText().toString());

        // a refresh after the last page turns load-more on again
        pull(list);
        // Pulling to refresh reloads only the first page of 10 and resets the footer to load-more.
        waitFor(() -> rows(list) == 10);
        assertEquals("点击加载更多", footer(list).getText().toString());
        footer(list).performClick();
        waitFor(() -> rows(list) == 11);

        // a trade without goods shows as an empty row
        OrderStatusFragment tab = (OrderStatusFragment) fragment(tabs, "waitPay");
        ShopTrade bare = new ShopTrade();
        bare.setTradeId("100099");
        tab.showView(Collections.singletonList(bare), false);
        settle();
        // A trade with no orders shows zero items and a ¥0.0 total rather than failing.
        assertEquals(1, find(list.getChildAt(0), "共0件商品 实付款:¥0.0").size());

        // chatting without QQ installed asks for it
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric throw when no app resolves a started intent, so
        // the chat request takes the path that asks for QQ.
        tab.connectCustomer();
        idle();
        assertEquals("请先安装QQ", lastToast());
    }

    @Test
    public void meTabOpensOrdersAndWaitReceiveShowsDetailLogisticsAndConfirms() {
        login();
        Activity main = openMain();
        click(main, R.id.rl_me);
        // The all-orders row opens the tabs on page 0.
        click(main, R.id.person_order_all_container);
        assertEquals(0, page(next(main, OrderTabActivity_.class)));
        click(main, R.id.personal_order_waitreceive_layout);
        Activity tabs = next(main, OrderTabActivity_.class);
        assertEquals(2, page(tabs)); // the state row opens its own tab
        ListView list = list(tabs, "waitReceive");
        // The waitReceive list loads on its own, so it is waited for and then laid out by settle()
        // before its children are used.
        waitFor(() -> rows(list) == 1);
        settle();

        // Tapping the product area of a row opens the order detail with receiver, number, count,
        // delivery fee, total and address.
        list.getChildAt(0).findViewById(R.id.order_product_rlayout).performClick();
        idle();
        assertShown(next(tabs, SPOrderDetailActivity_.class), "待收货", "收货人：张三", "订单编号：100003",
                "共1件商品", "12元", "381.00元", "收货地址：广东省,深圳市,南山区,粤海街道,科技园路1号");

        // Logistics are shown in AboutActivity_ as the courier name and tracking number.
        tap(list, "查看物流");
        assertShown(next(tabs, AboutActivity_.class), "快递：顺丰速运 \n\n单号：SF1000000003");

        // Confirming receipt removes the row and toasts. The waitComment tab then grows to 2 rows,
        // the confirmed order joining the one already there.
        tap(list, "确认收货");
        waitFor(() -> rows(list) == 0);
        assertEquals("确认收货成功！", lastToast());
        waitFor(() -> rows(list(tabs, "waitComment")) == 2);
    }

    @Test
    public void commentChecksInputThenSendsAndOrderLeavesWaitComment() {
        login();
        Activity tabs = openTabs("waitComment");
        ListView list = list(tabs, "waitComment");
        tap(list, "评论");
        Activity comment = next(tabs, OrderCommentActivity_.class);
        View send = comment.findViewById(R.id.action_ok);
        // The send button checks the content first, then the rating, each with its own toast.
        send.performClick();
        idle();
        assertEquals("请输入内容！", lastToast());
        ((EditText) comment.findViewById(R.id.order_comment_content)).setText("很合脚，走路不累");
        send.performClick();
        idle();
        assertEquals("请评分！", lastToast());

        StarBar stars = comment.findViewById(R.id.order_comment_star);
        // A down and an up at the same time and point make a tap. At 70% of the bar's width, 5 px
        // from its top, it sets a mark of 4.
        float x = stars.getWidth() * 0.7f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(4f, stars.getStarMark(), 0f);
        send.performClick();
        // A valid send finishes the comment screen, and the order then leaves both the waitComment
        // list and the server.
        waitFor(comment::isFinishing);
        waitFor(() -> rows(list) == 0);
        assertTrue(trades("waitComment").isEmpty());
    }

    /** Opens the order tabs on one state, as the me tab's state rows do, and waits for its list. */
    private static Activity openTabs(String state) {
        // The orderState extra chooses the tab the screen opens on.
        Intent intent = new Intent().putExtra("orderState", state);
        Activity tabs = buildActivity(OrderTabActivity_.class, intent).setup().get();
        // The wait needs at least one row, so openTabs suits only states that already have orders.
        waitFor(() -> rows(list(tabs, state)) > 0);
        settle();
        return tabs;
    }

    private static int page(Activity tabs) {
        return ((ViewPager) tabs.findViewById(R.id.order_tab_viewpager)).getCurrentItem();
    }

    private static Fragment fragment(Activity tabs, String state) {
        for (Fragment f : ((OrderTabActivity_) tabs).getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their orderState argument; fragments without arguments are
            // skipped.
            if (f.getArguments() != null && state.equals(f.getArguments().getString("orderState"))) {
                return f;
            }
        }
        // The AssertionError fails the test and names the state that has no tab.
        throw new AssertionError("no tab " + state);
    }

    private static ListView list(Activity tabs, String state) {
        return fragment(tabs, state).getView().findViewById(R.id.order_listv);
    }

    /** Orders shown (the list also holds the load-more footer). */
    private static int rows(ListView list) {
        // getCount() includes the footer views, so they are subtracted to leave only the orders.
        return list.getCount() - list.getFooterViewsCount();
    }

    /** The load-more footer under the rows. */
    private static TextView footer(ListView list) {
        // The footer is the last adapter position. With a footer added, ListView wraps the adapter
        // in a HeaderViewListAdapter, which hands back the footer view itself, so clicks on it act
        // on the real footer even when it is not on screen.
        return (TextView) list.getAdapter().getView(list.getCount() - 1, null, list);
    }

    /** Taps the first row's button with this text. */
    private static void tap(ListView list, String button) {
        // The list is laid out before its first child is searched, and idle() afterwards runs
        // whatever the click posted.
        settle();
        find(list.getChildAt(0), button).get(0).performClick();
        idle();
    }
}
