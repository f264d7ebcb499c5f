/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which is not available here. It hands the
 * work on to Universal Image Loader with the application's image options.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.mall.ibbg.common.IBBGApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	/**
	 * Loads the image at url into the view, with the loader and options the application set up.
	 */
	public void display(ImageView imageView, String url) {
		ImageLoader.getInstance().displayImage(url, imageView,
				IBBGApplication.getInstance().getBannerOption());
	}
}
