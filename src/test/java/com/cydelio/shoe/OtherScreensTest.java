/*
 * One Robolectric test for screens that no other test opens. It checks that each is declared in
 * the manifest, then builds each one and compares what it shows with what it was given. The tall
 * screen qualifier makes lists lay out every row. started passes the intent one screen fired to
 * buildActivity for the next screen. texts walks the window's view tree depth first and gathers
 * visible, non-empty TextView text in layout order.
 */
package com.cydelio.shoe;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelio.shoe.activity.CustomerServiceActivity;
import com.cydelio.shoe.activity.ExploreActivity;
import com.cydelio.shoe.activity.GetCoupon;
import com.cydelio.shoe.activity.ImagePagerActivity;
import com.cydelio.shoe.activity.IntroductionActivity;
import com.cydelio.shoe.view.ItemCommentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens no other job opens: explore feed alone, coupon claiming, customer service, the share
 * callback screens, the image pager and the introduction text; each is declared in the manifest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class OtherScreensTest extends ShopTestBase {

    /**
     * The test reads the server's base URL to build image addresses, so it needs the per-test
     * server from ShopTestBase.
     */
    @Test
    public void otherScreensOpenAndShowWhatTheyAreGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> screen : Arrays.asList(ExploreActivity.class, GetCoupon.class, CustomerServiceActivity.class,
                com.cydelio.shoe.activity.ShareEntryActivity.class, com.cydelio.shoe.apshare.ShareEntryActivity.class,
                ImagePagerActivity.class, com.cydelio.shoe.activity.IntroductionActivity_.class,
                com.cydelio.shoe.activity.AboutActivity_.class)) {
            // throws when the manifest doesn't declare it
            app.getPackageManager().getActivityInfo(new ComponentName(app, screen), 0);
        }

        // the explore feed alone fills with the server's special goods, newest first (a tall
        // screen lays every row out)
        ExploreActivity explore = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // The special goods arrive from the server, so the prices are polled before their order is
        // compared.
        waitFor(() -> !texts(explore, R.id.explore_tv_price).isEmpty());
        assertEquals(Arrays.asList("￥420-440", "￥680"), texts(explore, R.id.explore_tv_price));

        // The coupon-claiming screen starts with an empty list.
        GetCoupon coupon = Robolectric.buildActivity(GetCoupon.class).setup().get();
        assertEquals("领取优惠卷", ((TextView) coupon.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView list = coupon.findViewById(R.id.recycleView);
        assertEquals(0, list.getAdapter().getItemCount());
        int[] listAt = new int[2];
        int[] barAt = new int[2];
        list.getLocationInWindow(listAt);
        View bar = coupon.findViewById(R.id.ll_title_bar_root);
        bar.getLocationInWindow(barAt);
        // Window y positions show the list starting at or below the bottom of the title bar, so no
        // row sits under the bar.
        assertTrue(listAt[1] >= barAt[1] + bar.getHeight());

        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        // Id 0 gathers every text view, and the contact heading has to be among them.
        assertTrue(texts(service, 0).contains("联系客服"));

        // Both share callback screens finish during setup().
        assertTrue(Robolectric.buildActivity(com.cydelio.shoe.activity.ShareEntryActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(com.cydelio.shoe.apshare.ShareEntryActivity.class).setup().get().isFinishing());

        String image = server.getBaseUrl() + "images/g1_";
        // The pager is given three image addresses and start index 1. It opens on page 1 and
        // labels it "2/3", the index plus one over the list size.
        ImagePagerActivity.startImagePager(service,
                new ArrayList<>(Arrays.asList(image + "0.png", image + "1.png", image + "2.png")), 1);
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, started(service)).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.image_pager_vp)).getCurrentItem());
        assertEquals("2/3", ((TextView) pager.findViewById(R.id.image_pager_tv_index)).getText().toString());

        // The introduction screen shows the given text under the fixed 邮寄和售后 title.
        IntroductionActivity.startInstructionActivity(service, "七天无理由退换");
        Activity intro = Robolectric.buildActivity(com.cydelio.shoe.activity.IntroductionActivity_.class,
                started(service)).setup().get();
        assertEquals("邮寄和售后", ((TextView) intro.findViewById(R.id.action_title)).getText().toString());
        assertEquals("七天无理由退换", ((TextView) intro.findViewById(R.id.intro_tv_content)).getText().toString());

        // the comment view builds its list
        ItemCommentView comments = new ItemCommentView(service, null);
        // Built in code with null attributes, the comment view still fills its list with 10 items.
        assertEquals(10, ((RecyclerView) comments.findViewById(R.id.explorer_recycler)).getAdapter().getItemCount());
    }

    private static Intent started(Activity from) {
        // getNextStartedActivity takes the intent off the queue, so each call is made right after
        // the start it belongs to.
        return shadowOf(from).getNextStartedActivity();
    }

    /** Texts the screen shows, in layout order; id 0 takes every text view, otherwise those with that id. */
    private static List<String> texts(Activity activity, int id) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), id, texts);
        return texts;
    }

    private static void collectTexts(View view, int id, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and id 0 matches any TextView.
        if (view instanceof TextView && (id == 0 || view.getId() == id) && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // Children are visited in index order, after their parent, which gives the layout order
        // the checks compare against.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }
}
