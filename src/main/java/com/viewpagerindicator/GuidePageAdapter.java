package com.viewpagerindicator;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mall.ibbg.view.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over ready-made BaseView pages, with a title and an optional number per page.
 */
public class GuidePageAdapter extends PagerAdapter {

	private List<BaseView> mPages;
	private List<String> mTitles;
	private List<Integer> mNumbers = new ArrayList<Integer>();

	/**
	 * Titles are paired with pages by position.
	 */
	public GuidePageAdapter(List<BaseView> pages, List<String> titles) {
		mPages = pages;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPages.get(position);
		// A page keeps its state, so it is detached from any old parent and reused.
		if (page.getParent() instanceof ViewGroup) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles.get(position);
	}

	/**
	 * Numbers go by page position.
	 */
	public void setNumberList(List<Integer> numbers) {
		mNumbers = numbers;
	}

	/**
	 * The number of a page, 0 before any numbers are set.
	 */
	public int getNumber(int position) {
		return position < mNumbers.size() ? mNumbers.get(position) : 0;
	}
}
