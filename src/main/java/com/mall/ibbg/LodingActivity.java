/*
 * Startup screen that binds push, checks the network and, when online, fetches the app config,
 * applies its host and port to Config, then opens the main screen if logged in or the login screen
 * otherwise. onConnection runs the service call for an action code and onProcessData handles the
 * result for the same code. Both result branches post HANDLER_SHOW to mHandler, whose show() does
 * the routing. When offline, a dialog offers the network settings, and the screen closes either
 * way.
 */
package com.mall.ibbg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.pushservice.PushManager;
import com.mall.ibbg.activitys.BaseActivity;
import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.common.Config;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.StartConfigResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.ServerTimeService;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.PreferencesUtils;
import com.mall.ibbg.utils.SystemUtils;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

/**
 * @类名称 LodingActivity
 */
public class LodingActivity extends BaseActivity {
    /**
     * Action codes for onConnection and onProcessData. LOAD_SERVERTIME shares the value 9 with
     * HANDLER_UPDATA without conflict, because action codes and mHandler what-values are never
     * mixed here.
     */
    private final int LOAD_SERVERTIME = 9;
    private final int LOAD_APPCONFIG = 10;
    /**
     * Message codes for mHandler; onDestroy removes all three so none fires after destruction.
     */
    private final int HANDLER_SHOW = 1;
    private final int HANDLER_ALL = 8;
    private final int HANDLER_UPDATA = 9;

    @Override
    protected void onDisplay(String callerName, Activity caller, Object... params) {

    }

    @Override
    protected void onBack(Object... params) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load);
        //百度推送绑定
        PushManager.startWork(getApplicationContext(),
                0,
                getString(R.string.PUSH_KEY));

        // The offline check runs before any request, so no server call is made without a
        // connection.
        if (!SystemUtils.isNetworkAvailable(this)) {
            //提示网络连接错误
            try {
                // The positive button opens the system network settings and the negative one only
                // closes. Both finish this screen, so the user must launch the app again after
                // connecting.
                DialogUtil.showDialog(this, R.string.common_error_newwork, R.string.lable_open, R.string.lable_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        SystemUtils.openNetSetting(LodingActivity.this);
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

            } catch (Exception e) {
                // If the dialog cannot be shown, the screen closes rather than staying on an empty
                // loading view.
                e.printStackTrace();
                finish();
            }
        } else {
            initAll();

        }

    }

    private void initAll() {
        // Starts the config request; its result comes back to onProcessData under LOAD_APPCONFIG.
        connection(LOAD_APPCONFIG);
    }

    @Override
    public Object onConnection(int action, Object... values) throws BaseException {
        Object mObject = null;
        switch (action) {
            // Errors are caught and yield null, so onProcessData still navigates. An action not
            // listed here also returns null.
            case LOAD_SERVERTIME: {
                try {
                    mObject = new ServerTimeService().getServerTime();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case LOAD_APPCONFIG: {
                // Unlike the server-time branch, a BaseException from this call is not caught here
                // and leaves onConnection.
                mObject = new UserService().getAppConfig();
                break;
            }
        }
        return mObject;
    }

    @Override
    public void onProcessData(int action, Object object) {
        SimpleProgressDialog.dismiss();
        switch (action) {
            case LOAD_SERVERTIME: {
                if (!Utils.isNull(object)) {
                    String serverTime = object.toString();
                    // The server time must be a decimal string, or Long.valueOf throws. The stored
                    // offset is server minus local: server 1700 and local 1500 give 200, saved as
                    // the string "200" under TIME_STEMP.
                    IBBGApplication.getInstance().serverTime = Long.valueOf(serverTime);
                    long temp_time =
                            Long.valueOf(serverTime) - System.currentTimeMillis();
                    MyLog.error(getClass(), "tempTime:" + temp_time);
                    PreferencesUtils.putString(this, "TIME_STEMP", temp_time + "");
                }
                // Navigation goes ahead whether or not a time was received.
                mHandler.sendEmptyMessage(HANDLER_SHOW);
                break;
            }
            case LOAD_APPCONFIG: {
                MyLog.error(getClass(), "=====onPostExecute:" + object);
                // A null or differently typed result leaves Config.host and Config.port unchanged.
                // A non-numeric port makes Integer.parseInt throw NumberFormatException.
                if (!Utils.isNull(object) && object instanceof StartConfigResult.StartConfigData) {
                    StartConfigResult.StartConfigData data = (StartConfigResult.StartConfigData) object;
                    Config.host = data.ip;
                    Config.port = Integer.parseInt(data.port);
                    MyLog.error(getClass(), "host:" + Config.host + " port:" + Config.port);
                }
                mHandler.sendEmptyMessage(HANDLER_SHOW);
                break;
            }
        }
    }

    @Override
    public void onException(int action, BaseException e) {
        // No retry is offered: the dialog's only button closes the screen.
        SimpleProgressDialog.dismiss();
        showDialog();
    }

    private void showDialog() {
        //提示网络连接错误
        try {
            DialogUtil.showDialog(this,
                    "您当前网络不稳定，请检查后再次打开。", "确定", null, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            }, null);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages so show() cannot start another activity after this one is
        // destroyed.
        mHandler.removeMessages(HANDLER_SHOW);
        mHandler.removeMessages(HANDLER_ALL);
        mHandler.removeMessages(HANDLER_UPDATA);
        super.onDestroy();
    }

    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            // Only HANDLER_SHOW and HANDLER_ALL are acted on; any other code is ignored.
            switch (msg.what) {
                case HANDLER_SHOW:
                    show();
                    break;
                case HANDLER_ALL:
                    initAll();
                    break;
            }
        }
    };

    private void show() {
        if (IBBGApplication.getInstance().isLogin()) {
            startActivity(MainActivity.class);
        } else {
            startActivity(LoginActivity.class);
        }
        // Finishing after the next screen starts keeps this loading screen off the back stack.
        finish();
    }
}
