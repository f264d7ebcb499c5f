/*
 * Shows the outcome of a scan whose text arrives in the result extra. A non-empty result is
 * wrapped in quotes in sbf and requested with ACTION_ZXING; without one, the code layout is shown
 * at once. onProcessData turns the Response into a ZXING_SUCEED or ZXING_ERROR message. An error
 * message, an exception or a success with no object all end in errorVisible, which shows the
 * quoted code.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class NotCaptureActivity extends BaseActivity {
	private TextView tv_code;
	private StringBuffer sbf;
	private LinearLayout code_layout;
	private final int ZXING_SUCEED = 6;
	private final int ZXING_ERROR = 7;
	private final int ACTION_ZXING = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is used without a null check, so the starting intent must carry extras.
		String result = getIntent().getExtras().getString("result");
		MyLog.error(getClass(), "==========scan result = " + result);
		setContentView(R.layout.not_capture);
		initUI();
		if (!Utils.isNull(result)) {
			// sbf is built only here, and errorVisible reads it; for the result 123 the view text
			// becomes 条码"123".
			sbf = new StringBuffer();
			sbf.append('"');
			sbf.append(result);
			sbf.append('"');
			getScancode(result);
		} else {
			code_layout.setVisibility(View.VISIBLE);
		}
	}

	private void errorVisible() {
		tv_code.setText("条码" + sbf.toString());
		code_layout.setVisibility(View.VISIBLE);
	}

	private void initUI() {
		setTitleBar("结果");
		hideImageRightBar();
		tv_code = (TextView) findViewById(R.id.tv_code);
		code_layout = (LinearLayout) findViewById(R.id.code_layout);
		// Hidden until a failure or a missing result makes it visible.
		code_layout.setVisibility(View.GONE);
	}

	private void getScancode(String scanCode) {
		connection(ACTION_ZXING, scanCode);
	}

	@Override
	public Object onConnection(int action, Object... params)
			throws BaseException {
		return null;
	}

	@Override
	public void onProcessData(int action, Object data) {
		if (action == ACTION_ZXING) {
			Response response = (Response) data;
			final Message msg = handler.obtainMessage();
			if (response.isSuccess) {
				msg.obj = response.obj;
				msg.what = ZXING_SUCEED;
			} else {
				msg.obj = response.message;
				msg.what = ZXING_ERROR;
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onException(int action, BaseException e) {
		SimpleProgressDialog.dismiss();
		errorVisible();
	}

	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {

	}

	@Override
	protected void onBack(Object... params) {
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			SimpleProgressDialog.dismiss();
			switch (msg.what) {
			case ZXING_SUCEED:
				// A success with no object is still shown as a failure.
				if (Utils.isNull(msg.obj)) {
					errorVisible();
				}
				break;
			case ZXING_ERROR:
				errorVisible();
				break;
			}
		}
	};
}
