/*
 * Supplies a ViewPager with fragments and tab titles from two parallel, caller-owned collections.
 * Fragment lookup and count go through OtherUtils helpers, while titles are indexed directly, so a
 * non-null titles array needs an entry for every page position.
 */
package com.cydelio.shoe.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.cydelio.shoe.utils.OtherUtils;

import java.util.List;

/**
 * ViewPager适配器
 * 
 * @category 标签切换
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	private List<Fragment> mFragments; // 标签页面数据集
	private String[] mTabTitles;

	public ViewPagerAdapter(FragmentManager fm, List<Fragment> data, String[] titles) {
		super(fm);
		this.mFragments = data;
		this.mTabTitles = titles;
	}

	@Override
	public Fragment getItem(int position) {// 获取指定页面内容
		return (Fragment) OtherUtils.getElement(mFragments, position);
	}

	@Override
	public int getCount() {
		return OtherUtils.listSize(mFragments);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// A null array gives every page a null title; otherwise the position must be within the
		// array's length.
		return mTabTitles == null ? null : mTabTitles[position];
	}

}
