/*
 * Settings screen that measures and clears the app's cache directory, starts an update check, and
 * opens the agreement, conversation and about screens. Cache work runs on background threads that
 * report to the shared handler. Measuring posts MSG_CACHE, which updates the size label. Clearing
 * posts MSG_CLEAR, which measures again and shows a toast. onClear reads Cachesize, written by the
 * measuring thread, to decide whether to ask for confirmation.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.FileUtils;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.UpdateManager;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.nostra13.universalimageloader.utils.L;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

public class SettingsActivity extends BaseActivity {
	/**
	 * MSG_CACHE carries the size as a Double and MSG_FAIL carries text for a toast; CHECK below
	 * goes through the same handler.
	 */
	static final int MSG_CLEAR = 0;
	static final int MSG_FAIL = 1;
	static final int MSG_CACHE = 2;
	Thread thread;
	TextView tvSize;
	/**
	 * Size in MB from the last measurement. It stays 0 until the first measurement finishes, so
	 * until then onClear shows the cache-cleared toast instead of the dialog.
	 */
	double Cachesize = 0;
	private final int HANDLER_SHOW = 1;
	private final int CHECK = 3;
	private FeedbackAgent agent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		hideImageRightBar();
		setTitleBar(R.string.lable_setting_title);
		tvSize = (TextView) findViewById(R.id.tv_size);
		if (agent == null) {
			agent = new FeedbackAgent(this);
		}
		agent.sync();
		try {
			updateCacheSize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onUpdate(View v) {
		// Posts CHECK instead of calling update() directly, so the update check runs on the
		// handler's next pass of the main loop.
		handler.sendEmptyMessage(CHECK);
	}

	public void onPack(View v) {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", "用户协议");
		intent.putExtra("url", "http://app.shop.example/mall/protocol.html");
		startActivity(intent);
	}

	/**
	 * Builds <external storage>/Android/data/<package>/cache and, when it is missing, creates it
	 * and an empty .nomedia file. Returns null only when the directory cannot be created; a failed
	 * .nomedia creation is just logged.
	 */
	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(
				Environment.getExternalStorageDirectory(), "Android"), "data");
		File appCacheDir = new File(
				new File(dataDir, context.getPackageName()), "cache");
		if (!appCacheDir.exists()) {
			if (!appCacheDir.mkdirs()) {
				L.w("Unable to create external cache directory");
				return null;
			}
			try {
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				L.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		return appCacheDir;
	}

	/**
	 * Falls back from the external cache directory to the context's internal one, then to a fixed
	 * /data/data path built from the package name. The result may not exist, which updateCacheSize
	 * checks.
	 */
	public File getCacheDirectory(Context context) {
		File appCacheDir = null;
		appCacheDir = getExternalCacheDir(context);
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName()
					+ "/cache/";
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}

	void updateCacheSize() throws Exception {
		// The size is measured off the main thread and handed back as a message, because tvSize is
		// only updated from the handler.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = getCacheDirectory(SettingsActivity.this);
				MyLog.error(getClass(), "file:" + file.getAbsolutePath());
				double size = 0;
				// A missing directory or a failed measurement leaves size at 0, which is displayed
				// as 0.0MB.
				if (file.exists()) {
					try {
						size = FileUtils.getFileOrFilesSize(
								file.getAbsolutePath(), 3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 得到的大小是转换为B为单位的，我们将其转换为M为单位的
				BigDecimal bg = new BigDecimal(size / 1000 / 1024);
				Cachesize = bg.setScale(2, BigDecimal.ROUND_HALF_UP)
						.doubleValue();
				Message msg = handler.obtainMessage();
				msg.what = MSG_CACHE;
				msg.obj = Cachesize;
				handler.sendMessage(msg);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	protected void onDestroy() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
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
	public void onException(int action, BaseException exception) {
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK:
				update();
				break;
			case MSG_CLEAR:
				try {
					updateCacheSize();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToastUtil.show(SettingsActivity.this, "缓存已清空");
				break;
			case MSG_CACHE:
				try {
					double Cachesize = (Double) msg.obj;
					tvSize.setText("当前缓存 " + Cachesize + "MB");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_FAIL:
				Toast.makeText(SettingsActivity.this, "" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void update() {
		new UpdateManager(this, true).checkUpdate();
	}

	/**
	 * Deletes the cache directory's contents on a new thread, then posts MSG_CLEAR even if
	 * deletion threw, so the label is measured again either way.
	 */
	void clearCache() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileUtils.delAllFile(getCacheDirectory(
							SettingsActivity.this).getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_CLEAR);
			}
		}).start();
	}

	public void onBack(View v) {
		finish();
	}

	public void onClear(View v) {
		// The confirmation dialog appears only when the last measured size is positive. Its
		// positive button starts clearCache, and both buttons dismiss it.
		if (Cachesize > 0) {
			try {
				DialogUtil.showDialog(this, "确定清空缓存?", "确定", "取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								clearCache();
								dialog.dismiss();
							}
						}, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(this, "缓存已清空");
		}
	}

	public void onBackup(View v) {
		Intent intent = new Intent(this, MyConversationActivity.class);
		startActivity(intent);
	}

	public void onAbout(View v) {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDisplay(String callerName, Activity caller,
			Object... params) {
	}

	@Override
	protected void onBack(Object... params) {
	}
}
