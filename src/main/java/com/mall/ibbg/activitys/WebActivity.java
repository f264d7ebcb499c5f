/*
 * Shows a page passed in by intent in a WebView, with the right image of the title bar hidden.
 * BaseActivity's request and display hooks do nothing here.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;

/**
 * Shows a web page: extra "title" goes to the title bar, extra "url" is loaded in the WebView.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitleBar(getIntent().getStringExtra("title"));
		hideImageRightBar();
		WebView webView = (WebView) findViewById(R.id.webview);
		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView stays blank, since loadUrl is never called with null.
		if (url != null) {
			webView.loadUrl(url);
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
