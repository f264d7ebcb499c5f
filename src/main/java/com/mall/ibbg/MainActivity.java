/*
 * Home screen for a logged-in user that shows three account amounts and reloads them on every
 * resume and on each pull-down. loadData requests ACTION_LOAD, and onConnection fetches the
 * account for the cached customer id. onProcessData passes the Response to dispatchProcessData
 * with mHandler, which either fills the amounts or shows a toast and then always ends the refresh
 * indicator. Buttons open the wallet, billing, order and scan screens. The back key and logout
 * both ask for confirmation in a dialog first.
 */
package com.mall.ibbg;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.mall.ibbg.activitys.BaseActivity;
import com.mall.ibbg.activitys.BillingDetailsActivity;
import com.mall.ibbg.activitys.CaptureActivity;
import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.activitys.SettingsActivity;
import com.mall.ibbg.activitys.WalletActivity;
import com.mall.ibbg.activitys.order.OrderListActivity;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.user.UserData;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.utils.DateUtil;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.UpdateManager;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class MainActivity extends BaseActivity implements
        PullToRefreshBase.OnRefreshListener {

    /**
     * These labels show, in order, the clearedAmount, notClearedAmount and totalAmount fields of
     * UserData.UserInfo.
     */
    private TextView tv_score;
    private TextView tv_coupon;
    private TextView tv_number;

    private PullToRefreshScrollView mScrollView;

    /**
     * MSG_SUCEED carries UserData and MSG_GET_FAIL carries an object shown as a toast. These codes
     * must match the ones passed to dispatchProcessData. Every message, including unknown ones, ends
     * the refresh indicator.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCEED:
                    initData((UserData) msg.obj);
                    break;
                case MSG_GET_FAIL:
                    ToastUtil.show(MainActivity.this, msg.obj.toString());
                    break;
            }
            onLastRefreshScrollView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before any handler message or exception callback, because
        // onLastRefreshScrollView dereferences mScrollView. Loading starts only in onResume, which
        // follows onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //百度推送绑定
        PushManager.startWork(getApplicationContext(),
                0,
                getString(R.string.PUSH_KEY));
        checkUp();
        initUI();
    }


    private void checkUp() {
        // Creates the update checker on each onCreate, so the check repeats whenever this screen
        // is recreated.
        UpdateManager updateManager=new UpdateManager(this,false);
        updateManager.checkUpdate();
    }
    @Override
    protected void onDisplay(String callerName, Activity caller,
                             Object... values) {

    }

    @Override
    protected void onBack(Object... values) {

    }

    private void initUI() {
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_coupon = (TextView) findViewById(R.id.tv_coupon);
        tv_number = (TextView) findViewById(R.id.tv_number);
        mScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // Sets the header text for the pull, refreshing and release states of the pull-to-refresh
        // view.
        mScrollView.getLoadingLayoutProxy().setPullLabel(
                getResources().getString(R.string.xlistview_header_hint_normal));
        mScrollView.getLoadingLayoutProxy().setRefreshingLabel(
                getResources().getString(R.string.xlistview_header_hint_loading));
        mScrollView.getLoadingLayoutProxy().setReleaseLabel(
                getResources().getString(R.string.xlistview_header_hint_ready));
        // Only a pull down from the top triggers a refresh; each one calls onRefresh and then
        // loadData.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(this);
        findViewById(R.id.im_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(SettingsActivity.class);
            }
        });
    }

    /**
     * 点击积分余额
     * @param v
     */
    public void onWallet(View v) {
            // Public with a single View parameter, the signature that android:onClick in a layout
            // requires; the three handlers below use the same form.
            startActivity(WalletActivity.class);
    }

    /**
     * 点击结算明细
     * @param v
     */
    public void onDetails(View v) {
            startActivity(BillingDetailsActivity.class);
    }

    /**
     * 点击订单管理
     * @param v
     */
    public void onOrders(View v) {
            startActivity(OrderListActivity.class);
    }

    /**
     * 点击确认核销
     * @param v
     */
    public void onCapture(View v) {
            startActivity(CaptureActivity.class);
    }

    /**
     * 点击退出登录
     * @param v
     */
    public void onLoginOut(View v) {
        try {
            // Confirming finishes this screen, then clears the user data and opens login. The
            // finishing activity can still start the next one, because it has not been destroyed
            // yet. Cancel only dismisses the dialog.
            DialogUtil.showDialog(this, getString(R.string.lable_login_out_title),
                    getString(R.string.lable_ok), getString(R.string.lable_cancel), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            MainActivity.this.finish();
                            showLogin();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the amounts after returning from the wallet, billing
        // or order screens.
        loadData();
    }

    private void loadData() {
        // ACTION_LOAD is the account request. The same code must be used here, in onConnection and in
        // onProcessData.
        connection(ACTION_LOAD);
    }

    @Override
    public Object onConnection(int action, Object... params)
            throws BaseException {
        Object mObject = null;
        switch (action) {
            case ACTION_LOAD:
                // Reads the customer id from the application cache, so a user must be stored there
                // before this screen loads.
                mObject = new UserService().getAccount(IBBGApplication.getInstance().cache.customerId);
                break;
        }
        // An action other than ACTION_LOAD returns null.
        return mObject;
    }

    @Override
    public void onProcessData(int action, Object data) {
        SimpleProgressDialog.dismiss();
        switch (action) {
            case ACTION_LOAD:
                // MSG_SUCEED and MSG_GET_FAIL here must match the cases handled in mHandler.
                dispatchProcessData(this, mHandler, (Response) data, MSG_SUCEED, MSG_GET_FAIL,
                        R.string.lable_error_not);
                break;
        }
    }

    private void initData(UserData data) {
        // A null UserData or null inner data leaves the labels unchanged. For example,
        // clearedAmount 12.5 displays as "￥12.5".
        if (data!= null&& data.data!= null) {
            UserData.UserInfo us = data.data;
            tv_score.setText("￥"+us.clearedAmount);
            tv_coupon.setText("￥"+us.notClearedAmount);
            tv_number.setText("￥" + us.totalAmount);
        }
    }

    @Override
    public void onException(int action, BaseException e) {
        // Ends the refresh indicator before the toast, so a failed request does not leave the
        // spinner running.
        onLastRefreshScrollView();
        ToastUtil.show(this, e.toString());
    }

    /**
     * 停止刷新
     */
    private void onLastRefreshScrollView() {
        // Dismisses the progress dialog, stops the pull-to-refresh animation and stamps the header
        // with the current time from DateUtil.
        SimpleProgressDialog.dismiss();
        mScrollView.onRefreshComplete();
        mScrollView.setLastUpdatedLabel("上次刷新时间：" + DateUtil.getTime());
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        loadData();
    }

    /**
     * 屏蔽返回键
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Only the first back press opens the exit dialog and is consumed. Held-key repeats, with
        // a repeat count above zero, and other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            showExitDialog();
            flag =  true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 点击返回键显示的dialog
     */
    private void showExitDialog() {
        try {
            DialogUtil.showDialog(this, getString(R.string.lable_exit_is),
                    getString(R.string.lable_ok), getString(R.string.lable_cancel), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming exits through the application object rather than
                            // finishing only this activity.
                            IBBGApplication.getInstance().exit();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录
     */
    private void showLogin() {
        // Clears the stored user data before login opens, so the login screen starts with no saved
        // session.
        IBBGApplication.getInstance().clearUserData();
        startActivity(LoginActivity.class);
    }
}
