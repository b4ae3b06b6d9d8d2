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
import com.cydelio.shoe.view.StarBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static com.cydelio.shoe.CartOrderTest.assertShown;
import static com.cydelio.shoe.CartOrderTest.click;
import static com.cydelio.shoe.CartOrderTest.find;
import static com.cydelio.shoe.CartOrderTest.next;
import static com.cydelio.shoe.CartOrderTest.openMain;
import static com.cydelio.shoe.CartOrderTest.settle;
import static com.cydelio.shoe.CartOrderTest.trades;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Orders (job 18): the order tabs opened from the me tab and the actions on an order.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest extends ShopTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real font metrics
    public void waitPayContinuesToPayAndCancelsOnlyWhenConfirmed() {
        login();
        Activity tabs = openTabs("waitPay");
        ListView list = list(tabs, "waitPay");
        // a button's words fit within its height
        TextView pay = find(list.getChildAt(0), "继续支付").get(0);
        assertTrue(pay.getPaddingTop() + pay.getLayout().getHeight() + pay.getPaddingBottom() <= pay.getHeight());

        tap(list, "继续支付");
        assertShown(next(tabs, SPPayListActivity_.class), "订单号：100005");

        tap(list, "取消订单");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定取消订单", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows(list));
        assertEquals(1, trades("waitPay").size());

        tap(list, "取消订单");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(list) == 0);
        assertTrue(trades("waitPay").isEmpty());
        assertEquals(1, find(fragment(tabs, "waitPay").getView(), "您还没有相关订单").size());
    }

    @Test
    public void meTabOpensOrdersAndWaitReceiveShowsDetailLogisticsAndConfirms() {
        login();
        Activity main = openMain();
        click(main, R.id.rl_me);
        click(main, R.id.person_order_all_container);
        assertEquals(0, page(next(main, OrderTabActivity_.class)));
        click(main, R.id.personal_order_waitreceive_layout);
        Activity tabs = next(main, OrderTabActivity_.class);
        assertEquals(2, page(tabs)); // the state row opens its own tab
        ListView list = list(tabs, "waitReceive");
        waitFor(() -> rows(list) == 1);
        settle();

        list.getChildAt(0).findViewById(R.id.order_product_rlayout).performClick();
        idle();
        assertShown(next(tabs, SPOrderDetailActivity_.class), "待收货", "收货人：张三", "订单编号：100003",
                "共1件商品", "12元", "381.00元", "收货地址：广东省,深圳市,南山区,粤海街道,科技园路1号");

        tap(list, "查看物流");
        assertShown(next(tabs, AboutActivity_.class), "快递：顺丰速运 \n\n单号：SF1000000003");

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
        send.performClick();
        idle();
        assertEquals("请输入内容！", lastToast());
        ((EditText) comment.findViewById(R.id.order_comment_content)).setText("很合脚，走路不累");
        send.performClick();
        idle();
        assertEquals("请评分！", lastToast());

        StarBar stars = comment.findViewById(R.id.order_comment_star);
        float x = stars.getWidth() * 0.7f;
        long now = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(4f, stars.getStarMark(), 0f);
        send.performClick();
        waitFor(comment::isFinishing);
        waitFor(() -> rows(list) == 0);
        assertTrue(trades("waitComment").isEmpty());
    }

    /** Opens the order tabs on one state, as the me tab's state rows do, and waits for its list. */
    private static Activity openTabs(String state) {
        Intent intent = new Intent().putExtra("orderState", state);
        Activity tabs = buildActivity(OrderTabActivity_.class, intent).setup().get();
        waitFor(() -> rows(list(tabs, state)) > 0);
        settle();
        return tabs;
    }

    private static int page(Activity tabs) {
        return ((ViewPager) tabs.findViewById(R.id.order_tab_viewpager)).getCurrentItem();
    }

    private static Fragment fragment(Activity tabs, String state) {
        for (Fragment f : ((OrderTabActivity_) tabs).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && state.equals(f.getArguments().getString("orderState"))) {
                return f;
            }
        }
        throw new AssertionError("no tab " + state);
    }

    private static ListView list(Activity tabs, String state) {
        return fragment(tabs, state).getView().findViewById(R.id.order_listv);
    }

    /** Orders shown (the list also holds the load-more footer). */
    private static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Taps the first row's button with this text. */
    private static void tap(ListView list, String button) {
        settle();
        find(list.getChildAt(0), button).get(0).performClick();
        idle();
    }
}
