/*
 * Hosts the app's four bottom tabs over a ViewPager of fragments. initFragment fills the fragment
 * list, and initView builds the pager adapter from it. checkTab keeps icons, labels and the
 * visible page in step, at start and on every tab tap. The title bar is hidden, two back presses
 * within three seconds exit, and activity results are passed on to UMShareAPI.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydelio.shoe.R;
import com.cydelio.shoe.adapter.ViewPagerAdapter;
import com.cydelio.shoe.fragment.FindFragment;
import com.cydelio.shoe.fragment.HomePageFragment;
import com.cydelio.shoe.fragment.SPPersonFragment;
import com.cydelio.shoe.fragment.SPShopCartFragment;
import com.cydelio.shoe.view.NoScrollViewPager;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseHeadUiActivity implements View.OnClickListener {

    /**
     * The TAB_ constants are also page indices, so they must match the order in which initFragment
     * adds the fragments.
     */
    public static final int TAB_HOME_PAGE = 0;

    public static final int TAB_FIND = 1;

    public static final int TAB_SHOPPING = 2;

    public static final int TAB_ME = 3;

    private int currentTab = TAB_HOME_PAGE;
    private RelativeLayout rlHomePage, rlFind, rlShopping, rlMe;
    private TextView tvHomePage, tvFind, tvShopping, tvMe;
    private ImageView ivHomePage, ivFind, ivShopping, ivMe;

    private NoScrollViewPager vpFragment;

    private List<Fragment> mFragments = new ArrayList<>();

    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBarVisible(false);
        // initFragment must run before initView, which hands the list to the adapter; checkTab
        // needs the views initView finds.
        initFragment();
        initView();
        initListener();
        checkTab(TAB_HOME_PAGE);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        mFragments.add(new HomePageFragment());
        mFragments.add(new FindFragment());
        mFragments.add(new SPShopCartFragment());
        mFragments.add(new SPPersonFragment());
    }


    @Override
    protected int contentView() {
        return R.layout.activity_main;
    }


    private void initView() {
        rlHomePage = (RelativeLayout) findViewById(R.id.rl_home_page);
        ivHomePage = (ImageView) findViewById(R.id.iv_home_page);
        tvHomePage = (TextView) findViewById(R.id.tv_home_page);

        rlFind = (RelativeLayout) findViewById(R.id.rl_find);
        ivFind = (ImageView) findViewById(R.id.iv_find);
        tvFind = (TextView) findViewById(R.id.tv_find);

        rlShopping = (RelativeLayout) findViewById(R.id.rl_shopping);
        ivShopping = (ImageView) findViewById(R.id.iv_shopping);
        tvShopping = (TextView) findViewById(R.id.tv_shopping);

        rlMe = (RelativeLayout) findViewById(R.id.rl_me);
        ivMe = (ImageView) findViewById(R.id.iv_me);
        tvMe = (TextView) findViewById(R.id.tv_me);

        vpFragment = (NoScrollViewPager) findViewById(R.id.view_pager);

        vpFragment.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragments, null));

        // There are four pages, so a limit of 4 (any value of 3 or more) keeps every fragment
        // alive and switching tabs does not recreate them.
        vpFragment.setOffscreenPageLimit(4);

    }

    /**
     * 4个tab的点击事件
     */
    private void initListener() {
        rlHomePage.setOnClickListener(this);
        rlFind.setOnClickListener(this);
        rlShopping.setOnClickListener(this);
        rlMe.setOnClickListener(this);
    }

    /**
     * 设置选中的tab效果
     *
     * @param tab 哪个tab
     */
    private void checkTab(int tab) {
        currentTab = tab;

        // Exactly one tab's icon and label end up selected, which drives their selected-state
        // look.
        ivHomePage.setSelected(tab == TAB_HOME_PAGE);
        ivFind.setSelected(tab == TAB_FIND);
        ivShopping.setSelected(tab == TAB_SHOPPING);
        ivMe.setSelected(tab == TAB_ME);

        tvHomePage.setSelected(tab == TAB_HOME_PAGE);
        tvFind.setSelected(tab == TAB_FIND);
        tvShopping.setSelected(tab == TAB_SHOPPING);
        tvMe.setSelected(tab == TAB_ME);

        vpFragment.setCurrentItem(tab, false);
    }

    /**
     * 点击切换tab
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_home_page:
                checkTab(TAB_HOME_PAGE);
                break;
            case R.id.rl_find:
                checkTab(TAB_FIND);
                break;
            case R.id.rl_shopping:
                checkTab(TAB_SHOPPING);
                break;
            case R.id.rl_me:
                checkTab(TAB_ME);
                break;
            default:
                break;
        }

    }

    /**
     * 重写返回事件
     */
    @Override
    public void onBackPressed() {
        // With lastBackPressTime 0, a first press at time T gives a huge difference, so it only
        // shows the toast and stores T. A press at T+2000 gives 2000 < 3000 and exits. A press at
        // T+3500 shows the toast again and starts a new window.
        if (System.currentTimeMillis() - lastBackPressTime < 3000) {
            super.onBackPressed();
        } else {
            showToast("再按一次退出");
            lastBackPressTime = System.currentTimeMillis();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

}
