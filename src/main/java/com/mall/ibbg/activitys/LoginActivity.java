/*
 * Collects a name and password, logs in through UserService and, on success, stores the returned
 * User before opening MainActivity. doLogin checks the fields and writes mName and mPassword,
 * which onConnection reads for ACTION_LOGIN, so they must be set before connection is called.
 * onProcessData sends the Response through dispatchProcessData to mHandler, which saves the user
 * or toasts a failure. A BaseException shows the generic login error instead.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mall.ibbg.MainActivity;
import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.db.DBUserManager;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_login;
	private EditText et_name;
	private EditText et_password;
	private String mName;
	private String mPassword;

	/**
	 * ACTION_LOGIN and MSG_GET_FAIL share the value 7 without clashing: one is an action for
	 * connection, the other a msg.what for mHandler.
	 */
	private final int ACTION_LOGIN = 7;
	private final int LOGIN_ERROR = 2;
	private final int MSG_SUCEED = 6;
	private final int MSG_GET_FAIL = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}

	private void initUI() {
		hideImageLeftBar();
		setTitleBar(R.string.lable_login);
		hideImageRightBar();

		btn_login = (Button) findViewById(R.id.btn_login);
		et_name = (EditText) findViewById(R.id.et_phone_number);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login.setOnClickListener(this);
		et_name.requestFocus();
	}

	private void show() {
		SimpleProgressDialog.dismiss();
		startActivity(MainActivity.class);
		finish();
	}

	@Override
	public Object onConnection(int action, Object... params)
			throws BaseException {
		return (action == ACTION_LOGIN) ? new UserService().doLogin(mName,
				mPassword) : null;
	}

	@Override
	public void onProcessData(int action, Object data) {
		// The dialog is dismissed before the action is checked, so it closes for any result.
		SimpleProgressDialog.dismiss();
		if (action == ACTION_LOGIN) {
			dispatchProcessData(this, mHandler, (Response) data, MSG_SUCEED,
					MSG_GET_FAIL, R.string.lable_error_not);
		}

	}

	@Override
	public void onException(int action, BaseException e) {
		SimpleProgressDialog.dismiss();
		ToastUtil.show(this, R.string.lable_login_error);
	}

	private void doLogin() {
		mName = et_name.getText().toString().trim();
		mPassword = et_password.getText().toString().trim();
		// Both fields are checked after trimming, name first, and a blank one toasts its own
		// message without sending a request.
		if (mName.length() <= 0) {
			ToastUtil.show(this, R.string.login_error_name);
		} else if (mPassword.length() <= 0)
			ToastUtil.show(this, R.string.login_error_password);
		else {
			// verString runs only after the empty checks, and its output is what onConnection
			// sends.
			mName = Utils.verString(mName);
			mPassword = Utils.verString(mPassword);
			connection(ACTION_LOGIN);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			doLogin();
			break;
		default:
			break;
		}
	}

	private Handler mHandler = new Handler() {
		// dispatchMessage is overridden instead of handleMessage, so a callback set on a Message
		// is bypassed and every message comes here.
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SUCEED:
				User user = (User) msg.obj;
				// The user is saved to the database and the application cache before show() starts
				// MainActivity.
				DBUserManager.saveUser(LoginActivity.this, user);
				IBBGApplication.getInstance().setCacheData(user);
				show();
				break;
			case MSG_GET_FAIL:
				ToastUtil.show(LoginActivity.this, "登录失败");
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
