/*
 * Shows the about screen: the name field gets the app_name string and the version field the
 * installed package's versionName, after the word for version. BaseActivity's request and display
 * hooks are overridden to do nothing, and onConnection returns null.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;

/**
 * About screen: the app's name and its version name.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		hideImageRightBar();
		setTitleBar("关于我们");
		((TextView) findViewById(R.id.tv_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + getVersionName());
	}

	private String getVersionName() {
		try {
			// Flag 0 asks for no extra package info; a null versionName or a missing package gives
			// an empty name, so the label reads "版本 " alone.
			String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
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
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {
	}

	@Override
	protected void onBack(Object... params) {
	}
}
