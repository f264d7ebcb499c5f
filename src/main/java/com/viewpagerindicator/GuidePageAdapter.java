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
	 * Titles are paired with pages by position; a missing title reads as "".
	 */
	public GuidePageAdapter(List<BaseView> pages, List<String> titles) {
		mPages = pages != null ? pages : new ArrayList<BaseView>();
		mTitles = titles != null ? titles : new ArrayList<String>();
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
		return position >= 0 && position < mTitles.size() ? mTitles.get(position) : "";
	}

	/**
	 * Numbers go by page position. The list is copied, so later changes to it need another call.
	 */
	public void setNumberList(List<Integer> numbers) {
		mNumbers = numbers != null ? new ArrayList<Integer>(numbers) : new ArrayList<Integer>();
	}

	/**
	 * The number of a page, 0 when none was given.
	 */
	public int getNumber(int position) {
		if (position < 0 || position >= mNumbers.size() || mNumbers.get(position) == null) {
			return 0;
		}
		return mNumbers.get(position);
	}
}
