/*
 * Robolectric tests of the 我的 tab in MainActivity, run against the shop server that ShopTestBase
 * starts for each test. Tests that need an account call login() first. They open the tab through
 * openMeTab, which switches away from the tab and back so it is shown afresh, then follow its rows
 * into the screens those rows start. Network answers arrive as posts on the main looper, so each
 * check that depends on the server goes through waitFor or idle. Removals records favourite
 * removals while registered on the default EventBus. assertAbout and deleteBySwipeMenu hold the
 * steps shared by the about screens and the swipe deletes.
 */
package com.cydelio.shoe;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.activity.AboutActivity_;
import com.cydelio.shoe.activity.CouponActivity_;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.MainActivity;
import com.cydelio.shoe.activity.PasswordModifyActivity_;
import com.cydelio.shoe.activity.SPCollectListActivity_;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.activity.SPSettingListActivity_;
import com.cydelio.shoe.activity.SPUserDetailsActivity_;
import com.cydelio.shoe.adapter.SPCollectListAdapter;
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.EmptyCallback;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.fragment.SPPersonFragment;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.cydelio.shoe.GoodsTest.favourites;
import static com.cydelio.shoe.GoodsTest.findText;
import static com.cydelio.shoe.GoodsTest.started;
import static com.cydelio.shoe.GoodsTest.text;
import static com.cydelio.shoe.GoodsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 我的 tab: header and order badges, favourites, coupons, settings, about and VIP text.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest extends ShopTestBase {

    /** The favourite removals posted on the EventBus. */
    public static class Removals {
        /**
         * Events are kept in the order the bus delivers them, so the test can read the first
         * removal at index 0 and count the rest with size().
         */
        final List<AppEvent.CollectEvent> got = new ArrayList<>();

        /**
         * EventBus finds this method through the annotation, and it has to be public. It runs once
         * for each CollectEvent posted while the instance is registered.
         */
        @Subscribe
        public void onCollect(AppEvent.CollectEvent event) {
            got.add(event);
        }
    }

    @Test
    public void meHeaderShowsLoginOrUserAndOrderBadges() {
        // The controller is kept, not just the activity, so that pause().resume() can run the
        // lifecycle again after the login below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View me = openMeTab(main);
        TextView nick = me.findViewById(R.id.nickname_txtv);
        View pay = me.findViewById(R.id.personal_order_pay_count);
        // Logged out, the header shows the login prompt, the level label is INVISIBLE (it keeps
        // its space) and the pay badge is GONE.
        assertEquals("点击登录", nick.getText().toString());
        assertEquals(View.INVISIBLE, me.findViewById(R.id.level_name_txtv).getVisibility());
        assertEquals(View.GONE, pay.getVisibility());
        nick.performClick();
        started(main, LoginActivity.class);

        login();
        // login() changes only UserManager state; the pause/resume cycle comes before the checks
        // that expect the new account in the header.
        controller.pause().resume();
        assertEquals(PHONE, nick.getText().toString());
        assertEquals("120", text(main, R.id.person_point_txtv));
        assertEquals(View.VISIBLE, me.findViewById(R.id.level_name_txtv).getVisibility());
        assertEquals("普通会员", text(main, R.id.level_name_txtv));
        // the head image is the account's (a 0x4A90D9 square served by the server)
        ImageView head = me.findViewById(R.id.head_mimgv);
        // The image loads in the background, so the pixel is polled. 0xff4a90d9 is the served
        // colour with a full alpha byte in ARGB order.
        waitFor(() -> GoodsTest.pixel(head) == 0xff4a90d9);
        head.performClick();
        started(main, SPUserDetailsActivity_.class);

        // each time the tab is shown the badges follow order/getOrderCounts: one trade in each state
        openMeTab(main);
        // Reopening the tab asks the server for the counts again, and the pay badge turns VISIBLE
        // only once that answer has been run on the main looper.
        waitFor(() -> pay.getVisibility() == View.VISIBLE);
        for (int id : new int[]{R.id.personal_order_pay_count, R.id.personal_order_send_count,
                R.id.personal_order_receive_count, R.id.personal_order_comment_count}) {
            assertEquals("1", text(main, id));
        }
        // The trade is cancelled straight through the data source, with its result ignored. After
        // the next reopen the pay count reaches zero, which hides that badge (GONE, not "0"),
        // while the send badge still shows.
        RepoDataSource.getInstance().cancelShopTrade(1, "100005", new EmptyCallback());
        openMeTab(main);
        waitFor(() -> pay.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, me.findViewById(R.id.personal_order_send_count).getVisibility());
    }

    @Test
    public void favouritesOpenSwipeDeleteAndEmpty() {
        // The login comes first because the favourites below are added for uid 1 before any screen
        // exists.
        login();
        // Goods 3 is added before goods 7. The list puts the newest first, so row 0 is goods 7,
        // and after the first delete only goods 3 remains.
        for (int id : new int[]{3, 7}) {
            Goods goods = new Goods();
            goods.setGoodsId(id);
            RepoDataSource.getInstance().addFavorite(1, goods, new EmptyCallback());
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openMeTab(main).findViewById(R.id.person_container_collection).performClick();
        // The intent that MainActivity fired is passed to buildActivity, so the collect screen
        // starts with the same extras.
        SPCollectListActivity_ collects = Robolectric.buildActivity(SPCollectListActivity_.class,
                started(main, SPCollectListActivity_.class)).setup().get();
        SwipeMenuRecyclerView list = collects.findViewById(R.id.product_listv);
        // The wait ends when both favourites are in the adapter. idle() then lets the RecyclerView
        // lay out its rows, which texts() and findViewByPosition need.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        assertTrue(texts(list).containsAll(List.of("阿迪达斯 儿童魔术贴运动鞋", "耐克 Court 儿童板鞋")));

        // a tap on a row opens the goods' detail (newest first: goods 7)
        View row = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.product_name_txtv);
        // The click listener sits on an ancestor of the name text, so the loop climbs parents
        // until it reaches the first view that has one.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The goodsID extra being 7 confirms that row 0 holds the newest favourite.
        assertEquals(7, started(collects, SPProductDetailActivity_.class).getIntExtra("goodsID", 0));

        // Registration starts only now, so only the removals made by the swipe deletes below are
        // recorded.
        Removals removals = new Removals();
        EventBus.getDefault().register(removals);
        deleteBySwipeMenu(list);
        waitFor(() -> "取消收藏成功".equals(lastToast()));
        assertEquals(AppEvent.ACTION_DELETE, removals.got.get(0).action);
        assertEquals(7, removals.got.get(0).info.getGoods().getGoodsId());
        // favourites() reads the server side; only goods 3 is left after the first delete.
        assertEquals(3, favourites().get(0).getGoods().getGoodsId());
        deleteBySwipeMenu(list);
        // The second delete is awaited through the event count, because its toast text would equal
        // the first one. Unregistering afterwards detaches the listener from the shared default
        // bus.
        waitFor(() -> removals.got.size() == 2);
        EventBus.getDefault().unregister(removals);
        assertEquals(0, favourites().size());
        // An empty list shows its placeholder text somewhere in the window.
        assertTrue(texts(collects.getWindow().getDecorView()).contains("暂无收藏"));

        // a favourite without goods leaves nothing of the recycled row's last goods
        Goods goods = new Goods();
        // The adapter is built directly with one favourite that has goods and one that has none,
        // so the recycling can be checked without the server.
        goods.setGoodsName("耐克 Court 儿童板鞋");
        CollectInfo withGoods = new CollectInfo();
        withGoods.setGoods(goods);
        ListView parent = new ListView(collects);
        SPCollectListAdapter adapter = new SPCollectListAdapter(collects, List.of(withGoods, new CollectInfo()));
        // Position 0 is inflated fresh (convertView null). That same view is then handed back for
        // position 1, so an empty result shows the name and the 单价 label were cleared rather than
        // left over.
        View recycled = adapter.getView(0, null, parent);
        assertEquals(List.of("耐克 Court 儿童板鞋", "单价："), texts(recycled));
        assertTrue(texts(adapter.getView(1, recycled, parent)).isEmpty());
    }

    @Test
    public void couponsListHandBackAndNone() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The person_container_cut row opens the coupon list.
        openMeTab(main).findViewById(R.id.person_container_cut).performClick();
        CouponActivity_ coupons = Robolectric.buildActivity(CouponActivity_.class,
                started(main, CouponActivity_.class)).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycleView);
        // The ready-made account holds two coupons, a voucher and a discount.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        idle();
        assertTrue(texts(list).containsAll(List.of("代金券", "10元", "满100元可用，立减10元", "折扣", "9折", "全场商品9折")));

        // (the product detail test sees the coupon handed back)
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_coupon).performClick();
        // isFinishing() is checked without idling, so the tap finishes the screen from within the
        // click itself.
        assertTrue(coupons.isFinishing());

        // a new account holds no coupons
        UserManager.getInstance().register("13900139000", "abc123", new EmptyCallback());
        // The wait ends when the current uid moves past the ready-made account's 1, so the
        // registered account is the one the next screen asks about.
        waitFor(() -> UserManager.getInstance().getUid() > 1);
        // Built without an intent, the screen finds no coupons, shows the toast and leaves its
        // adapter at 0 items.
        CouponActivity_ none = Robolectric.buildActivity(CouponActivity_.class).setup().get();
        waitFor(() -> "暂时没有优惠券".equals(lastToast()));
        assertEquals(0, ((RecyclerView) none.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    @Test
    public void settingsAboutAndVipText() {
        // No login here: ShopTestBase signs out before each test, so the rows start out logged
        // out.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = openMeTab(main);
        // without a network a row shows the overlay; its reload hides it only once the network is back
        GoodsTest.setNetwork(false);
        // With the network off, the row shows the reload overlay instead of acting.
        me.findViewById(R.id.person_receive_setting).performClick();
        TextView reload = findText(me, "重新加载");
        reload.performClick();
        // The same view is still found after the tap, so the overlay stays while the network is
        // down.
        assertEquals(reload, findText(me, "重新加载"));
        GoodsTest.setNetwork(true);
        reload.performClick();
        assertNull(findText(me, "重新加载"));
        // getNextStartedActivity takes intents off the queue, so null proves that neither the row
        // tap nor the reload started a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        // logged out, a row asks for login first
        me.findViewById(R.id.person_receive_setting).performClick();
        // Once the overlay is gone, the same row sends a logged-out user to login.
        started(main, LoginActivity.class);
        // idle() runs the posted toast before its text is read.
        idle();
        assertEquals("请登录", lastToast());

        login();
        me.findViewById(R.id.person_receive_setting).performClick();
        SPSettingListActivity_ settings = Robolectric.buildActivity(SPSettingListActivity_.class,
                started(main, SPSettingListActivity_.class)).setup().get();
        ListView rows = settings.findViewById(R.id.setting_listv);
        // The list holds two rows, each a title followed by its chevron.
        assertEquals(List.of("账户安全", "›", "关于", "›"), texts(rows));
        // The arguments are the row view, its position and its id: row 0 opens the password screen
        // and row 1 the about screen.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        started(settings, PasswordModifyActivity_.class);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertAbout(started(settings, AboutActivity_.class), "关于我们", R.string.about);

        // The VIP row reuses AboutActivity_, with its own title and text resource.
        me.findViewById(R.id.person_vip_declare).performClick();
        assertAbout(started(main, AboutActivity_.class), "VIP说明", R.string.vip_text);

        // a login toast still queued when the tab leaves its activity is dropped
        UserManager.getInstance().exit();
        // get() fails the test if no SPPersonFragment is attached to MainActivity.
        SPPersonFragment person = main.getSupportFragmentManager().getFragments().stream()
                .filter(SPPersonFragment.class::isInstance).map(SPPersonFragment.class::cast).findFirst().get();
        // Logged out, opening an order list starts login and leaves a toast queued on the looper.
        person.startupOrderList("waitPay", "待支付");
        started(main, LoginActivity.class);
        int toasts = ShadowToast.shownToastCount();
        // commitNow removes the fragment at once, before idle() runs the queued toast.
        main.getSupportFragmentManager().beginTransaction().remove(person).commitNow();
        idle();
        // An unchanged toast count means the queued toast was not shown after the removal.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    // ---------------------------------------------------------------- helpers

    /** Shows the 我的 tab (from another tab, so it becomes visible again). */
    private static View openMeTab(MainActivity main) {
        // Tapping the home tab first makes the me tap a real switch, so the tab's show-time work
        // (such as the badge refresh) runs on every call.
        main.findViewById(R.id.rl_home_page).performClick();
        main.findViewById(R.id.rl_me).performClick();
        idle();
        return GoodsTest.tab(main, SPPersonFragment.class);
    }

    private static void assertAbout(Intent intent, String title, int textRes) {
        // The intent a row fired builds the screen, and setup() runs it to resumed before the text
        // and title are compared.
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, intent).setup().get();
        assertEquals(about.getString(textRes), text(about, R.id.about_text));
        assertEquals(title, text(about, R.id.action_title));
    }

    /** Opens the first row's right swipe menu and taps its 删除 item. */
    private static void deleteBySwipeMenu(SwipeMenuRecyclerView list) {
        // The menu opens on position 0 with a duration of 0.
        list.smoothOpenRightMenu(0, 0);
        SwipeMenuLayout row = (SwipeMenuLayout) list.getLayoutManager().findViewByPosition(0);
        // idleFor(500) moves the clock on so the menu scroller can finish. computeScroll() then
        // applies the final offset before isRightMenuOpen() is checked.
        GoodsTest.idleFor(500);
        row.computeScroll();
        assertTrue(row.isRightMenuOpen());
        ((View) findText(row, "删除").getParent()).performClick();
        // idle() runs the server answer to the delete so the list and toast update.
        idle();
    }
}
