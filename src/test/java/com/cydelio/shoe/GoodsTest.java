/*
 * Robolectric tests that build the goods screens (the main activity's home tab, search, product
 * detail, the options dialog, coupons and comments), drive them with clicks, text edits and
 * synthetic touch drags, and check row counts, texts, started intents and the account's cart and
 * favourites on the server. The tests expect fixed goods ids, names and counts from the server's
 * data, and wait on asynchronous loads by polling a condition. They use idleFor to advance the
 * clock where timing matters, as with the search debounce. The helpers at the bottom find a tab's
 * view, collect visible texts, pop the next started intent, switch the shadow network, and turn
 * callback-based repository calls into direct return values.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelio.shoe.activity.CommentActivity_;
import com.cydelio.shoe.activity.CommentEditActivity_;
import com.cydelio.shoe.activity.CouponActivity_;
import com.cydelio.shoe.activity.IntroductionActivity_;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.MainActivity;
import com.cydelio.shoe.activity.SPConfirmOrderActivity_;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.activity.SearchActivity;
import com.cydelio.shoe.activity.ShopCartActivity;
import com.cydelio.shoe.data.CollectInfo;
import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.EmptyCallback;
import com.cydelio.shoe.data.GoodsDetail;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.RepoCallback;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.WebApi;
import com.cydelio.shoe.fragment.HomePageFragment;
import com.cydelio.shoe.utils.AppDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Goods jobs: home tab, search, product detail, comments.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest extends ShopTestBase {

    /**
     * Counts here are rows() values: 11 is the first page with its header, and 15 is that page
     * plus the four cards a single load-more adds.
     */
    @Test
    public void homeTabShowsAdsGoodsFiltersAndPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, HomePageFragment.class);
        RecyclerView grid = home.findViewById(R.id.recycleView);
        // rows(): the banner header and the goods cards
        waitFor(() -> rows(grid) == 11);

        // the banner shows the three server ads; a click on the second opens its goods (6)
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        // With smoothScroll false the pager jumps straight to page 1, so one idle settles its
        // scroll offset before the shown page is looked up.
        pager.setCurrentItem(1, false);
        idle();
        ImageView page = null;
        // Finds the pager child whose left edge equals the pager's scrollX, which is the page on
        // screen; child index order need not match page order, because the pager keeps
        // neighbouring pages attached as well.
        for (int i = 0; page == null || page.getLeft() != pager.getScrollX(); i++) {
            page = (ImageView) pager.getChildAt(i);
        }
        ImageView shown = page;
        // Polls until the shown page's bitmap, sampled at (5, 5), has the expected colour, so the
        // click happens after that page's picture is bound.
        waitFor(() -> pixel(shown) == java.awt.Color.HSBtoRGB(0.3f, 0.5f, 0.8f));
        page.performClick();
        // started() pops the intent the click launched; the default 0 makes a missing goodsID
        // extra fail the check.
        assertEquals(6, started(main, SPProductDetailActivity_.class).getIntExtra("goodsID", 0));
        // a click on the first image opens the first ad's goods (4)
        pager.setCurrentItem(0, false);
        idle();
        page = null;
        for (int i = 0; page == null || page.getLeft() != pager.getScrollX(); i++) {
            page = (ImageView) pager.getChildAt(i);
        }
        page.performClick();
        assertEquals(4, started(main, SPProductDetailActivity_.class).getIntExtra("goodsID", 0));

        // load more by the goodsId cursor: the last 4 common goods, then no more requests
        grid.scrollBy(0, 100000);
        waitFor(() -> rows(grid) == 15);
        // far down the list a small further scroll keeps the top bar opaque
        grid.scrollBy(0, 10);
        // An alpha of 255 is fully opaque.
        assertEquals(255, home.findViewById(R.id.rl_top_bg).getBackground().getAlpha());
        // A second scroll to the end after the last page: after idling, the count must still be
        // 15, so no further page was appended.
        grid.scrollBy(0, 100000);
        idle();
        assertEquals(15, rows(grid));

        // a pull at the top reloads the first page
        grid.scrollToPosition(0);
        idle();
        // Pulls down 390 px (y 10 to 400) in 60 ms at the list top, which must reload the list
        // back to the first page's 11 rows and drop the four loaded later.
        drag(grid, 100, 10, 100, 400);
        waitFor(() -> rows(grid) == 11);

        // the selectors list the server's options; a choice filters, 全部商品 clears
        TextView svLeft = home.findViewById(R.id.sv_left);
        svLeft.performClick();
        // The left selector's dialog lists four options; choose() then clicks one of them by its
        // text.
        assertEquals(4, ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content)).getCount());
        choose("童鞋");
        waitFor(() -> rows(grid) == 5);
        assertEquals("童鞋", svLeft.getText().toString());
        home.findViewById(R.id.sv_right).performClick();
        choose("耐克");
        // The right selector's brand applies on top of the left one's category, narrowing five
        // rows to two.
        waitFor(() -> rows(grid) == 2);
        assertTrue(texts(grid).contains("耐克 Court 儿童板鞋"));
        svLeft.performClick();
        choose("全部商品");
        waitFor(() -> rows(grid) == 5);
        // Clearing the category puts the selector's default label back.
        assertEquals("筛选鞋类", svLeft.getText().toString());

        home.findViewById(R.id.search_view).performClick();
        started(main, SearchActivity.class);

        // the tab's view built again (the pager detaching and attaching it) shows the header again
        Fragment homeTab = main.getSupportFragmentManager().getFragments().get(0);
        // commitNow runs each transaction at once, so the detach destroys the old view and the
        // attach builds a new one before getView() is read.
        main.getSupportFragmentManager().beginTransaction().detach(homeTab).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(homeTab).commitNow();
        View again = homeTab.getView();
        RecyclerView regrid = again.findViewById(R.id.recycleView);
        waitFor(() -> regrid.getChildCount() > 2);
        assertNotNull(again.findViewById(R.id.home_banner));
        assertNotNull(again.findViewById(R.id.sv_left));
        assertNotNull(again.findViewById(R.id.sv_right));
    }

    @Test
    public void homeNoNetworkOverlayAndCartIconNeedsLogin() {
        // Switched off before the activity is built, so the first load already sees no network and
        // leaves the grid empty with the reload overlay.
        setNetwork(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = tab(main, HomePageFragment.class);
        RecyclerView grid = home.findViewById(R.id.recycleView);
        idle();
        assertEquals(0, rows(grid));
        setNetwork(true);
        findText(home, "重新加载").performClick();
        waitFor(() -> rows(grid) == 11);
        // findText only sees visible TextViews, so null here means the overlay was hidden.
        assertNull(findText(home, "重新加载"));

        // the first card is goods 14: its picture opens the detail; its cart icon asks for login
        // first, then adds the first size
        View card = grid.getLayoutManager().findViewByPosition(2);
        card.findViewById(R.id.iv_commodity_pic).performClick();
        assertEquals(14, started(main, SPProductDetailActivity_.class).getIntExtra("goodsID", 0));
        View cart = card.findViewById(R.id.iv_add_to_cart);
        // Logged out, the cart icon only starts the login screen.
        cart.performClick();
        started(main, LoginActivity.class);
        login();
        cart.performClick();
        waitFor(() -> "已经添加".equals(lastToast()));
        List<ShopCart> carts = carts();
        assertEquals(1, carts.size());
        assertEquals(14, carts.get(0).getGoods().getGoodsId());
        // The cart entry takes the goods' first size, "30".
        assertEquals("30", carts.get(0).getSize());
    }

    @Test
    public void searchTypesHotLabelsPagesAndCancels() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.edt_search_text);
        RecyclerView results = search.findViewById(R.id.rv_content);
        View hot = search.findViewById(R.id.ll_hot_search);

        // typing shows the result area at once and searches 200 ms after the last edit
        box.setText("耐");
        // 150 ms is below the 200 ms wait, so no search has run yet when the box changes again.
        idleFor(150);
        // This edit restarts the wait. Timeline: "耐" at 0 ms, "耐克" at 150 ms, no results at 300
        // ms, and the search runs at 350 ms, 200 ms after this edit.
        box.setText("耐克");
        assertEquals(View.GONE, hot.getVisibility());
        idleFor(150);
        assertEquals(0, rows(results));
        idleFor(50);
        waitFor(() -> rows(results) == 4);

        // an empty box shows the hot labels again; a label fills the box and searches
        box.setText("");
        // Clearing the box shows the hot labels without any clock advance.
        assertEquals(View.VISIBLE, hot.getVisibility());
        findText(hot, "安踏").performClick();
        assertEquals("安踏", box.getText().toString());
        idleFor(200);
        waitFor(() -> rows(results) == 3);

        // load more pages on by the last goods' id
        box.setText("鞋");
        idleFor(200);
        // The first page holds 10 results, one scroll adds the remaining four, and a third request
        // finds nothing and shows a toast instead.
        waitFor(() -> rows(results) == 10);
        results.scrollBy(0, 100000);
        waitFor(() -> rows(results) == 14);
        results.scrollBy(0, 100000);
        waitFor(() -> "已经没有了".equals(lastToast()));

        search.findViewById(R.id.tv_cancle).performClick();
        // Cancel finishes the search screen.
        assertTrue(search.isFinishing());
    }

    @Test
    public void productDetailShowsGoodsAndOptionsAndCouponLeadToOrder() {
        login();
        SPProductDetailActivity_ detail = openDetail(1);
        // The detail loads asynchronously, so the test waits until the name view has text.
        waitFor(() -> text(detail, R.id.details_name_txtv).length() > 0);
        assertEquals("耐克 Air Zoom 缓震跑鞋", text(detail, R.id.details_name_txtv));
        assertEquals("价格：￥599-619", text(detail, R.id.details_now_price_txtv));
        assertEquals("SH00001", text(detail, R.id.product_number));
        assertTrue(texts(detail.findViewById(R.id.product_row_comment)).contains("累计评价(2)"));
        // The page index reads "current/total" over the three gallery pictures.
        assertEquals("1/3", text(detail, R.id.pageindex_txtv));
        // a quick swipe to the left turns the gallery one page
        View gallery = detail.findViewById(R.id.banner_slayout);
        // Drags from 10 px inside the right edge to x 10 at height 50 in 60 ms, a fast left fling
        // across nearly the whole gallery.
        drag(gallery, gallery.getWidth() - 10, 50, 10, 50);
        assertEquals("2/3", text(detail, R.id.pageindex_txtv));

        // the colour row (pinned id) opens the options; size 42 has only 蓝色, stock 18
        detail.findViewById(2131755547).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Size comes before colour because the colour choices depend on the chosen size; 42 with
        // 蓝色 shows a stock of 18.
        findText(options.findViewById(R.id.dialog_good_option_size), "42").performClick();
        findText(options.findViewById(R.id.dialog_good_option_color), "蓝色").performClick();
        assertEquals("库存：18", ((TextView) options.findViewById(R.id.dialog_good_total)).getText().toString());
        // One increase raises the count from 1 to 2, which the order below carries as x2.
        options.findViewById(R.id.increase_goods_Num).performClick();
        options.findViewById(R.id.dialog_good_ok).performClick();
        idle();
        assertEquals("蓝色", text(detail, R.id.product_tv_color));
        // OK on the options dialog goes straight to order confirmation. The order reads goods 1,
        // size 42, 蓝色, count 2, and price 619, the top of the 599-619 range.
        ShopOrder order = orderOf(started(detail, SPConfirmOrderActivity_.class));
        assertEquals("1 42 蓝色 x2 619", order.getGoods().getGoodsId() + " " + order.getSize() + " "
                + order.getColor() + " x" + order.getCount() + " " + order.getPrice());

        // the coupon row opens the coupons; the picked one shows on the row and goes with the order
        detail.findViewById(R.id.product_row_coupon).performClick();
        // The coupon screen is built from the intent the detail started, so it runs with that
        // intent's extras.
        CouponActivity_ coupons = Robolectric.buildActivity(CouponActivity_.class,
                started(detail, CouponActivity_.class)).setup().get();
        RecyclerView list = coupons.findViewById(R.id.recycleView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rl_coupon).performClick();
        // Picking a coupon finishes the coupon screen, and the detail's coupon row then shows its
        // value.
        assertTrue(coupons.isFinishing());
        assertTrue(texts(detail.findViewById(R.id.product_row_coupon)).contains("优惠10元"));

        detail.findViewById(R.id.product_buy).performClick();
        Intent buy = started(detail, SPConfirmOrderActivity_.class);
        assertEquals("42", orderOf(buy).getSize());
        // The purchase carries the size chosen earlier and the picked coupon, worth 10.
        assertEquals(10, ((CouponInfo) buy.getSerializableExtra("couponInfo")).getCouponValue());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real PathMeasure for the flying picture
    public void productDetailAddsToCartFavoursAndOpensRows() {
        login();
        SPProductDetailActivity_ detail = openDetail(1);
        waitFor(() -> text(detail, R.id.details_name_txtv).length() > 0);
        detail.findViewById(R.id.product_shop_cart).performClick();
        // the flying picture starts at the centre of the button's cart icon
        View icon = detail.findViewById(R.id.product_cart_src);
        // The flying picture is the last child of the floating cart's parent, the view added most
        // recently.
        ViewGroup box = (ViewGroup) detail.findViewById(R.id.product_float_cart).getParent();
        View flying = box.getChildAt(box.getChildCount() - 1);
        int[] from = new int[2];
        int[] origin = new int[2];
        icon.getLocationInWindow(from);
        box.getLocationInWindow(origin);
        // The icon must sit away from the container's origin on both axes, so the translation
        // checks below cannot pass with zero offsets.
        assertTrue(from[0] != origin[0] && from[1] != origin[1]);
        // The translation is the icon's offset inside the container plus half its size, within 1
        // px. For example, an icon at window x 620 that is 48 px wide, in a container at x 0,
        // gives a translationX of 644.
        assertEquals(from[0] - origin[0] + icon.getWidth() / 2, flying.getTranslationX(), 1);
        assertEquals(from[1] - origin[1] + icon.getHeight() / 2, flying.getTranslationY(), 1);
        waitFor(() -> "已经加入，请在购物车中查看！".equals(lastToast()));
        // the floating cart counts the goods when its animation ends
        idleFor(1000);
        assertEquals("1", text(detail, R.id.product_cart_tv_count));
        // Adding the same goods again gives a different toast and, as checked below, no second
        // cart entry.
        detail.findViewById(R.id.product_shop_cart).performClick();
        idle();
        assertEquals("已经加入", lastToast());
        detail.findViewById(R.id.product_collect).performClick();
        waitFor(() -> "已经收藏".equals(lastToast()));
        assertTrue(detail.findViewById(R.id.product_collect).isSelected());
        assertEquals(1, carts().size());
        assertEquals(1, favourites().size());

        detail.findViewById(R.id.product_row_instruction).performClick();
        assertTrue(started(detail, IntroductionActivity_.class).getStringExtra("content").startsWith("品牌：耐克"));
        detail.findViewById(R.id.product_row_comment).performClick();
        assertEquals(1, started(detail, CommentActivity_.class).getIntExtra("goodsId", 0));
        // the floating cart is only as wide as its icon and badge, so the rows beside it stay tappable
        View floatCart = detail.findViewById(R.id.product_float_cart);
        // The floating cart must be narrower than twice its icon, so it does not cover the rows
        // next to it.
        assertTrue(floatCart.getWidth() < 2 * detail.findViewById(R.id.product_cart_iv).getWidth());
        floatCart.performClick();
        started(detail, ShopCartActivity.class);
    }

    @Test
    public void productDetailAsksLoginAndRejectsUnknownGoods() {
        SPProductDetailActivity_ detail = openDetail(2);
        waitFor(() -> text(detail, R.id.details_name_txtv).length() > 0);
        // Logged out, each of these five controls starts the login screen instead of acting;
        // started() pops one intent per click.
        for (int id : new int[]{R.id.product_collect, R.id.product_size, R.id.product_row_coupon,
                R.id.product_row_comment, R.id.product_float_cart}) {
            detail.findViewById(id).performClick();
            started(detail, LoginActivity.class);
        }
        // Nothing remains in the started queue, so no control launched a second screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        openDetail(999);
        // Goods 999 is unknown to the server, and the detail reports it with a toast.
        waitFor(() -> "访问商品不存在".equals(lastToast()));
    }

    @Test
    public void productDetailTakesFirstOptionAndBearsMissingData() throws Exception {
        login();
        // with nothing chosen, buying takes the first size and colour
        SPProductDetailActivity_ detail = openDetail(1);
        waitFor(() -> text(detail, R.id.details_name_txtv).length() > 0);
        // With nothing chosen, buying uses the first property: size 40, 黑色, at the lowest price,
        // 599.
        detail.findViewById(R.id.product_buy).performClick();
        ShopOrder first = orderOf(started(detail, SPConfirmOrderActivity_.class));
        assertEquals("40 黑色 599", first.getSize() + " " + first.getColor() + " " + first.getPrice());
        // a size without the chosen colour asks for a colour and starts no order
        detail.findViewById(R.id.product_size).performClick();
        Dialog sizes = ShadowDialog.getLatestDialog();
        findText(sizes.findViewById(R.id.dialog_good_option_size), "42").performClick();
        sizes.findViewById(R.id.dialog_good_ok).performClick();
        // Size 42 lacks 黑色, the colour taken from the first property, so OK asks for a colour
        // instead of starting an order.
        idle();
        assertEquals("请选择颜色", lastToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // a goods with one size shows that size's price and stock at once
        GoodsProperty only = new GoodsProperty();
        only.setSize("38");
        only.setColor("白色");
        only.setCount("7");
        only.setPrice(259);
        GoodsDetail single = new GoodsDetail();
        single.setGoodsImageList(new ArrayList<>());
        single.setPropertyList(Collections.singletonList(only));
        ShopOrder chosen = new ShopOrder();
        chosen.setColor("白色");
        // The dialog writes the price into the ShopOrder passed in, which the check on
        // chosen.getPrice() reads; the callback is not needed.
        AppDialog.showGoodOptionsDialog(detail, single, chosen, order -> { });
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals("￥259", ((TextView) options.findViewById(R.id.dialog_good_price)).getText().toString());
        assertEquals("库存：7", ((TextView) options.findViewById(R.id.dialog_good_total)).getText().toString());
        assertEquals(259, chosen.getPrice());

        // A one-element array, so the handler lambda, which can only capture effectively final
        // variables, sees the answer replaced later in the test.
        String[] detailAnswer = {"{\"code\":0,\"data\":{\"goodsId\":1,\"goodsName\":\"无图鞋\"}}"};
        // answering() serves a reply chosen by request path: the detail reply from detailAnswer, a
        // favourite id of 1 for addToFavorite, and a bare success for every other path.
        HttpServer own = answering(path -> path.endsWith("goods/getGoodsDetail") ? detailAnswer[0]
                : path.endsWith("favorite/addToFavorite") ? "{\"code\":0,\"data\":{\"favoriteId\":1}}"
                : "{\"code\":0}");
        // Points WebApi at this local server's port, so screens opened afterwards talk to it
        // instead of the shared server.
        System.setProperty(WebApi.SERVER_PROPERTY, "http://127.0.0.1:" + own.getAddress().getPort() + "/");
        try {
            // a detail without pictures or options shows with an empty gallery
            SPProductDetailActivity_ bare = openDetail(1);
            waitFor(() -> text(bare, R.id.details_name_txtv).length() > 0);
            assertEquals("无图鞋", text(bare, R.id.details_name_txtv));
            // With no pictures, the index still starts at 1 over a total of 0.
            assertEquals("1/0", text(bare, R.id.pageindex_txtv));

            // after a failed load a favourite the server accepts still shows as made
            detailAnswer[0] = "{\"code\":1,\"msg\":\"商品已下架\"}";
            SPProductDetailActivity_ failed = openDetail(1);
            waitFor(() -> "商品已下架".equals(lastToast()));
            failed.findViewById(R.id.product_collect).performClick();
            waitFor(() -> "已经收藏".equals(lastToast()));
            assertTrue(failed.findViewById(R.id.product_collect).isSelected());
        } finally {
            // A delay of 0 stops the local server without waiting for open exchanges.
            own.stop(0);
        }
    }

    @Test
    public void commentsPageAndReplyNeedsPurchaseAndText() {
        login();
        // Adds ten comments to goods 12 through the repository before the screen opens, so the
        // first page of ten includes the newest one, 第10条评论.
        for (int i = 1; i <= 10; i++) {
            RepoDataSource.getInstance().commentAdd(12, "common", 1, "第" + i + "条评论", new EmptyCallback());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity_.class)
                .putExtra("goodsId", 12).putExtra("goodType", "common");
        CommentActivity_ comments = Robolectric.buildActivity(CommentActivity_.class, intent).setup().get();
        RecyclerView list = comments.findViewById(R.id.recycleView);
        waitFor(() -> rows(list) == 10);
        assertTrue(texts(list).contains("第10条评论"));
        // load more by the goodsCommentId cursor brings the oldest
        list.scrollBy(0, 100000);
        // The load-more request, cursored by the last comment id, brings one older comment.
        waitFor(() -> rows(list) == 11);
        list.scrollBy(0, 100000);
        idle();
        assertTrue(texts(list).contains("鞋子很轻，穿着舒服，性价比高。"));

        comments.findViewById(R.id.comment_btn_reply).performClick();
        // The editor is built from the intent the reply button started, so it gets that intent's
        // goods extras.
        CommentEditActivity_ editor = Robolectric.buildActivity(CommentEditActivity_.class,
                started(comments, CommentEditActivity_.class)).setup().get();
        // Empty content is refused with a toast, and the editor stays open.
        editor.findViewById(R.id.action_ok).performClick();
        waitFor(() -> "请输入内容".equals(lastToast()));
        ((EditText) editor.findViewById(R.id.comment_edit_content)).setText("鞋码很准");
        editor.findViewById(R.id.action_ok).performClick();
        waitFor(() -> "评论成功！".equals(lastToast()));
        assertTrue(editor.isFinishing());
        list.scrollToPosition(0);
        // Back at the top, the list shows the posted reply once it has reloaded to a first page of
        // ten.
        waitFor(() -> rows(list) == 10 && texts(list).contains("鞋码很准"));

        // goods 3 was never bought
        Intent other = new Intent(RuntimeEnvironment.getApplication(), CommentEditActivity_.class)
                .putExtra("goodsId", 3).putExtra("goodsType", "common");
        CommentEditActivity_ notBought = Robolectric.buildActivity(CommentEditActivity_.class, other).setup().get();
        ((EditText) notBought.findViewById(R.id.comment_edit_content)).setText("想买");
        notBought.findViewById(R.id.action_ok).performClick();
        waitFor(() -> "请先购买该商品".equals(lastToast()));
        // A refused comment leaves the editor open.
        assertFalse(notBought.isFinishing());

        // failed load-more and refresh requests stop their spinners
        server.stop();
        list.scrollBy(0, 100000);
        idle();
        list.scrollBy(0, 100000);
        idle();
        // After the failed load-more requests, no visible "正在加载..." text remains.
        assertNull(findText(list, "正在加载..."));
        // A new screen opened while the server is down must not leave its refresh spinner text
        // showing.
        CommentActivity_ offline = Robolectric.buildActivity(CommentActivity_.class, intent).setup().get();
        idle();
        assertNull(findText(offline.findViewById(R.id.recycleView), "正在刷新..."));
    }

    // ---------------------------------------------------------------- helpers

    private static SPProductDetailActivity_ openDetail(int goodsId) {
        // setup() takes the activity through create, start and resume, so its load request is
        // already sent when this returns.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SPProductDetailActivity_.class);
        return Robolectric.buildActivity(SPProductDetailActivity_.class, intent.putExtra("goodsID", goodsId)).setup().get();
    }

    /** A finger moving quickly (60 ms) in six steps from one point to another. */
    private static void drag(View view, int x0, int y0, int x1, int y1) {
        // Every event shares one down time, t, and event times step 10 ms apart: DOWN at 0 ms,
        // MOVE at 10-50 ms, UP at 60 ms.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The step is capped at 5, so UP lands on the end point. Integer division spaces the
            // points: from x 10 to 400, step 2 is at 10 + 390*2/5 = 166.
            int step = Math.min(i, 5);
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action,
                    x0 + (x1 - x0) * step / 5, y0 + (y1 - y0) * step / 5, 0));
        }
        idle();
    }

    @SuppressWarnings("unchecked")
    private static ShopOrder orderOf(Intent confirm) {
        // Fails unless the confirmation got exactly one order.
        List<ShopOrder> orders = (List<ShopOrder>) confirm.getSerializableExtra("shopOrderList");
        assertEquals(1, orders.size());
        return orders.get(0);
    }

    private static void choose(String option) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
        // Clicks each entry whose item equals the option, passing the child at the same index;
        // that child matches the entry only when no rows are scrolled off.
        for (int i = 0; i < list.getCount(); i++) {
            if (option.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        idle();
    }

    static View tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Returns the view of the first attached fragment of the type, and fails the test if
            // there is none.
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Rows of a list less its refresh and load-more rows. */
    static int rows(RecyclerView list) {
        // An adapter holding only the refresh and load-more rows gives 0.
        return list.getAdapter().getItemCount() - 2;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent started(Activity activity, Class<?> type) {
        // Each call consumes one intent from the shadow's queue; a null here fails on
        // getComponent().
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static void idleFor(long millis) {
        // Runs the main looper's tasks that fall due within the given time, advancing the clock by
        // that much.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static int pixel(ImageView view) {
        // Gives 0 until a bitmap is bound, and otherwise the colour at pixel (5, 5).
        return view.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5) : 0;
    }

    static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise the network is a connected Wi-Fi one.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The ready-made account's cart and favourites on the server. */
    static List<ShopCart> carts() {
        // The 1 passed to each call is the account's id.
        return fetch(c -> RepoDataSource.getInstance().getShopCartList(1, c));
    }

    static List<CollectInfo> favourites() {
        return fetch(c -> RepoDataSource.getInstance().getCollectList(1, 0, c));
    }

    private static <T> T fetch(Consumer<RepoCallback<T>> call) {
        List<T> out = new ArrayList<>();
        // The callback stores its result in the list, which the lambda can capture because it is
        // effectively final; an error is rethrown as an AssertionError.
        call.accept(new RepoCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.add(data);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        // Polls until the result arrives and returns it.
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The texts of the visible, non-empty TextViews under the view, in depth-first order.
        for (TextView tv : textViews(view, new ArrayList<>())) {
            out.add(tv.getText().toString());
        }
        return out;
    }

    static TextView findText(View view, String text) {
        // The first visible TextView whose text matches exactly, or null.
        for (TextView tv : textViews(view, new ArrayList<>())) {
            if (text.equals(tv.getText().toString())) {
                return tv;
            }
        }
        return null;
    }

    private static List<TextView> textViews(View view, List<TextView> out) {
        // An INVISIBLE or GONE view is skipped along with its whole subtree, so text in hidden
        // overlays, rows or dialogs counts as absent.
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.add((TextView) view);
            }
            // Depth-first recursion into the children of ViewGroups, appending matches to the
            // shared list.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                textViews(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
