package android.support.v4.view;

import android.view.View;

/**
 * The page views a ViewPager holds, by adapter position (the pager's own bookkeeping).
 */
public final class Pages {

	/** The child showing page position, or null while that page is not instantiated. */
	public static View at(ViewPager pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ViewPager.ItemInfo info = pager.infoForChild(pager.getChildAt(i));
			if (info != null && info.position == position) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}
}
