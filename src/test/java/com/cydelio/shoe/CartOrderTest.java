/*
 * Runs the cart, confirm order, address and pay screens under Robolectric. Each screen is started
 * by the test from the intent the previous one recorded, and activity results are passed back by
 * hand through answer. Data is seeded and read through RepoDataSource and ShopCartManager for uid
 * 1 with fetch, which waits until the callback answers. Screens are checked by text: find and
 * shown search visible TextViews for exact strings, and row picks a RecyclerView line by its
 * product name. Events are collected only in tests that register this instance, and cleanUp
 * unregisters it and resets the static pay answer.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cydelio.shoe.activity.*;
import com.cydelio.shoe.data.*;
import com.cydelio.shoe.manager.ShopCartManager;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppEvent;
import com.cydelio.shoe.utils.AppUtils;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

/**
 * Cart tab and cart screen, confirm order, addresses and pay, run through the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest extends ShopTestBase {
    /**
     * KIDS is the name of goods 3 and RUNNER of goods 1, as their cart rows show them.
     */
    private static final String KIDS = "耐克 Court 儿童板鞋", RUNNER = "耐克 Air Zoom 缓震跑鞋";
    /**
     * Filled by the two subscriber methods; it stays empty unless a test registers this instance
     * on the default EventBus.
     */
    private final List<Object> events = new ArrayList<>();

    @Subscribe
    public void onEvent(AppEvent.ShopCartEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(AppEvent.PaySuccess event) {
        events.add(event);
    }

    @After
    public void cleanUp() {
        // PayTask.answer is static, and the pay test first expects an unfinished payment, so a
        // test that made payments succeed must not leave it that way.
        PayTask.answer = PayTask.UNPAID;
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void cartTabCountsChecksDeletesAndBuys() {
        login();
        // Five of a stock of six, so one plus reaches the cap and the next one is refused.
        addToCart(3, "30", "白色", 5); // stock 6
        addToCart(1, "40", "黑色", 1);
        Activity main = openMain();
        click(main, R.id.rl_shopping);
        RecyclerView list = main.findViewById(R.id.shopcart_listv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        tap(list, KIDS, R.id.cart_plus_btn);
        assertEquals("6", count(list, KIDS));
        tap(list, KIDS, R.id.cart_plus_btn);
        assertEquals("6", count(list, KIDS));
        assertEquals("库存不足，已达上限", lastToast());
        // Minus at a count of 1 leaves it at 1.
        tap(list, RUNNER, R.id.cart_minus_btn);
        assertEquals("1", count(list, RUNNER));

        // a tap on the line opens the options dialog; its count comes back to the line
        ((View) row(list, RUNNER).findViewById(R.id.check_btn).getParent()).performClick();
        idle();
        // The latest dialog is the options dialog the idle above let open; its plus raises 1 to 2
        // and its OK writes 2 back to the row.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(R.id.increase_goods_Num).performClick();
        options.findViewById(R.id.dialog_good_ok).performClick();
        assertEquals("2", count(list, RUNNER));

        click(main, R.id.checkall_btn);
        // All checked gives 6 × 299 + 2 × 599 = 1794 + 1198 = 2992; unchecking KIDS leaves 1198,
        // the prices being the ones these two totals imply.
        assertShown(main, "合计:¥2992.0");
        tap(list, KIDS, R.id.check_btn);
        assertShown(main, "合计:¥1198.0");
        click(main, R.id.buy_btn);
        // Only the checked RUNNER line goes to the confirm screen, which counts one goods line
        // even though its count is 2.
        assertShown(next(main, SPConfirmOrderActivity_.class), "共1件商品");

        // the swipe menu's 删除, once the menu has slid open
        EventBus.getDefault().register(this);
        // smoothOpenRightMenu takes the row's adapter position; the 删除 text sits in the menu
        // button, so its parent takes the click.
        View swipe = row(list, KIDS);
        ((SwipeMenuRecyclerView) list).smoothOpenRightMenu(list.getChildAdapterPosition(swipe));
        settle();
        swipe.computeScroll(); // the next frame ends the slide
        ((View) find(swipe, "删除").get(0).getParent()).performClick();
        waitFor(() -> !events.isEmpty());
        assertEquals(AppEvent.ACTION_DELETE, ((AppEvent.ShopCartEvent) events.get(0)).action);
        // The server keeps only the RUNNER line after the delete.
        assertEquals(1, serverCart().size());
    }

    @Test
    public void cartTabLongPressOpensNothingAndPullEndsLoggedOut() {
        login();
        addToCart(1, "40", "黑色", 1);
        Activity main = openMain();
        click(main, R.id.rl_shopping);
        RecyclerView list = main.findViewById(R.id.shopcart_listv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // a long press on a row is no tap: no options dialog follows
        View pic = row(list, RUNNER).findViewById(R.id.pic_imgv);
        // Down, then more than the long-press timeout of looper time, then up at the same spot.
        touch(pic, MotionEvent.ACTION_DOWN, 0);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        touch(pic, MotionEvent.ACTION_UP, 0);
        settle();
        // getLatestDialog is null because no dialog was shown in this test, and no screen was
        // started either.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // logged out, a pull on the kept list ends its refresh
        UserManager.getInstance().exit();
        pull(list);
        // The refresh text must be gone and the list back at translation 0, so the refresh ended
        // instead of staying open.
        assertTrue(find(main.getWindow().getDecorView(), "正在刷新...").isEmpty());
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    @Test
    public void cartLoggedOutAsksToLogin() {
        Activity main = openMain();
        click(main, R.id.rl_shopping);
        assertShown(main, "请先登录");
        // Without a user the empty view asks to log in, and tapping it starts LoginActivity.
        click(main, R.id.empty_lstv);
        next(main, LoginActivity.class);
    }

    @Test
    public void confirmOrderFromCartScreenSubmitsAndOpensPay() {
        login();
        addToCart(1, "40", "黑色", 2);
        openAddressList(new Intent()); // the list keeps the default address
        Activity cart = buildActivity(ShopCartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.shopcart_listv);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The title must appear once, so the cart content adds no second title bar.
        assertEquals(1, find(cart.getWindow().getDecorView(), "购物车").size()); // one title bar
        click(cart, R.id.checkall_btn);
        click(cart, R.id.buy_btn);
        Activity confirm = next(cart, SPConfirmOrderActivity_.class);
        // Two pairs at 599 make 1198, plus the default delivery fee of 12 gives 1210; the fee
        // arrives after the screen opens, hence the wait.
        waitFor(() -> shown(confirm, "实付款:¥1210"));
        assertShown(confirm, "张三  13800138000", "广东省深圳市南山区粤海街道", "12元（顺丰速运）", "1198");

        // another delivery type, picked on SPChooseLogisticActivity, comes back on EventBus
        click(confirm, R.id.order_deliver_aview);
        Activity logistic = next(confirm, SPChooseLogisticActivity_.class);
        ListView types = logistic.findViewById(R.id.order_choose_logistic_listv);
        settle();
        ImageView check = types.getChildAt(0).findViewById(R.id.views_row_check);
        // The first delivery type is the checked one, read from the resource id its drawable was
        // made from.
        assertEquals(R.drawable.icon_checked, shadowOf(check.getDrawable()).getCreatedFromResId());
        // Picking the second row finishes the chooser with no result to hand back; its fee of 8
        // makes the total 1198 + 8 = 1206.
        types.performItemClick(types.getChildAt(1), 1, 1);
        assertTrue(logistic.isFinishing());
        waitFor(() -> shown(confirm, "8元（圆通速递）"));
        assertShown(confirm, "实付款:¥1206");

        click(confirm, R.id.order_invoce_aview);
        IntentForResult invoice = shadowOf(confirm).getNextStartedActivityForResult();
        // The invoice field is opened for result with request code 100, the address choice with
        // 102.
        assertEquals(100, invoice.requestCode);
        Activity field = buildActivity(SPTextFieldViewActivity_.class, invoice.intent).setup().get();
        type(field, R.id.text_field_edit, "办公用品");
        click(field, R.id.action_ok);
        // answer waits for the field screen to finish and feeds its result to the confirm screen.
        answer(confirm, invoice, field);
        assertShown(confirm, "办公用品");

        click(confirm, R.id.pay_btn);
        // peekNextStartedActivity leaves the intent in place, so next can still take it after the
        // wait.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertShown(next(confirm, SPPayListActivity_.class), "订单号：100006");
        // The ordered line leaves the server cart, possibly after the pay screen opens, hence the
        // wait.
        waitFor(() -> serverCart().isEmpty());
    }

    @Test
    public void confirmOrderAsksForAddressTakesChosenOneAndCutsCoupon() {
        login();
        // Coupon index 1 is a 10% discount: 1198 loses 119.8, shown as -119.
        CouponInfo discount = fetch((DataCallback<List<CouponInfo>> c) ->
                RepoDataSource.getInstance().getCouponList(1, c)).get(1); // 9折
        addToCart(1, "40", "黑色", 2);
        ShopOrder order = AppUtils.createFromShopCart(serverCart().get(0));
        Activity main = openMain();
        SPConfirmOrderActivity.startConfirmOrderActivity(main, Collections.singletonList(order), discount);
        Activity confirm = next(main, SPConfirmOrderActivity_.class);
        settle();
        // Without an address no fee is added, so 1198 − 119 = 1079; with the chosen address's fee
        // of 12 it becomes 1091.
        assertShown(confirm, "请设置默认地址", "-119", "实付款:¥1079");
        click(confirm, R.id.pay_btn);
        idle();
        assertEquals("请选择收货地址!", lastToast());

        click(confirm, R.id.order_confirm_consignee_layout);
        IntentForResult choose = shadowOf(confirm).getNextStartedActivityForResult();
        assertEquals(102, choose.requestCode);
        Activity chooser = openAddressList(choose.intent);
        ((ListView) chooser.findViewById(R.id.consignee_list_listv)).getChildAt(0).performClick();
        // A row click in choose mode finishes the list with that address as its result.
        assertTrue(chooser.isFinishing());
        answer(confirm, choose, chooser);
        waitFor(() -> shown(confirm, "12元（顺丰速运）"));
        assertShown(confirm, "张三  13800138000", "实付款:¥1091");
    }

    @Test
    public void confirmOrderNewAddressTakesItsDeliveryFee() throws Exception {
        login();
        ShopReceiveAddress remote = new ShopReceiveAddress();
        remote.setName("王五");
        remote.setContact("13700000000");
        // Province, city, district, town and detail are separated by commas; the list later shows
        // them run together.
        remote.setAddress("新疆维吾尔自治区,乌鲁木齐市,天山区,解放路街道,人民路1号");
        fetch((DataCallback<Object> c) -> RepoDataSource.getInstance().saveReceiveAddress(1, remote, c));
        addToCart(1, "40", "黑色", 2);
        ShopOrder order = AppUtils.createFromShopCart(serverCart().get(0));
        openAddressList(new Intent()); // the list keeps the default address
        Activity main = openMain();
        SPConfirmOrderActivity.startConfirmOrderActivity(main, Collections.singletonList(order), null);
        Activity confirm = next(main, SPConfirmOrderActivity_.class);
        waitFor(() -> shown(confirm, "12元（顺丰速运）"));

        // a delivery lookup answered without data still ends the loading dialog
        HttpServer empty = answering(path -> "{\"code\":0,\"data\":null}");
        click(confirm, R.id.order_confirm_consignee_layout);
        IntentForResult choose = shadowOf(confirm).getNextStartedActivityForResult();
        Activity chooser = openAddressList(choose.intent);
        // The server property is switched only after the chooser has loaded its rows, so only the
        // delivery lookup after the click reaches the empty server; it is set back to the shared
        // server's URL afterwards.
        System.setProperty(WebApi.SERVER_PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
        ((ListView) chooser.findViewById(R.id.consignee_list_listv)).getChildAt(0).performClick();
        answer(confirm, choose, chooser);
        idle();
        // stop(0) closes the server at once, without waiting for open exchanges.
        empty.stop(0);
        System.setProperty(WebApi.SERVER_PROPERTY, server.getBaseUrl());
        // The loading dialog must be closed even though no fee came back.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        // a remote address brings its own, higher fee to the screen and the trade
        click(confirm, R.id.order_confirm_consignee_layout);
        IntentForResult again = shadowOf(confirm).getNextStartedActivityForResult();
        Activity other = openAddressList(again.intent);
        ((ListView) other.findViewById(R.id.consignee_list_listv)).getChildAt(1).performClick();
        answer(confirm, again, other);
        idle();
        // Row 1 is the remote address saved above; its fee of 22 gives 1198 + 22 = 1220, and the
        // pay screen must ask for the same amount.
        assertShown(confirm, "王五  13700000000", "22元（顺丰速运）", "22", "实付款:¥1220");
        click(confirm, R.id.pay_btn);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        assertShown(next(confirm, SPPayListActivity_.class), "应付金额：1220.00元");
    }

    @Test
    public void addressesAddEditAndDelete() {
        login();
        Activity main = openMain();
        click(main, R.id.rl_me);
        click(main, R.id.person_receive_address_aview);
        Activity list = openAddressList(shadowOf(main).getNextStartedActivity());
        ListView rows = list.findViewById(R.id.consignee_list_listv);
        // When the list opens, its first row is the default address.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.consignee_item_default_txtv).getVisibility());

        click(list, R.id.action_ok);
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        Activity edit = openEditor(add.intent);
        // Validation seen here: a missing name first, then a phone with too few digits.
        save(edit);
        assertEquals("请输入收货人", lastToast());
        type(edit, R.id.consignee_edit_name_edtv, "李四");
        type(edit, R.id.consignee_edit_phone_edtv, "1390000");
        save(edit);
        assertEquals("请输入正确的手机号", lastToast());
        type(edit, R.id.consignee_edit_phone_edtv, "13900000000");
        ((Spinner) edit.findViewById(R.id.consignee_edit_province_spn)).setSelection(1); // 浙江省
        // Choosing the second province makes the lower spinners reload; the wait ends once the
        // town spinner shows 湖滨街道.
        waitFor(() -> "湖滨街道".equals(town(edit)));
        type(edit, R.id.consignee_edit_detail_edtv, "西湖路2号");
        ((CheckBox) edit.findViewById(R.id.consignee_edit_default_chk)).setChecked(true);
        save(edit);
        answer(list, add, edit);
        // The list row runs the regions and the detail together with no separator.
        waitFor(() -> shown(list, "浙江省杭州市上城区湖滨街道西湖路2号"));

        // edit: the editor shows the address's regions; a new detail is saved
        settle();
        // only one address stays default: the new one
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.consignee_item_default_txtv).getVisibility());
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.consignee_item_default_txtv).getVisibility());
        rows.getChildAt(1).performClick();
        IntentForResult change = shadowOf(list).getNextStartedActivityForResult();
        Activity editor = openEditor(change.intent);
        // The editor must select the stored regions down to the town before the detail is changed.
        waitFor(() -> "湖滨街道".equals(town(editor)));
        type(editor, R.id.consignee_edit_detail_edtv, "湖滨路3号");
        save(editor);
        answer(list, change, editor);
        waitFor(() -> shown(list, "浙江省杭州市上城区湖滨街道湖滨路3号"));

        settle();
        // Deleting row 1 leaves the original address as the only row.
        rows.getChildAt(1).findViewById(R.id.consignee_item_delete_txtv).performClick();
        waitFor(() -> rows.getCount() == 1);
        assertEquals("删除成功", lastToast());
    }

    @Test
    public void payUnpaidStaysWaitPayAndPaidOpensSuccess() {
        login();
        Activity main = openMain();
        SPPayListActivity.startUpPayListActivity(main, trades("waitPay").get(0));
        Activity pay = next(main, SPPayListActivity_.class);
        // The first waitPay trade of uid 1 is expected to be 100005 at 611.00.
        assertShown(pay, "订单号：100005", "应付金额：611.00元");

        click(pay, R.id.paylist_alipay_txtv);
        // With the answer UNPAID the payment is reported unfinished, the screen stays open and the
        // trade still waits for payment.
        waitFor(() -> "支付未完成".equals(lastToast()));
        assertTrue(!pay.isFinishing());
        assertEquals("100005", trades("waitPay").get(0).getTradeId());

        // A lambda returning true makes the next payment succeed, so the screen finishes, posts
        // PaySuccess and starts the success screen.
        PayTask.answer = info -> true;
        EventBus.getDefault().register(this);
        click(pay, R.id.paylist_wxpay_txtv);
        waitFor(pay::isFinishing);
        assertTrue(events.get(0) instanceof AppEvent.PaySuccess);
        assertShown(next(pay, PaySuccessActivity_.class), "100005", "张三", "611.00元", "12元", "共1件商品");
    }

    /** Adds a cart line as the product detail does. */
    private static void addToCart(int goodsId, String size, String color, int count) {
        // The line is added for uid 1 through ShopCartManager, and fetch returns once its Integer
        // answer arrives.
        Goods goods = new Goods();
        goods.setGoodsId(goodsId);
        ShopCart cart = new ShopCart();
        cart.setGoods(goods);
        cart.setSize(size);
        cart.setColor(color);
        cart.setCount(count);
        fetch((DataCallback<Integer> c) -> ShopCartManager.getInstance().addShopCart(1, cart, c));
    }

    private static List<ShopCart> serverCart() {
        return fetch((DataCallback<List<ShopCart>> c) -> RepoDataSource.getInstance().getShopCartList(1, c));
    }

    static List<ShopTrade> trades(String state) {
        return fetch((DataCallback<List<ShopTrade>> c) -> RepoDataSource.getInstance().getTradeList(1, "0", state, c));
    }

    /** Runs one data-source call and waits for its answer. */
    static <T> T fetch(Consumer<DataCallback<T>> call) {
        // A list holds the answer because the anonymous callback can only reach effectively final
        // locals; a null success value still counts as an answer.
        final List<T> out = new ArrayList<>();
        call.accept(new RepoCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.add(data);
            }

            @Override
            public void onError(Exception e) {
                // An error becomes an AssertionError thrown from the callback, so no result is
                // ever added.
                throw new AssertionError(e);
            }
        });
        // Returns the first answer given.
        waitFor(() -> !out.isEmpty());
        return out.get(0);
    }

    private static Activity openAddressList(Intent intent) {
        Activity list = buildActivity(SPConsigneeAddressListActivity_.class, intent).setup().get();
        ListView rows = list.findViewById(R.id.consignee_list_listv);
        // Waits for at least one row, then lets layout run so getChildAt returns laid-out rows.
        waitFor(() -> rows.getCount() > 0);
        settle();
        return list;
    }

    /** Opens the address editor once its region spinners are filled. */
    private static Activity openEditor(Intent intent) {
        Activity edit = buildActivity(SPConsigneeAddressEditActivity_.class, intent).setup().get();
        // A town is selected only once every region spinner has data.
        waitFor(() -> town(edit) != null);
        return edit;
    }

    private static Object town(Activity edit) {
        return ((Spinner) edit.findViewById(R.id.consignee_edit_town_spn)).getSelectedItem();
    }

    static Activity openMain() {
        return buildActivity(MainActivity.class).setup().get();
    }

    private static void tap(RecyclerView list, String name, int id) {
        row(list, name).findViewById(id).performClick();
    }

    /** Pulls the view down by hand, as far as a refresh starts. */
    static void pull(View view) {
        // Moves the pointer 400 px down from the view's centre and lets queued work run after the
        // release.
        touch(view, MotionEvent.ACTION_DOWN, 0);
        touch(view, MotionEvent.ACTION_MOVE, 20);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);
        idle();
    }

    /** Sends one touch at the middle of the view, dy pixels lower, through its window. */
    private static void touch(View view, int action, int dy) {
        int[] at = new int[2];
        // The point is taken in window coordinates and sent to the root view, so the event passes
        // through every parent as a real touch would, and any of them may intercept it.
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f + dy, 0));
    }

    private static void save(Activity edit) {
        click(edit, R.id.consignee_edit_save_btn);
        idle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Hands the started screen's result back to its caller. */
    private static void answer(Activity caller, IntentForResult started, Activity callee) {
        waitFor(callee::isFinishing);
        // The intent handed back is the one that was started, paired with the callee's result code
        // and data.
        shadowOf(caller).receiveResult(started.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** Opens the screen the given one started last. */
    static Activity next(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, which is why waiting callers use
        // peekNextStartedActivity first.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return buildActivity(screen, intent).setup().get();
    }

    /** Lets layout passes and short animations run. */
    static void settle() {
        // Moves the main looper's clock forward 500 ms and runs everything due by then.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static View row(RecyclerView list, String name) {
        // Settles first so the list shows its current rows; only attached children are searched,
        // and a missing name ends in AssertionError.
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!find(list.getChildAt(i), name).isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String count(RecyclerView list, String name) {
        return ((TextView) row(list, name).findViewById(R.id.cart_count_dtxtv)).getText().toString();
    }

    static boolean shown(Activity activity, String text) {
        return !find(activity.getWindow().getDecorView(), text).isEmpty();
    }

    static void assertShown(Activity activity, String... texts) {
        for (String text : texts) {
            // The missing text is the failure message.
            assertTrue(text, shown(activity, text));
        }
    }

    /** The visible TextViews under view showing exactly this text. */
    static List<TextView> find(View view, String text) {
        List<TextView> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            // Matching is exact on the whole text, so 12 does not match 12元（顺丰速运）, which is why
            // the fee and price are also asserted as bare numbers.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                out.add((TextView) view);
            }
            // The recursion stops at invisible or gone views, so hidden subtrees never match.
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return out;
    }
}
