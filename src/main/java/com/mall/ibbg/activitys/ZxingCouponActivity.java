/*
 * Shows an order code as a QR image and closes the screen when a countdown ends. onCreate reads
 * the code and the countdown length in minutes from the intent, and initData draws the QR and
 * starts the timer. mHandler ticks once a second, recomputes the remaining time from the start
 * timestamp and finishes the activity when the time reaches zero. onDestroy removes pending ticks
 * to stop the loop.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.utils.ZxingManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能：优惠券二维码
 */
public class ZxingCouponActivity extends BaseActivity {
	public static final String KEY_CODE = "data";
	public static final String KEY_MIN = "min";
	private String mCouponId = null;
	private String code = null;
	private TextView timeView;
	/**
	 * 倒计时时间
	 */
	private int minute = 10;
	private int second = 0;
	private Timer timer;
	private TimerTask timerTask;
	private int ACTION = 1;
	private long mStartTime = 0;
	private long mTotalTime = 10 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without KEY_MIN the countdown stays at 10 minutes; 5 minutes gives mTotalTime of 300000
		// ms.
		minute = getIntent().getIntExtra(KEY_MIN, minute);
		mTotalTime = minute * 60 * 1000;
		code = getIntent().getStringExtra(KEY_CODE);
		setContentView(R.layout.activity_coupon_detail);
		initView();
		initData();
		startPushService(code);
	}

	/**
	 * 生成二维码并开始倒计时
	 */
	private void initData() {
		try {
			// An empty code returns before startTimer, so neither the image nor the countdown
			// appears; a failed QR generation still starts the timer.
			if (Utils.isNull(code)) {
				return;
			}
			Bitmap codeImage = ZxingManager.createQRCode(
					code,
					getResources().getDimensionPixelOffset(
							R.dimen.code_image_height));
			((ImageView) findViewById(R.id.image)).setImageBitmap(codeImage);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
		startTimer();
	}

	private void startTimer() {
		mStartTime = System.currentTimeMillis();
		mHandler.sendEmptyMessage(ACTION);
	}

	private void initView() {
		setTitleBar(R.string.lable_sq);
		timeView = (TextView) findViewById(R.id.tv_min);
		hideImageRightBar();
	}

	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {
	}

	@Override
	protected void onBack(Object... params) {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			long nowTime = System.currentTimeMillis();
			// Remaining time comes from the clock, not from counting ticks, so late messages do
			// not drift. With 600000 ms total and 61500 ms elapsed, 538500 ms is left, which gives
			// 8 minutes and 58 seconds.
			long leftTime = mTotalTime - (nowTime - mStartTime);
			if (leftTime <= 0) {
				show();
			} else {
				minute = (int) leftTime / (60 * 1000);
				second = (int) (leftTime - minute * 60 * 1000) / 1000;
				setTimerText(minute, second);
			}
			// Each tick schedules the next one a second later; only removeMessages in destory()
			// breaks the chain.
			mHandler.sendEmptyMessageDelayed(ACTION, 1000);
		};
	};

	private void destory() {
		if (mHandler != null) {
			mHandler.removeMessages(ACTION);
		}
	}

	/**
	 * 设置倒计时
	 * 
	 * @param min
	 * @param sec
	 */
	private void setTimerText(int min, int sec) {
		// Under a minute, only the seconds are shown.
		if (min > 0) {
			timeView.setText(new StringBuilder().append(min).append("分")
					.append(sec).append("秒后失效").toString());
		} else {
			timeView.setText(new StringBuilder().append(sec).append("秒后失效")
					.toString());
		}
	}

	private void show() {
		finish();
	}

	@Override
	public Object onConnection(int action, Object... params)
			throws BaseException {
		return null;
	}

	@Override
	public void onProcessData(int action, Object data) {
	}

	@Override
	public void onException(int action, BaseException exception) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destory();
	}
}
