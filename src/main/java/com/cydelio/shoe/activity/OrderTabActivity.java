/*
 * Shows the user's orders as four swipeable tabs, each an OrderStatusFragment filtered by one
 * order state. After the views are bound, onViewLoad attaches OrderViewPagerAdapter to the
 * ViewPager and then links the TabLayout to it, so the tab labels come from the adapter's
 * getPageTitle. Tab position i pairs the title mTabTitles[i] with the state tabStates[i].
 * startOrderTab is the entry point and sends users who aren't logged in to the login screen
 * instead.
 */
package com.cydelio.shoe.activity;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.cydelio.shoe.R;
import com.cydelio.shoe.fragment.OrderStatusFragment;
import com.cydelio.shoe.manager.UserManager;
import com.cydelio.shoe.utils.AppConst;
import com.cydelio.shoe.utils.AppUtils;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 我的订单
 *
 */
@EActivity(R.layout.activity_order_pager)
public class OrderTabActivity extends SimpleActionActivity {
    @ViewById(R.id.order_tab_layout)
    protected TabLayout tabLayout;
    @ViewById(R.id.order_tab_viewpager)
    protected ViewPager viewPager;
    @Extra("orderState")
    protected String orderState;

    private String[] mTabTitles = new String[]{"待付款","待发货","待收货", "待评论"};
    /**
     * Indexed by tab position in getItem, so it must hold at least as many entries as mTabTitles,
     * in the same order.
     */
    private String[] tabStates = AppConst.ORDER_STATE;

    @AfterViews
    protected void onViewLoad(){
        setTitle("订单列表");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        PagerAdapter pagerAdapter=new OrderViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit equal to the tab count (4) keeps every tab's fragment alive once it is created,
        // so switching tabs doesn't rebuild a page.
        viewPager.setOffscreenPageLimit(mTabTitles.length);
        // Runs after setAdapter so the tabs are created from the adapter's count and titles.
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(Math.max(0, Arrays.asList(tabStates).indexOf(orderState)));
    }

    private class OrderViewPagerAdapter extends FragmentPagerAdapter {
        public OrderViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            AppUtils.log("getItem:"+position);
            // Position 2, for example, yields a fragment for tabStates[2] under the title "待收货".
            return OrderStatusFragment.getInstance(tabStates[position]);
        }

        @Override
        public int getCount() { return mTabTitles.length; }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }

    /**
     * Checks login first; when logged out it only opens the login screen and returns without
     * starting this activity.
     */
    public static void startOrderTab(Context context, String state){
        if(!UserManager.getInstance().isLogin()){
            LoginActivity.startLogin(context);
            return;
        }
        Intent intent=new Intent(context, OrderTabActivity_.class);
        intent.putExtra("orderState", state);
        context.startActivity(intent);
    }
}
