/*
 * Checks the app's data layer end to end under Robolectric, mostly through the RepoDataSource
 * singleton, plus ShopCartManager and TestDataSource. Each data call takes a callback, so the
 * private helpers turn it into a plain value: call hands a fresh Answer to the request and waits
 * until success or failure is recorded, ok returns the data or fails the test with the error as
 * cause, error requires a RepoException and returns the server's message, and couponIds reduces a
 * coupon list to its ids in order. The tests rely on accounts and trades already on the server,
 * such as user 1 with unpaid trade 100005 and paid trade 100004.
 */
package com.cydelio.shoe;

import android.graphics.Bitmap;

import com.cydelio.shoe.data.AliSignInfo;
import com.cydelio.shoe.data.CouponInfo;
import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.DataSource;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsFilter;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.RepoException;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.ShopOrder;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.TestDataSource;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.data.WXPayInfo;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.StorageManager;
import com.cydelio.shoe.utils.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web layer, the shop server replacement and the managers, through RepoDataSource.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends ShopTestBase {

    /**
     * Every repo call in this class goes through this one instance; ShopCartManager and
     * TestDataSource are reached through their own getInstance calls.
     */
    private final DataSource repo = RepoDataSource.getInstance();

    @Test
    public void uploadedImageIsServedAtItsUrl() throws Exception {
        // A real PNG is written so the bytes served back and the reported content type can be
        // compared with exactly what was uploaded.
        File file = new File(StorageManager.getInstance().getCacheDir(), "shoe.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());

        // uploadImage answers with a URL; fetching it over HttpURLConnection proves the server
        // serves the same bytes, not only that it accepted the upload.
        String url = ok(cb -> repo.uploadImage(file.getAbsolutePath(), cb));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }

        // A path that was never written makes the upload fail, and the server's error text reaches
        // the callback as the RepoException message.
        String missing = new File(file.getParentFile(), "missing.png").getAbsolutePath();
        assertEquals("上传失败", error(cb -> repo.uploadImage(missing, cb)));
    }

    @Test
    public void couponsAreAppliedOnceUsedOnATradeAndListedByState() {
        // a new account claims coupon #1, but only once
        UserInfo fresh = ok(cb -> repo.registerUser("13900139000", "abcdef", cb));
        // The account was just registered, so its first coupon listing must come back empty.
        int uid = fresh.getUid();
        assertEquals(List.of(), couponIds(cb -> repo.myCouponList(uid, "", cb)));
        ok(cb -> repo.applyCoupon(uid, 1, cb));
        // A second claim of the same coupon id is refused with a server error instead of giving
        // the account a duplicate.
        assertEquals("已经领取过该优惠券", error(cb -> repo.applyCoupon(uid, 1, cb)));
        assertEquals(List.of(1), couponIds(cb -> repo.myCouponList(uid, "unused", cb)));

        // the ready-made account uses #1 on its unpaid trade
        ok(cb -> repo.useCoupon(1, 1, 100005, cb));
        // Using coupon 1 on trade 100005 moves it from the unused list to the used one, leaving 2
        // as the only unused coupon, which getCouponList also reports.
        assertEquals(List.of(2), couponIds(cb -> repo.myCouponList(1, "unused", cb)));
        assertEquals(List.of(1), couponIds(cb -> repo.myCouponList(1, "used", cb)));
        assertEquals(List.of(2), couponIds(cb -> repo.getCouponList(1, cb)));
        // Coupon 1 is already used, so using it again on the same trade is rejected.
        assertEquals("优惠券不可用", error(cb -> repo.useCoupon(1, 1, 100005, cb)));

        // cancelling the trade gives the coupon back
        ok(cb -> repo.cancelShopTrade(1, "100005", cb));
        // After the cancel both coupons are unused again, and the listing must keep id order 1, 2.
        assertEquals(List.of(1, 2), couponIds(cb -> repo.myCouponList(1, "unused", cb)));
    }

    @Test
    public void paySignsAndPayStateFollowTheTrade() {
        // For unpaid trade 100005 the WeChat prepay id starts with the trade number, the sign is
        // 64 characters and the pay state is NOTPAY.
        WXPayInfo wx = ok(cb -> repo.getPaySign("100005", cb));
        assertTrue(wx.getPrepayId().startsWith("wx100005"));
        assertEquals(64, wx.getSign().length());
        assertEquals("NOTPAY", ok(cb -> repo.getWXPayState("100005", "weixin", cb)));
        // The Alipay sign content starts with the trade number and its amount, 611, ahead of the
        // signature; the content itself is the failure message if the check fails.
        AliSignInfo ali = ok(cb -> repo.getAliPaySign("100005", cb));
        assertTrue(ali.getSignContent(), ali.getSignContent().startsWith("trade=100005&amount=611&sign="));

        // 100004 is paid already
        assertEquals("SUCCESS", ok(cb -> repo.getWXPayState("100004", "weixin", cb)));
        // A paid trade still reports its state, but both sign requests fail with the same server
        // error text.
        assertEquals("订单已支付", error(cb -> repo.getAliPaySign("100004", cb)));
        assertEquals("订单已支付", error(cb -> repo.getPaySign("100004", cb)));
    }

    @Test
    public void orderedCartLinesLeaveTheCartWithDelEvents() {
        login();
        ShopCartManager carts = ShopCartManager.getInstance();
        // Two cart lines for goods 3 and 7; the ids addShopCart returns are later matched against
        // the delete event and the remaining cart.
        int fromCart = ok(cb -> carts.addShopCart(1, cart(3, "30", "白色"), cb));
        int kept = ok(cb -> carts.addShopCart(1, cart(7, "30", "蓝色"), cb));

        // the trade holds the first line bought from the cart and the second bought directly
        ShopTrade trade = new ShopTrade();
        // The second order has the same goods, size and color as the kept cart line but an empty
        // from, so only the first order's line may be removed.
        trade.setOrderList(Arrays.asList(order(3, "30", "白色", "cart"), order(7, "30", "蓝色", "")));
        CartEvents events = new CartEvents();
        // Registered just around the delete and unregistered in finally, so the subscriber stops
        // collecting even when waiting fails.
        EventBus.getDefault().register(events);
        try {
            carts.deleteShopCartWithEvent(trade);
            // waitFor ends at the first event; idle then lets any further events arrive, so the
            // size check catches extra deletes.
            waitFor(() -> !events.list.isEmpty());
            idle();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertEquals(1, events.list.size());
        assertEquals(AppEvent.ACTION_DELETE, events.list.get(0).action);
        assertEquals(fromCart, events.list.get(0).shopCart.getShoppingCarId());
        List<ShopCart> left = ok(cb -> carts.getShopCartList(1, cb));
        assertEquals(1, left.size());
        assertEquals(kept, left.get(0).getShoppingCarId());
    }

    @Test
    public void testDataSourceAnswersItsSampleData() {
        List<Goods> goods = ok(cb -> TestDataSource.getInstance().getGoodsList(new GoodsFilter(), cb));
        // The sample data holds ten goods, and the first one's name is checked to confirm it is
        // that fixed data.
        assertEquals(10, goods.size());
        assertEquals("美女一个", goods.get(0).getGoodsName());
    }

    /**
     * Collects every ShopCartEvent posted on the default EventBus while registered; EventBus finds
     * onEvent through the Subscribe annotation.
     */
    public static class CartEvents {
        final List<AppEvent.ShopCartEvent> list = new ArrayList<>();

        @Subscribe
        public void onEvent(AppEvent.ShopCartEvent event) {
            list.add(event);
        }
    }

    /** One data call's answer: its data or its error. */
    private static class Answer implements DataCallback<Object> {
        /**
         * Set by both result callbacks, after data or error is stored, so a waiter that sees it
         * true can read either field.
         */
        boolean done;
        Object data;
        Exception error;

        @Override
        public void onDataLoading(int progress) {
        }

        @Override
        public void onDataSuccess(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onDataError(Exception exception) {
            error = exception;
            done = true;
        }
    }

    /** Makes one call with a plain callback (the data source's callbacks differ in type) and waits for it. */
    private static Answer call(Consumer<DataCallback> request) {
        // The raw DataCallback lets one Answer serve every call whatever its result type; since
        // the answer may come later, the helper waits on done.
        Answer answer = new Answer();
        request.accept(answer);
        waitFor(() -> answer.done);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Consumer<DataCallback> request) {
        Answer answer = call(request);
        // A failed call fails the test with the original exception as cause.
        if (answer.error != null) {
            throw new AssertionError(answer.error);
        }
        // Unchecked cast: if the caller's expected type differs from what the call delivers, the
        // ClassCastException appears where the caller uses the value.
        return (T) answer.data;
    }

    /** The server's error text, as the app gets it. */
    private static String error(Consumer<DataCallback> request) {
        Exception e = call(request).error;
        // Any other exception type fails here, and a successful call fails too, with message
        // "null" from String.valueOf.
        assertTrue(String.valueOf(e), e instanceof RepoException);
        return e.getMessage();
    }

    private static List<Integer> couponIds(Consumer<DataCallback> request) {
        List<Integer> ids = new ArrayList<>();
        // The explicit type argument makes ok cast the data to a coupon list.
        for (CouponInfo c : DataLayerTest.<List<CouponInfo>>ok(request)) {
            ids.add(c.getCouponId());
        }
        return ids;
    }

    /**
     * Only the id is set; these calls identify goods by id alone.
     */
    private static Goods goods(int id) {
        Goods g = new Goods();
        g.setGoodsId(id);
        return g;
    }

    private static ShopCart cart(int goodsId, String size, String color) {
        ShopCart cart = new ShopCart();
        cart.setGoods(goods(goodsId));
        cart.setSize(size);
        cart.setColor(color);
        cart.setCount(1);
        return cart;
    }

    /**
     * The from value marks whether the order was bought from the cart, which the cart-deletion
     * test depends on.
     */
    private static ShopOrder order(int goodsId, String size, String color, String from) {
        ShopOrder order = new ShopOrder();
        order.setGoods(goods(goodsId));
        order.setSize(size);
        order.setColor(color);
        order.setCount(1);
        order.setFrom(from);
        return order;
    }
}
