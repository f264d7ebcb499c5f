/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal), which is not available here. It hands the
 * work on to Universal Image Loader with the application's image options.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.mall.ibbg.common.IBBGApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final Context context;

	private FinalBitmap(Context context) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	/**
	 * Loads the image at url into the view.
	 */
	public void display(ImageView imageView, String url) {
		ImageLoader loader = ImageLoader.getInstance();
		synchronized (FinalBitmap.class) {
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
		}
		IBBGApplication app = IBBGApplication.getInstance();
		DisplayImageOptions options = app != null ? app.getBannerOption()
				: DisplayImageOptions.createSimple();
		loader.displayImage(url, imageView, options);
	}
}
