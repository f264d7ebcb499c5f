/*
 * Result screen for a payment. It parses the order JSON held in the application singleton and
 * shows the user name and amount, or an empty-state message on failure. Leaving by the left bar
 * button or the back key goes through show(). That method either finishes the screen or, when the
 * caller set KEY_FLGS, opens the main or login screen depending on login state.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mall.ibbg.MainActivity;
import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.OrderResponse;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.JsonUtil;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.Utils;

public class SuceedActivity extends BaseActivity {
	/**
	 * 是否确认跳转 设定为true false
	 */
	public static final String KEY_FLGS = "KEY_FLGS";
	public static final String KEY_JSON = "KEY_JSON";
	private TextView tv_name, tv_orderAmount;
	public boolean isFlgs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suceed);
		// Any non-empty KEY_FLGS extra turns on the redirect in show(); the extra's value itself
		// is not inspected.
		if (!Utils.isNull(getIntent().getStringExtra(KEY_FLGS))) {
			isFlgs = true;
		}
		MyLog.error(
				getClass(),
				"===jsonData:"
						+ IBBGApplication.getInstance().pushjsonData);
		initUI();
	}

	private void initUI() {
		setTitleBar(R.string.lable_sk_suceed);
		hideImageRightBar();
		setLeftActionBarOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show();
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_orderAmount = (TextView) findViewById(R.id.tv_orderAmount);
		// With no stored JSON the screen reports the payment as failed.
		if (!Utils.isNull(IBBGApplication.getInstance().pushjsonData)) {
			try {
				OrderResponse.OrderResData orderData = (OrderResponse.OrderResData) JsonUtil
						.parseJsonObj(
								IBBGApplication.getInstance().pushjsonData,
								OrderResponse.OrderResData.class);
				// Code "0000" means success; a null code throws here and is caught below, which
				// shows the service-error message.
				if (orderData.code.equals("0000")||orderData.code=="0000") {
					tv_name.setText("" + orderData.userName);
					tv_orderAmount.setText("" + orderData.orderAmount);
				} else {
					setEmpty(orderData.msg, null, null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				setEmpty("服务异常", null, null);
			}
		} else {
			setEmpty("支付失败", null, null);
		}
	}

	private void show() {
		if (isFlgs) {
			if (IBBGApplication.getInstance().isLogin()) {
				startActivity(MainActivity.class);
			} else {
				startActivity(LoginActivity.class);
			}
		} else {
			finish();
		}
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is intercepted; repeated events fall through to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {
	}

	@Override
	protected void onBack(Object... params) {
	}
}
