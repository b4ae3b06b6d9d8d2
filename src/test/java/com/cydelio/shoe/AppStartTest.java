/*
 * Walks a first start under Robolectric. The splash screen starts the guide after three seconds of
 * looper time, and the guide's start button starts the main screen. The main screen's visible
 * texts must include the four tab titles, and a tab click must switch the pager. A second splash
 * in the same test must skip the guide, so the first run is remembered in between.
 */
package com.cydelio.shoe;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydelio.shoe.activity.GuideActivity;
import com.cydelio.shoe.activity.MainActivity;
import com.cydelio.shoe.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: splash, first-run guide, main screen with its four tabs (README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends ShopTestBase {

    @Test
    public void startGoesThroughGuideToMainTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper's clock forward by three seconds so the splash's delayed start
        // runs.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guide_btn_start).performClick();
        Intent main = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        List<String> texts = new ArrayList<>();
        // collectTexts walks the whole window depth first and keeps the non-empty text of every
        // visible TextView; the list is printed to standard output.
        collectTexts(activity.getWindow().getDecorView(), texts);
        System.out.println("Main screen shows: " + texts);
        assertTrue(texts.containsAll(List.of("首页", "发现", "购物车", "我的")));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(MainActivity.TAB_HOME_PAGE, pager.getCurrentItem());
        activity.findViewById(R.id.rl_me).performClick();
        // Clicking the Me tab moves the pager and selects that tab's icon, and the home icon must
        // lose its selection.
        assertEquals(MainActivity.TAB_ME, pager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.iv_me).isSelected());
        assertTrue(!activity.findViewById(R.id.iv_home_page).isSelected());

        // a later start goes straight to the main screen
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
