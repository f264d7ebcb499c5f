package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;

/**
 * Shows a web page: extra "title" goes to the title bar, extra "url" is loaded in the WebView.
 * Links open inside the same WebView; the back key goes back through its pages first.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setTitleBar(getIntent().getStringExtra("title"));
		hideImageRightBar();
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// With a client set, the WebView loads links itself instead of handing them to a browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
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
