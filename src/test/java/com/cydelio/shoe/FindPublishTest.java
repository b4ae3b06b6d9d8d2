/*
 * Drives the find tab of MainActivity and the two publish screens under Robolectric, through
 * clicks and synthetic touch gestures. Activities these screens start (album picker, text editor,
 * image pager) are taken from the recorded intents, built and run here, and their results handed
 * back to the starting activity with receiveResult. touch keeps downTime in an instance field, so
 * each gesture must begin with ACTION_DOWN and gestures must not interleave. Feed rows are read
 * through rows and row, which skip the list's refresh row, while result seeds or reads data
 * through the app's data layer and waits until a SimpleCallback delivers a non-null value.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cydelio.shoe.activity.CommentActivity_;
import com.cydelio.shoe.activity.ImagePagerActivity;
import com.cydelio.shoe.activity.LoginActivity;
import com.cydelio.shoe.activity.MainActivity;
import com.cydelio.shoe.activity.PublishActivity;
import com.cydelio.shoe.activity.PublishNineActivity_;
import com.cydelio.shoe.activity.SPProductDetailActivity_;
import com.cydelio.shoe.activity.SPTextFieldViewActivity_;
import com.cydelio.shoe.data.DataCallback;
import com.cydelio.shoe.data.Goods;
import com.cydelio.shoe.data.GoodsProperty;
import com.cydelio.shoe.data.RepoDataSource;
import com.cydelio.shoe.data.ShopCart;
import com.cydelio.shoe.data.SimpleCallback;
import com.cydelio.shoe.manager.ShopCartManager;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.yanzhenjie.album.AlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The find tab's special goods feed with its item actions and album entry, and
 * publishing a goods from the find tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FindPublishTest extends ShopTestBase {

    /**
     * Time of the last ACTION_DOWN sent by touch; later move and up events reuse it so the view
     * sees one continuous gesture.
     */
    private long downTime;

    @Test
    public void findTabFeedItemActionsAndAlbum() throws Exception {
        // nine more special goods (17-25), so the feed (10 a page) has a second page holding goods 15
        for (int i = 1; i <= 9; i++) {
            // Each goods has one property and is added by user 1 before the screen is built, so
            // the first feed page already holds them.
            Goods g = new Goods();
            g.setGoodsName("鞋" + i);
            g.setGoodsDesc("第" + i + "双");
            g.setPropertyList(Arrays.asList(property("42", 100, "黑色")));
            result((DataCallback<String> cb) -> RepoDataSource.getInstance().addGoods(1, g, cb));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_find).performClick();
        RecyclerView list = main.findViewById(R.id.explorer_recycler);
        // The first page holds ten goods; the last one added, number 9, comes first with the
        // newest time text.
        waitFor(() -> rows(list) == 10);
        assertEquals("第9双", text(row(list, 0), R.id.explore_tv_comment));
        assertEquals("刚刚", text(row(list, 0), R.id.explore_item_time));

        // load more: scrolled to the end, the next page brings goods 15
        list.scrollBy(0, 100000);
        // Scrolling to the bottom loads the next page, which holds one goods, giving 11 rows; the
        // second scroll lays that row out so findViewHolderForAdapterPosition can return it.
        waitFor(() -> rows(list) == 11);
        list.scrollBy(0, 100000);
        idle();
        // Row index 10 is adapter position 11, the first goods of the second page.
        View item = row(list, 10);
        assertEquals("小鞋迷", text(item, R.id.explore_user_name));
        assertEquals("15天前", text(item, R.id.explore_item_time));
        assertEquals("￥680", text(item, R.id.explore_tv_price));
        assertEquals("耐克男鞋，九成新 Air Jordan 篮球鞋，舒适透气，日常百搭。", text(item, R.id.explore_tv_comment));
        NineGridImageView<?> grid = item.findViewById(R.id.nine_grid);
        // Three images in the nine grid; clicking the second must open the pager at index 2 of 3,
        // showing the click passes its position.
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Intent pager = started(main, ImagePagerActivity.class);
        // The pager is built from the recorded intent so its index text can be read.
        ImagePagerActivity pagerActivity = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
        assertEquals("2/3", text(pagerActivity.getWindow().getDecorView(), R.id.image_pager_tv_index));

        // item buttons need login first
        item.findViewById(R.id.explore_tv_collect).performClick();
        // Collect without login only starts LoginActivity; after login the same item view is
        // clicked again, and the button turns selected once the call returns.
        started(main, LoginActivity.class);
        login();
        item.findViewById(R.id.explore_tv_collect).performClick();
        waitFor(() -> item.findViewById(R.id.explore_tv_collect).isSelected());
        assertEquals("已经收藏", lastToast());
        item.findViewById(R.id.explore_tv_cart).performClick();
        waitFor(() -> item.findViewById(R.id.explore_tv_cart).isSelected());
        assertEquals("已经加入购物车", lastToast());
        // The cart line is made from goods 15 without the user choosing anything: size 40, its
        // color and price 680.
        List<ShopCart> cart = result((DataCallback<List<ShopCart>> cb) -> ShopCartManager.getInstance().getShopCartList(1, cb));
        assertEquals(15, cart.get(0).getGoods().getGoodsId());
        assertEquals("40/红黑/680", cart.get(0).getSize() + "/" + cart.get(0).getColor() + "/" + cart.get(0).getPrice());
        item.findViewById(R.id.explore_tv_buy).performClick();
        // Buy opens the product detail with extra goodsID; the message icon opens comments with
        // goodsId and goodType special.
        assertEquals(15, started(main, SPProductDetailActivity_.class).getIntExtra("goodsID", 0));
        item.findViewById(R.id.explore_ib_message).performClick();
        Intent comment = started(main, CommentActivity_.class);
        assertEquals(15, comment.getIntExtra("goodsId", 0));
        assertEquals("special", comment.getStringExtra("goodType"));
        item.findViewById(R.id.explore_ib_share).performClick();
        // The share dialog's first entry is tapped; its result reaches the toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // the share stand-in's result reaches ShareListener.onResult
        assertEquals("分享成功", lastToast());

        // pull to refresh: back to the first page; the next page shows goods 15 collected and in the cart
        list.scrollToPosition(0);
        // idle lets the scroll to the top settle before the drag starts.
        idle();
        // A downward drag from the top: down at y 10, moves every 50 px from 60 to 360, up at 400,
        // which the list treats as pull to refresh and reloads the first page.
        touch(list, MotionEvent.ACTION_DOWN, 10, 10);
        for (int y = 60; y <= 400; y += 50) {
            touch(list, MotionEvent.ACTION_MOVE, 10, y);
        }
        touch(list, MotionEvent.ACTION_UP, 10, 400);
        waitFor(() -> rows(list) == 10);
        list.scrollBy(0, 100000);
        waitFor(() -> rows(list) == 11);
        list.scrollBy(0, 100000);
        idle();
        // The reloaded goods 15 carries its collected and in-cart state, so both buttons come back
        // selected.
        assertTrue(row(list, 10).findViewById(R.id.explore_tv_collect).isSelected());
        assertTrue(row(list, 10).findViewById(R.id.explore_tv_cart).isSelected());

        // camera icon: the album picker through the fragment, whose result opens PublishActivity
        String a = photo("a.png", Color.RED);
        String b = photo("b.png", Color.BLUE);
        // The camera icon starts the album for a result; its title shows 0 picked of 9 allowed.
        main.findViewById(R.id.explore_iv_camara).performClick();
        ShadowActivity.IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        Intent picked = pick(album.intent, "图库（0/9）", a, b);
        // The result is delivered to MainActivity, which must pass it on and start PublishActivity
        // with the picked paths in pick order.
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK, picked);
        Intent publish = started(main, PublishActivity.class);
        assertEquals(Arrays.asList(a, b), publish.getStringArrayListExtra("imageList"));
        PublishActivity publishActivity = Robolectric.buildActivity(PublishActivity.class, publish).setup().get();
        // Two photos plus the plus tile make three grid children.
        assertEquals(3, ((ViewGroup) publishActivity.findViewById(R.id.nine_grid)).getChildCount());

        // the plus tile asks only for the room left; seven more fill the grid in pick order, tile gone
        String[] photos = {a, b, null, null, null, null, null, null, null};
        // Fills positions 2 to 8 with seven new photos, so the expected list is a, b, then these
        // in pick order.
        for (int i = 2; i < 9; i++) {
            photos[i] = photo("c" + i + ".png", Color.GREEN);
        }
        ViewGroup publishGrid = publishActivity.findViewById(R.id.nine_grid);
        // Child 2 is the plus tile; with 2 of 9 taken the album title shows 0 of 7.
        publishGrid.getChildAt(2).performClick();
        album = shadowOf(publishActivity).getNextStartedActivityForResult();
        shadowOf(publishActivity).receiveResult(album.intent, Activity.RESULT_OK,
                pick(album.intent, "图库（0/7）", Arrays.copyOfRange(photos, 2, 9)));
        // imageList is private, so reflection reads it to check order; nine children then means no
        // plus tile remains.
        Field images = PublishActivity.class.getDeclaredField("imageList");
        images.setAccessible(true);
        assertEquals(Arrays.asList(photos), images.get(publishActivity));
        assertEquals(9, publishGrid.getChildCount());
        // The activity is taken through pause, stop and destroy before the test ends.
        controller.pause().stop().destroy();
    }

    @Test
    public void publishChecksPhotosDragDeleteAndUpload() throws Exception {
        // Logged in first, so the publish button opens the publish screen.
        login();
        String p1 = photo("p1.png", Color.RED);
        String p2 = photo("p2.png", Color.GREEN);
        String p3 = photo("p3.png", Color.BLUE);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rl_find).performClick();
        RecyclerView list = main.findViewById(R.id.explorer_recycler);
        // Two goods in the feed before publishing; the new one must make three.
        waitFor(() -> rows(list) == 2);
        main.findViewById(R.id.btn_pub).performClick();
        Intent intent = started(main, PublishNineActivity_.class);
        PublishNineActivity_ activity = Robolectric.buildActivity(PublishNineActivity_.class, intent).setup().get();
        View publishButton = activity.findViewById(R.id.action_ok);

        // checks in order, each cleared through its own editor
        assertEquals("缺少商品信息", press(publishButton));
        // The price tile opens a dialog; one row of size, price, color and amount is added and
        // saved, which clears the first check.
        activity.findViewById(R.id.publish_goods_price).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.publish_goods_size)).setText("42");
        ((EditText) dialog.findViewById(R.id.publish_goods_price)).setText("399");
        ((EditText) dialog.findViewById(R.id.publish_goods_color)).setText("黑色");
        ((EditText) dialog.findViewById(R.id.publish_goods_amount)).setText("5");
        // The add button turns the typed fields into one row of the price list.
        dialog.findViewById(R.id.publish_goods_price_add).performClick();
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.publish_recycler_price)).getAdapter().getItemCount());
        // Saving must close the dialog before the next check is pressed.
        dialog.findViewById(R.id.dialog_btn_save).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("请输入货号", press(publishButton));
        activity.findViewById(R.id.publish_goods_number).performClick();
        // Request code 200 belongs to the number editor and 201 to the name editor; editText
        // checks the code before answering.
        editText(activity, 200, "AJ1001");
        assertEquals("货号：AJ1001", text(activity.getWindow().getDecorView(), R.id.publish_goods_number));
        assertEquals("请输入商品名称", press(publishButton));
        activity.findViewById(R.id.publish_goods_name).performClick();
        editText(activity, 201, "乔丹一代");
        assertEquals("商品名称：乔丹一代", text(activity.getWindow().getDecorView(), R.id.publish_goods_name));
        assertEquals("请选择图片", press(publishButton));

        // the add tile opens the album for the remaining count; the chosen photos show before it
        RecyclerView photos = activity.findViewById(R.id.rcv_img);
        // With no photos the add tile is at position 0.
        tapTile(photos, 0);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        // The picked photos are delivered back; idle lets the list lay out three photo tiles plus
        // the add tile.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, pick(album.intent, "图库（0/9）", p1, p2, p3));
        idle();
        assertEquals(4, photos.getChildCount());
        // The add tile has moved to position 3 and asks for 6 more; picking nothing backs out, so
        // no result is delivered.
        tapTile(photos, 3);
        pick(shadowOf(activity).getNextStartedActivityForResult().intent, "图库（0/6）");

        // a long press drags p1 down onto the delete bar, which removes it
        TextView bar = activity.findViewById(R.id.tv);
        // The drag starts at the centre of the first tile, p1.
        View tile = photos.getLayoutManager().findViewByPosition(0);
        float x = (tile.getLeft() + tile.getRight()) / 2f;
        float y = (tile.getTop() + tile.getBottom()) / 2f;
        // Down, then a one-second idle, long enough for the long press that shows the delete bar.
        touch(photos, MotionEvent.ACTION_DOWN, x, y);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("拖到此处删除", bar.getText().toString());
        // Moving down by the parent's height puts the finger past the list's bottom, onto the
        // delete bar; the small move first starts the drag.
        float bottom = ((View) photos.getParent()).getHeight();
        touch(photos, MotionEvent.ACTION_MOVE, x, y + 10);
        touch(photos, MotionEvent.ACTION_MOVE, x, y + bottom);
        // the next frame draws the dragged photo (Robolectric lays out but draws nothing by itself)
        photos.draw(new Canvas(Bitmap.createBitmap(photos.getWidth(), photos.getHeight(), Bitmap.Config.ARGB_8888)));
        // After the drawn frame the bar asks to let go, which proves the photo is over it.
        assertEquals("松手即可删除", bar.getText().toString());
        // Lifting there deletes p1; the bar hides and two photos plus the add tile remain.
        touch(photos, MotionEvent.ACTION_UP, x, y + bottom);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(3, photos.getChildCount());

        // 发布: compressed photos uploaded, goods sent, screen closed, new goods first in the feed
        ((EditText) activity.findViewById(R.id.publish_edit)).setText("九成新，只穿过一次");
        // Publish compresses and uploads the photos, sends the goods and closes the screen.
        publishButton.performClick();
        waitFor(activity::isFinishing);
        assertEquals("已经上传", lastToast());
        // The feed refreshes with the new goods first, its description shown with the comma
        // removed.
        waitFor(() -> rows(list) == 3 && "九成新只穿过一次".equals(text(row(list, 0), R.id.explore_tv_comment)));
        idle();
        assertEquals("￥399", text(row(list, 0), R.id.explore_tv_price));
        NineGridImageView<?> grid = row(list, 0).findViewById(R.id.nine_grid);
        // Two images, p2 and p3; clicking the first passes all URLs to the pager in order.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(0).performClick();
        List<String> urls = started(main, ImagePagerActivity.class).getStringArrayListExtra("urls");
        List<String> left = Arrays.asList(p2, p3);
        assertEquals(2, urls.size());
        for (int i = 0; i < 2; i++) {
            String name = new File(left.get(i)).getName();
            // Each URL is under the server's images path and ends with underscore plus the photo's
            // file name.
            assertTrue(urls.get(i), urls.get(i).startsWith(server.getBaseUrl() + "images/") && urls.get(i).endsWith("_" + name));
            // the uploaded image is the compressor's output (kept in the cache dir), smaller than the photo
            assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), name).exists());
            // The served image must be smaller than the photo, so the upload was the compressed
            // copy.
            try (InputStream in = new URL(urls.get(i)).openStream()) {
                assertTrue(in.readAllBytes().length < new File(left.get(i)).length());
            }
        }
        controller.pause().stop().destroy();
    }

    private static GoodsProperty property(String size, int price, String color) {
        GoodsProperty p = new GoodsProperty();
        p.setSize(size);
        p.setPrice(price);
        p.setColor(color);
        // Count is a string here while price is an int.
        p.setCount("3");
        return p;
    }

    /** Writes a small PNG photo into the device's DCIM folder. */
    private static String photo(String name, int color) throws IOException {
        // The album picker lists DCIM, so every photo goes there.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Runs the album picker: checks its title, picks the photos, taps 完成 (or backs out if none). */
    private static Intent pick(Intent albumIntent, String title, String... paths) {
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
        GridView grid = find(album.getWindow().getDecorView(), GridView.class);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Waits until the grid lists every file in DCIM, so photos written just before are
        // pickable.
        waitFor(() -> grid.getAdapter().getCount() == dcim.list().length);
        assertEquals(title, find(album.getWindow().getDecorView(), TextView.class).getText().toString());
        // No paths: backs out without finishing, and null is returned because no result is
        // checked.
        if (paths.length == 0) {
            album.onBackPressed();
            return null;
        }
        for (String path : paths) {
            // Each path is matched against the grid items and every match is clicked, in the order
            // of paths, which sets pick order.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (path.equals(grid.getAdapter().getItem(i))) {
                    grid.performItemClick(null, i, i);
                }
            }
        }
        // The first Button found depth-first is the finish button; its result must be RESULT_OK.
        find(album.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        return shadowOf(album).getResultIntent();
    }

    /** Runs the text editor started for requestCode, enters the text, taps 确定 and hands the result back. */
    private static void editText(Activity host, int requestCode, String text) {
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // Checks the editor was started for the expected field before entering text.
        assertEquals(requestCode, request.requestCode);
        SPTextFieldViewActivity_ edit = Robolectric.buildActivity(SPTextFieldViewActivity_.class, request.intent).setup().get();
        ((EditText) edit.findViewById(R.id.text_field_edit)).setText(text);
        edit.findViewById(R.id.action_ok).performClick();
        // The editor's result code and intent are delivered to the host as its onActivityResult.
        shadowOf(host).receiveResult(request.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private void tapTile(RecyclerView photos, int position) {
        // Taps at the tile's centre with a down and an up touch event.
        View tile = photos.getLayoutManager().findViewByPosition(position);
        float x = (tile.getLeft() + tile.getRight()) / 2f;
        float y = (tile.getTop() + tile.getBottom()) / 2f;
        touch(photos, MotionEvent.ACTION_DOWN, x, y);
        touch(photos, MotionEvent.ACTION_UP, x, y);
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN starts a new gesture time; other actions reuse the stored one.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        // Meta state 0; the event is recycled after dispatch since obtain takes it from a shared
        // pool.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static String press(View view) {
        // idle runs the queued work so the toast for this press is the latest one.
        view.performClick();
        idle();
        return lastToast();
    }

    private static Intent started(Activity activity, Class<?> screen) {
        // Takes the next recorded started intent and checks its target class; with none recorded
        // it throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Goods rows of the feed (the list wraps them in a refresh row and a load-more row). */
    private static int rows(RecyclerView list) {
        // For example 12 adapter items are 10 goods rows.
        return list.getAdapter().getItemCount() - 2;
    }

    private static View row(RecyclerView list, int index) {
        // Index 0 is adapter position 1, after the refresh row; null when the row is not laid out.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View parent, int id) {
        // A null parent gives null text, so a row not yet shown fails its assertion instead of
        // throwing.
        return parent == null ? null : ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Makes one call through the app's data layer and waits for its answer. */
    private static <T> T result(Consumer<DataCallback<T>> call) {
        // The callback may answer later, so the value is kept in an AtomicReference and the helper
        // waits until it is set.
        AtomicReference<T> box = new AtomicReference<>();
        call.accept(new SimpleCallback<T>(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSuccess(T data) {
                box.set(data);
            }

            @Override
            public void onError(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> box.get() != null);
        return box.get();
    }
}
