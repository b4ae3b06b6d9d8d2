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
import com.cydelio.shoe.data.ShopReceiveAddress;
import com.cydelio.shoe.data.ShopTrade;
import com.cydelio.shoe.data.TestDataSource;
import com.cydelio.shoe.data.UserInfo;
import com.cydelio.shoe.data.WXPayInfo;
import com.cydelio.shoe.manager.PrefManager;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.StorageManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The web layer, the shop server replacement and the managers, through RepoDataSource.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest extends ShopTestBase {

    private final DataSource repo = RepoDataSource.getInstance();

    @Test
    public void loginRightAndWrongAndSessionSurvivesRestart() throws Exception {
        UserManager users = UserManager.getInstance();
        assertEquals("密码错误", error(cb -> users.login(PHONE, "654321", cb)));
        assertFalse(users.isLogin());

        UserInfo user = ok(cb -> users.login(PHONE, PASSWORD, cb));
        assertEquals(1, user.getUid());
        // a new process: nothing cached, the session is read back from PrefManager
        forgetCachedUser();
        assertTrue(users.isLogin());
        assertEquals(1, users.getUid());
        assertEquals("小鞋迷", users.getUserInfo().getNickName());

        users.exit();
        forgetCachedUser();
        assertFalse(users.isLogin());
        assertEquals(0, users.getUid());
    }

    @Test
    public void goodsPageOfTenAndItsCursor() {
        GoodsFilter filter = new GoodsFilter();
        filter.setGoodsType("common");
        List<Goods> first = ok(cb -> repo.getGoodsList(filter, cb));
        assertEquals(10, first.size());
        // the next page starts after the last goods shown, as the home page asks for it
        filter.setGoodsId(first.get(9).getGoodsId());
        List<Goods> next = ok(cb -> repo.getGoodsList(filter, cb));
        Set<Integer> ids = new HashSet<>();
        for (Goods g : concat(first, next)) {
            assertEquals("common", g.getGoodsType());
            ids.add(g.getGoodsId());
        }
        assertEquals(14, ids.size());
        assertEquals(14, first.size() + next.size());
    }

    @Test
    public void uploadedImageIsServedAtItsUrl() throws Exception {
        File file = new File(StorageManager.getInstance().getCacheDir(), "shoe.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());

        String url = ok(cb -> repo.uploadImage(file.getAbsolutePath(), cb));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertEquals("image/png", connection.getContentType());
        try (InputStream in = connection.getInputStream()) {
            assertArrayEquals(png.toByteArray(), in.readAllBytes());
        }

        String missing = new File(file.getParentFile(), "missing.png").getAbsolutePath();
        assertEquals("上传失败", error(cb -> repo.uploadImage(missing, cb)));
    }

    @Test
    public void couponsAreAppliedOnceUsedOnATradeAndListedByState() {
        // a new account claims coupon #1, but only once
        UserInfo fresh = ok(cb -> repo.registerUser("13900139000", "abcdef", cb));
        int uid = fresh.getUid();
        assertEquals(List.of(), couponIds(cb -> repo.myCouponList(uid, "", cb)));
        ok(cb -> repo.applyCoupon(uid, 1, cb));
        assertEquals("已经领取过该优惠券", error(cb -> repo.applyCoupon(uid, 1, cb)));
        assertEquals(List.of(1), couponIds(cb -> repo.myCouponList(uid, "unused", cb)));

        // the ready-made account uses #1 on its unpaid trade
        ok(cb -> repo.useCoupon(1, 1, 100005, cb));
        assertEquals(List.of(2), couponIds(cb -> repo.myCouponList(1, "unused", cb)));
        assertEquals(List.of(1), couponIds(cb -> repo.myCouponList(1, "used", cb)));
        assertEquals(List.of(2), couponIds(cb -> repo.getCouponList(1, cb)));
        assertEquals("优惠券不可用", error(cb -> repo.useCoupon(1, 1, 100005, cb)));

        // cancelling the trade gives the coupon back
        ok(cb -> repo.cancelShopTrade(1, "100005", cb));
        assertEquals(List.of(1, 2), couponIds(cb -> repo.myCouponList(1, "unused", cb)));
    }

    @Test
    public void paySignsAndPayStateFollowTheTrade() {
        WXPayInfo wx = ok(cb -> repo.getPaySign("100005", cb));
        assertTrue(wx.getPrepayId().startsWith("wx100005"));
        assertEquals(64, wx.getSign().length());
        assertEquals("NOTPAY", ok(cb -> repo.getWXPayState("100005", "weixin", cb)));
        AliSignInfo ali = ok(cb -> repo.getAliPaySign("100005", cb));
        assertTrue(ali.getSignContent(), ali.getSignContent().startsWith("trade=100005&amount=611&sign="));

        // 100004 is paid already
        assertEquals("SUCCESS", ok(cb -> repo.getWXPayState("100004", "weixin", cb)));
        assertEquals("订单已支付", error(cb -> repo.getAliPaySign("100004", cb)));
        assertEquals("订单已支付", error(cb -> repo.getPaySign("100004", cb)));
    }

    @Test
    public void profileAndAddressesAreSavedOnTheServer() {
        login();
        UserInfo user = UserManager.getInstance().getUserInfo();
        user.setNickName("跑鞋控");
        ok(cb -> repo.saveUserInfo(user, cb));
        UserInfo again = ok(cb -> repo.login(PHONE, PASSWORD, cb));
        assertEquals("跑鞋控", again.getNickName());

        ShopReceiveAddress address = new ShopReceiveAddress();
        address.setName("李四");
        address.setContact("13900000000");
        address.setProvince("北京市");
        address.setCity("北京市");
        address.setDistrict("海淀区");
        address.setTown("中关村街道");
        address.setDetail("中关村大街1号");
        address.setIsDefault(1);
        ok(cb -> repo.saveReceiveAddress(1, address, cb));
        assertEquals("李四", PrefManager.getInstance().getObject("default_address", ShopReceiveAddress.class).getName());
        List<ShopReceiveAddress> list = addresses();
        assertEquals(Arrays.asList("张三:0", "李四:1"), Arrays.asList(
                list.get(0).getName() + ":" + list.get(0).getIsDefault(), list.get(1).getName() + ":" + list.get(1).getIsDefault()));

        ShopReceiveAddress added = list.get(1);
        added.setDetail("中关村大街2号");
        ok(cb -> repo.saveReceiveAddress(1, added, cb));
        assertEquals("中关村大街2号", addresses().get(1).getDetail());

        ok(cb -> repo.deleteReceiveAddress(1, added.getAddressId(), cb));
        list = addresses();
        assertEquals(1, list.size());
        assertEquals(1, list.get(0).getIsDefault());
        assertEquals("地址不存在", error(cb -> repo.deleteReceiveAddress(1, added.getAddressId(), cb)));
    }

    @Test
    public void orderedCartLinesLeaveTheCartWithDelEvents() {
        login();
        ShopCartManager carts = ShopCartManager.getInstance();
        int fromCart = ok(cb -> carts.addShopCart(1, cart(3, "30", "白色"), cb));
        int kept = ok(cb -> carts.addShopCart(1, cart(7, "30", "蓝色"), cb));

        // the trade holds the first line bought from the cart and the second bought directly
        ShopTrade trade = new ShopTrade();
        trade.setOrderList(Arrays.asList(order(3, "30", "白色", "cart"), order(7, "30", "蓝色", "")));
        CartEvents events = new CartEvents();
        EventBus.getDefault().register(events);
        try {
            carts.deleteShopCartWithEvent(trade);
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
        assertEquals(10, goods.size());
        assertEquals("美女一个", goods.get(0).getGoodsName());
    }

    public static class CartEvents {
        final List<AppEvent.ShopCartEvent> list = new ArrayList<>();

        @Subscribe
        public void onEvent(AppEvent.ShopCartEvent event) {
            list.add(event);
        }
    }

    /** One data call's answer: its data or its error. */
    private static class Answer implements DataCallback<Object> {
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
        Answer answer = new Answer();
        request.accept(answer);
        waitFor(() -> answer.done);
        return answer;
    }

    @SuppressWarnings("unchecked")
    private static <T> T ok(Consumer<DataCallback> request) {
        Answer answer = call(request);
        if (answer.error != null) {
            throw new AssertionError(answer.error);
        }
        return (T) answer.data;
    }

    /** The server's error text, as the app gets it. */
    private static String error(Consumer<DataCallback> request) {
        Exception e = call(request).error;
        assertTrue(String.valueOf(e), e instanceof RepoException);
        return e.getMessage();
    }

    private static List<Integer> couponIds(Consumer<DataCallback> request) {
        List<Integer> ids = new ArrayList<>();
        for (CouponInfo c : DataLayerTest.<List<CouponInfo>>ok(request)) {
            ids.add(c.getCouponId());
        }
        return ids;
    }

    private List<ShopReceiveAddress> addresses() {
        return ok(cb -> repo.getReceiveAddressList(1, cb));
    }

    /** Drops UserManager's cached user, as a new process starts without it. */
    private static void forgetCachedUser() throws Exception {
        Field field = UserManager.class.getDeclaredField("userInfo");
        field.setAccessible(true);
        field.set(UserManager.getInstance(), null);
    }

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

    private static ShopOrder order(int goodsId, String size, String color, String from) {
        ShopOrder order = new ShopOrder();
        order.setGoods(goods(goodsId));
        order.setSize(size);
        order.setColor(color);
        order.setCount(1);
        order.setFrom(from);
        return order;
    }

    private static <T> List<T> concat(List<T> a, List<T> b) {
        List<T> all = new ArrayList<>(a);
        all.addAll(b);
        return all;
    }
}
