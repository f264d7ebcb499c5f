/*
 * Checks for an app update in two stages. checkUpdate registers an online-config listener; when
 * the config arrives, it compares the "miniVersion" parameter with the installed version code,
 * marks the update compulsory if the app is older, and posts UPDATA to upHandler. The handler then
 * calls update, which registers a result listener and starts the update query. The result shows a
 * toast, finishes the activity, or shows a forced or an optional update dialog, depending on the
 * status code.
 */
package com.mall.ibbg.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.mall.ibbg.common.Config;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateConfig;
import com.umeng.update.UpdateResponse;

import org.json.JSONObject;

/**
 * 友盟更新.
 * 
 */
public class UpdateManager {

	/**
	 * 上下文
	 */
	public Activity mContext;

	/**
	 * 检查更新的标志.
	 */
	public final int UPDATA = 100;

	/**
	 * 是否强制更新.
	 */
	public boolean isCompulsoryUp = false;

	/**
	 * 是否检查更新过.(防止出现检查更新多次)
	 */
	public boolean isCheckUpdate = false;

	/**
	 * 是否弹出提示. true:弹出提示
	 */
	public boolean isAlertMsg = false;

	/**
	 * The context must be an Activity, or the cast throws ClassCastException; some outcomes call
	 * finish on it.
	 */
	public UpdateManager(Context context, boolean isAlertMsg) {
		this.mContext = (Activity) context;
		this.isAlertMsg = isAlertMsg;
	}

	/**
	 * @Description:开始检查更新
	 */
	public void checkUpdate() {
		MyLog.error(getClass(), "checkUpdate...");
		UmengUpdateAgent.setDefault();//默认友盟界面
		UpdateConfig.setDebug(Config.DEBUG);
		MobclickAgent.setDebugMode(Config.DEBUG);
		UmengUpdateAgent.setUpdateOnlyWifi(false);//非wifi环境下更新
		UmengUpdateAgent.setUpdateAutoPopup(false);//不自动跳转

		MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {

			@Override
			public void onDataReceived(JSONObject data) {
				
				// The flag is set before parsing, so only the first config callback goes on to the
				// update check, even when parsing fails.
				if (!isCheckUpdate) {
					try {
						isCheckUpdate = true;
						// For example, minVer 12 with vercode 10 makes the update compulsory. If
						// the parameter is missing or not numeric, parseInt throws; the catch
						// below still posts UPDATA, with isCompulsoryUp left false.
						int minVer = Integer.parseInt(MobclickAgent.getConfigParams(
										mContext, "miniVersion"));
						// 获得当前版本
						int vercode = AndroidDevice.getVersion(mContext);
						MyLog.error(getClass(), "minVer: " + minVer
								+ " vercode:" + vercode);
						if (vercode < minVer) {
							MyLog.error(getClass(), "Compulsory update...");
							isCompulsoryUp = true;
						}
						upHandler.sendEmptyMessage(UPDATA);
					} catch (Exception e) {
						upHandler.sendEmptyMessage(UPDATA);
					}
				}
			}
		});
	}

	/**
	 * @Description:检查更新
	 */
	private void update() {
		// Without a network connection, the check ends here with no message to the user.
		if (AndroidDevice.isNetworkAvailable(mContext)) {
			UmengUpdateAgent.setUpdateOnlyWifi(false);// 是否为wifi情况下更新
			UmengUpdateAgent.setUpdateAutoPopup(false);// 是否自动跳转
			// 监听更新检查结果
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				/*
				 * 更新检查时的回调
				 */
				@Override
				public void onUpdateReturned(int updateStatus,
						final UpdateResponse updateInfo) {
					MyLog.error(getClass(), "updateStatus:" + updateStatus);
					// The status codes follow the inline notes: 1 no update, 3 timeout, 0 update
					// available, 4 already downloading; any other value does nothing.
					if (updateStatus == 1) {// has no update

						if (isAlertMsg) {
							ToastUtil.show(mContext, "您当前版本已是最新版");
						}

					} else if (updateStatus == 3) {// time
																		// out
						// 网络不稳定
						ToastUtil.show(mContext, "您当前网络不稳定，请重新打开！");
						mContext.finish();

					} else if (updateStatus == 0) {// has
						// update
						if (isCompulsoryUp){

							try {
								String version = updateInfo.version;
								String size = updateInfo.target_size;
								String log = updateInfo.updateLog;

								// A non-numeric target_size throws here and lands in the catch
								// below, so the forced dialog is not shown at all.
								size = FormatUtil.formatSize(Long.valueOf(size));

								DialogUtil.showDialog(mContext, "检测到新版本\n最新版本:"
										+ version + "\n新版本大小:" + size + "M\n\n\n"
										+ (log), "马上升级", "关闭", false,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												UmengUpdateAgent.startDownload(
														mContext, updateInfo);
												dialog.dismiss();
												ToastUtil.show(mContext,
														"正在下载中，请在通知栏查看进度");
												// Once the download starts, the activity is closed;
												// progress shows in the notification bar.
												mContext.finish();
											}
											// 强制更新，取消直接退出应用
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												mContext.finish();
												// Declining a compulsory update shuts down the whole
												// app: the activity finishes, the application exits,
												// and then the process is killed.
												IBBGApplication.getInstance().exit();
												android.os.Process.killProcess(android.os.Process.myPid());
												System.exit(0);
											}
										}
								);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							// An optional update uses the library's stock dialog, which the user
							// may dismiss.
							UmengUpdateAgent.showUpdateDialog(mContext,
									updateInfo);
						}

					} else if (updateStatus == 4) {// is
																					// download

						ToastUtil.show(mContext, "应用正在下载中...");
						mContext.finish();
					}
				}

			});
			UmengUpdateAgent.update(mContext);
		}
	}

	/**
	 * @Description:更新获取最新版本资源Handler
	 * 
	 */
	private Handler upHandler = new Handler() {

		// The no-argument Handler binds to the looper of the thread that builds this
		// UpdateManager, so update() runs on that thread.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case UPDATA:// 检查升级
				update();
				break;

			default:
				break;
			}
		}
	};

}
