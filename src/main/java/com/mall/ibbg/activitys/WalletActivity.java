/*
 * Collects an amount, validates it and asks the server to create an order for the current customer
 * and cashier. submit() checks the text, onConnection sends it through UserService, and
 * onProcessData routes the response to mHandler. On success mHandler opens ZxingCouponActivity
 * with the returned order code and the duration in minutes.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.OrderResult;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class WalletActivity extends BaseActivity {
	private EditText et_money;
	private final int SUBMIT = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet);
		initUI();
	}

	private void initUI() {
		setTitleBar(R.string.lable_wallet);
		hideImageRightBar();
		et_money = (EditText) findViewById(R.id.tv_moeny);
		findViewById(R.id.btn_subimt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		et_money.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most two digits after the decimal point. "12.345" has the point at 2
				// and length 6, so the last character is removed, giving "12.34" with the cursor
				// at the end. setText triggers this watcher again, but 5 - 2 = 3 no longer exceeds
				// 3. A lone "." is cleared.
				String str = s.toString();
				if (str.equals(".")) {
					et_money.setText("");
				} else {
					int tempInt = str.indexOf(".");
					if (tempInt != -1) {
						if (str.length() - tempInt > 3) {
							String tempStr = str.substring(0, str.length() - 1);
							et_money.setText(tempStr);
							et_money.setSelection(tempStr.length());
						}
					}
				}
			}
		});
	}

	public void submit() {
		String str = et_money.getText().toString().trim();
		// Checks run in order: empty, not numeric per Utils.isNumber, then zero or negative; only
		// an amount that passes all three starts the SUBMIT request.
		if (str.length() <= 0) {
			ToastUtil.show(this, R.string.lable_edit_wallet);
		} else if (!Utils.isNumber(str)) {
			ToastUtil.show(this, R.string.lable_edit_wallet_number);
		} else if (Double.valueOf(str) <= 0) {
			ToastUtil.show(this, R.string.lable_edit_wallet_number);
		} else {
			connection(SUBMIT);
		}
	}

	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {
	}

	@Override
	protected void onBack(Object... params) {
	}

	@Override
	public Object onConnection(int action, Object... params)
			throws BaseException {
		Object obj = null;
		if (action == SUBMIT) {
			// This sends the field's current text, trimmed as submit() checked it.
			obj = new UserService().createOrder(
					IBBGApplication.getInstance().cache.customerId,
					IBBGApplication.getInstance().cache.cashierId, et_money
							.getText().toString().trim());
		}
		return obj;
	}

	@Override
	public void onProcessData(int action, Object data) {
		SimpleProgressDialog.dismiss();
		if (action == SUBMIT) {
			// These codes must match the success and error cases in mHandler.
			dispatchProcessData(this, mHandler, (Response) data, MSG_SUCEED, MSG_GET_FAIL,
					R.string.lable_error_not);
		}
	}

	@Override
	public void onException(int action, BaseException e) {
		// The progress dialog is dismissed on failure as well as on success in onProcessData.
		super.onException(action, e);
		SimpleProgressDialog.dismiss();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCEED:
				OrderResult result = (OrderResult) msg.obj;
				// Navigation happens only when both the result and its data are present. duration
				// must be an integer string, because it is parsed into the minute count that
				// ZxingCouponActivity counts down from.
				if (!Utils.isNull(result) && !Utils.isNull(result.data)) {
					Intent intent = new Intent(WalletActivity.this,
							ZxingCouponActivity.class);
					intent.putExtra(ZxingCouponActivity.KEY_MIN,
							Integer.parseInt(result.data.duration));
					intent.putExtra(ZxingCouponActivity.KEY_CODE,
							result.data.orderCode);
					startActivity(intent);
				}
				break;
			case MSG_GET_FAIL:
				ToastUtil.show(WalletActivity.this, msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};
}
