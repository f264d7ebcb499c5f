/*
 * Base activity for the app's screens: it wraps the content view, wires the title bar's back and
 * right buttons, and lays an empty or error panel over the content when there is no data. Requests
 * start in connection or sync, which record the action and params, then either show a progress
 * dialog and hand a BaseTask to a lazily created BaseExecutor or, when offline, show a
 * network-error panel. The panel's refresh button replays the recorded CONN_ACTION and params, so
 * that shared state links a failure back to a retry. The static dispatchProcessData overloads turn
 * a Response into a Handler message. Subclasses must call one of the overridden setContentView
 * methods before the title bar setters or the focus methods will do anything.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.common.NettyPushService;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.SystemUtils;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.utils.http.BaseExecutor;
import com.mall.ibbg.utils.http.BaseTask;
import com.mall.ibbg.utils.http.OnTaskHandlerListener;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Implements OnTaskHandlerListener so that this activity can be passed as the listener when the
 * executor is built in async, and exceptions come back through onException.
 */
public abstract class BaseActivity extends Activity implements OnTaskHandlerListener {

    public static final String KEY_TITLE_BAR = "KEY_TITLE_BAR";

    /**
     * Set to this in onCreate, so subclasses can reach the activity from inner classes without a
     * qualified this.
     */
    protected BaseActivity mMainActivity;

    protected final int MSG_SUCEED = 0x6;
    protected final int MSG_GET_FAIL = 0x7;
    protected final int ACTION_LOAD = 0x3;
    protected final int MSG_CANCEL_FAIL = 0x8;

    public boolean isLoding = false;

    /**
     * Action code of the last sync call; the default refresh button of the empty panel sends it
     * again.
     */
    protected int CONN_ACTION;

    /**
     * Created on first use in async and set back to null in stopTask, so the next request builds a
     * new executor.
     */
    protected BaseExecutor mConnectionTask;

    private PopupWindow menuWindow;

    public String title;

    /**
     * Arguments of the last sync call, kept so that a refresh can repeat the same request.
     */
    public Object[] params;

    /**
     * Looked up by R.id.im_more in initView and null when the layout has no such view, which is
     * why every title bar setter checks it first.
     */
    public RadioButton iv_right;

    private ImageView iv_left;

    protected abstract void onDisplay(String tag, Activity activity,
                                      Object... args);

    protected void onBack(Object... params) {

    }

    protected Object[] onBeforeKeyBack() {
        MyLog.info(getClass(), "物理返回键 --BaseActivity...............");
        return null;
    }

    private View getView() {
        View view = new View(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        view.setBackgroundColor(getResources().getColor(R.color.pop_bg));
        return view;
    }

    /**
     * Filled on the first call to getPopWindowBackGround and reused after that.
     */
    private Drawable mPopWinBg = null;

    /**
     * Root view given to setContentView; clearFocus and requestFocus rely on it, so they must only
     * run after a content view is set.
     */
    private View dataView;

    /**
     * Inflated once by getEmptyView and reused; it is added to or removed from the window's
     * content frame rather than built again.
     */
    private View emptyView;

    View.OnClickListener mOnClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 无标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainActivity = BaseActivity.this;
        MyLog.info(getClass(), "onCreate...");
        IBBGApplication.getInstance().add(this);

    }

    /**
     * Sends an intent with action ACTION_STOP to NettyPushService through startService; the
     * service itself decides what that action does.
     */
    public void stopPushService() {
        Intent notifyService = new Intent(this, NettyPushService.class);
        notifyService.setAction("ACTION_STOP");
        startService(notifyService);
    }
    /**
     * Same path as stopPushService, but with action ACTION_START and the order id carried under
     * the extra "key".
     */
    public void startPushService(String orderId) {
        Intent notifyService = new Intent(this, NettyPushService.class);
        notifyService.setAction("ACTION_START");
        notifyService.putExtra("key", orderId);
        startService(notifyService);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's layout_ attributes, and
        // super.setContentView then gives the view full-size parameters. initView runs afterwards
        // so that findViewById can see the title bar views.
        dataView = LayoutInflater.from(this).inflate(layoutResID, null);
        super.setContentView(dataView);
        initView();
    }

    @Override
    public void setContentView(View view) {
        dataView = view;
        super.setContentView(dataView);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * By default the back image finishes the activity and the right button gets a listener that
     * does nothing; the public setters below can replace either one.
     */
    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_back);
        if (!Utils.isNull(iv_left)) {
            iv_left.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }
        // The cast needs R.id.im_more to be a RadioButton in every layout that has it, or a
        // ClassCastException is thrown.
        iv_right = (RadioButton) findViewById(R.id.im_more);
        if (!Utils.isNull(iv_right)) {
            iv_right.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * 设置标题栏右边显示
     *
     * @param resid
     */
    public void setImageRightIcon(int resid) {
        if (!Utils.isNull(iv_right)) {
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setBackgroundResource(resid);
        }

    }

    /**
     * Turns the right radio button into a text button: a transparent drawable hides its check
     * mark, and horizontal padding from titbar_text_padding gives room around the text.
     */
    public void setRightTest(String title) {
        if (!Utils.isNull(iv_right)) {
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            int padding = (int) getResources().getDimension(R.dimen.titbar_text_padding);
            iv_right.setPadding(padding, 0, padding, 0);
            iv_right.setText(title);
        }
    }

    /**
     * 设置左边图标
     */
    public void setImageLeftIcon(int resid) {
        if (!Utils.isNull(iv_left)) {
            iv_left.setBackgroundResource(resid);
        }

    }

    public void hideImageLeftBar() {
        if (!Utils.isNull(iv_left)) {
            iv_left.setVisibility(View.GONE);
        }

    }

    public void hideImageRightBar() {
        if (!Utils.isNull(iv_right)) {
            iv_right.setVisibility(View.GONE);
        }
    }

    public void showImageRightBar() {
        if (!Utils.isNull(iv_right)) {
            iv_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置左边返回按钮事件Listener
     *
     * @param onClickListener
     */
    public void setLeftActionBarOnClickListener(OnClickListener onClickListener) {
        if (!Utils.isNull(iv_left)) {
            iv_left.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置获取右边按钮事件Listener
     *
     * @param onClickListener
     */
    public void setRightActionBarOnClickListener(OnClickListener onClickListener) {
        if (!Utils.isNull(iv_right)) {
            iv_right.setVisibility(View.VISIBLE);
            iv_right.setOnClickListener(onClickListener);
        }
    }

    private Drawable getPopWindowBackGround() {
        if (mPopWinBg == null) {
            mPopWinBg = getResources().getDrawable(R.drawable.pop_window_bg);
        }
        return mPopWinBg;
    }

    /**
     * Uses the empty_nodata icon and a refresh button that calls connection with the stored
     * CONN_ACTION and params.
     */
    public void setEmpty(String titleMsg) {
        setEmpty(titleMsg, getString(R.string.lable_refresh), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connection(CONN_ACTION, params);
            }
        });
    }

    /**
     * Used by showEmpty to show its own icon while keeping the same refresh behaviour.
     */
    private void setEmpty(String titleMsg, int iconId) {
        setEmpty(titleMsg, getString(R.string.lable_refresh), iconId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connection(CONN_ACTION, params);
            }
        });
    }

    public void setEmpty(String titleMsg, String btnstringId,
                         View.OnClickListener listenr) {
        setEmpty(titleMsg, btnstringId, R.drawable.empty_nodata, listenr);
    }

    public void setEmpty(int titleMsg, int btnstringId,
                         View.OnClickListener listenr) {

        setEmpty(getString(titleMsg), getString(btnstringId), listenr);

    }

    /**
     * The panel is added only when it has no parent, so repeated calls update the same panel
     * instead of stacking copies. A null listener hides the button, leaving only the message and
     * icon.
     */
    private void setEmpty(String titleMsg, String btnstringId, int iconId,
                          View.OnClickListener listenr) {
        if (Utils.isNull(getEmptyView().getParent())) {
            getFrameLayout().addView(getEmptyView(), getEmptyLayoutParams());

        }
        Button empty_btn = (Button) emptyView.findViewById(R.id.btn);
        ((TextView) emptyView.findViewById(R.id.msg)).setText(titleMsg);
        ((ImageView) emptyView.findViewById(R.id.icon))
                .setImageResource(iconId);
        if (!Utils.isNull(listenr)) {
            empty_btn.setVisibility(View.VISIBLE);
            empty_btn.setOnClickListener(listenr);
            empty_btn.setText(btnstringId);
        } else {
            empty_btn.setVisibility(View.GONE);
        }

    }

    public void clearFocus() {
        dataView.clearFocus();
        dataView.clearAnimation();
        dataView.cancelLongPress();
    }

    public void requestFocus() {
        dataView.requestFocus();
    }

    /**
     * When Utils.isNull reports params as null, sync is called with no varargs, and Java then
     * passes an empty array, so the stored params become an empty array.
     */
    public void connection(final int action, final Object... params) {
        if (!Utils.isNull(params)) {
            sync(action, params);
        } else {
            sync(action);
        }
    }

    public void hideEmpty() {
        // Checking emptyView directly first avoids inflating the panel only to find that there is
        // nothing to remove.
        if (emptyView != null && getEmptyView().getParent() != null) {
            getFrameLayout().removeView(getEmptyView());
        }
    }

    public void showEmpty() {
        setEmpty(getString(R.string.lable_network_error),
                R.drawable.new_network_fail_icon);
    }

    private FrameLayout getFrameLayout() {
        // android.R.id.content is the frame that holds the activity's content, so the empty panel,
        // added later as a child, draws on top of dataView.
        return (FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content);
    }

    private FrameLayout.LayoutParams mEmptyLayoutParams = null;

    private View getEmptyView() {
        if (emptyView == null)
            emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty, null);
        return emptyView;
    }

    /**
     * Built once: full width and height, with a top margin of title_height so the title bar below
     * stays visible and clickable.
     */
    private FrameLayout.LayoutParams getEmptyLayoutParams() {
        if (mEmptyLayoutParams == null) {
            mEmptyLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
            mEmptyLayoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.title_height);
        }
        return mEmptyLayoutParams;
    }

    public void connection(final int action) {
        sync(action);
    }

    public boolean isProgress = true;

    /**
     * Action and params are stored before the network check, so a refresh from the offline panel
     * repeats this same request. Offline, it closes any progress dialog, shows the network-error
     * panel and stops the current executor.
     */
    public void sync(int action, Object... params) {
        this.params = params;
        this.CONN_ACTION = action;
        if (SystemUtils.isNetworkAvailable(getApplicationContext())) {
            hideEmpty();
            SimpleProgressDialog.show(this);
            async(new BaseTask(action, params));
        } else {
            SimpleProgressDialog.dismiss();
            showEmpty();
            stopTask();
        }

    }

    /**
     * The executor is built with this activity as its listener and reused for later tasks until
     * stopTask clears it.
     */
    public void async(BaseTask task) {
        if (Utils.isNull(mConnectionTask)) {
            mConnectionTask = new BaseExecutor(this);
        }
        mConnectionTask.connectInPool(task);
    }

    /**
     * Disconnects the executor if one exists, calls pop on the application object, and drops the
     * executor reference so the next async call starts a new one.
     */
    public void stopTask() {
        MyLog.error(getClass(), "------stopTask----------");
        if (!Utils.isNull(mConnectionTask)) {
            mConnectionTask.disconnect();
            MyLog.error(getClass(), "------mConnectionTask close----------");
        }
        IBBGApplication.getInstance().pop();
        mConnectionTask = null;
    }

    /**
     * 启动activity
     *
     * @param cls
     */
    protected void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * 启动activity
     *
     * @param cls
     * @param bundle
     */
    protected void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * 设置标题栏文字
     *
     * @param resid
     */
    public void setTitleBar(int resid) {
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (!Utils.isNull(title)) {
            title.setText(resid);
        }
    }

    public void setTitleBar(String titlestr) {
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (!Utils.isNull(title)) {
            title.setText(titlestr);
        }
    }

    /**
     * This overload takes a String, so calls with a String argument bind here and set the tv_title
     * text instead of the window title that Activity.setTitle(CharSequence) sets.
     */
    public void setTitle(String titlestr) {
        TextView title = (TextView) findViewById(R.id.tv_title);
        if (!Utils.isNull(title)) {
            title.setText(titlestr);
        }
    }

    /**
     * Its arguments are ignored; it sets the back image to finish again, replacing any listener
     * set by setLeftActionBarOnClickListener.
     */
    public void onBackBar(Object... parem) {

        ImageView im = (ImageView) findViewById(R.id.iv_back);
        if (!Utils.isNull(im)) {
            im.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseActivity.this.finish();
                }
            });
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }

    protected boolean isHandlerBackKey() {
        return false;
    }

    protected void handlerBackKey() {

    }

    /**
     * The analytics resume here is paired with the pause in onPause, once for each visible period
     * of the activity.
     */
    @Override
    protected void onResume() {
        MyLog.info(getClass(), "*****onResume****");
        super.onResume();
        // 友盟统计
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPause(this);
    }

    @Override
    public void onException(int action, BaseException e) {
        SimpleProgressDialog.dismiss();
        setEmpty(e.getMessage().toString());
    }

    /**
     * Closes the popup menu if it is open, then stops network work.
     */
    protected void destroyAll() {
        if (!Utils.isNull(menuWindow)) {
            menuWindow.dismiss();
            menuWindow = null;
        }
        stopTask();
    }

    /**
     * Casts data to Response, so the caller must pass a Response or null; on failure it falls back
     * to the error_getorderlist string.
     */
    public static void dispatchProcessData(Context context, Handler mHandler, Object data, int msg_success, int msg_fail) {
        dispatchProcessData(context, mHandler, (Response) data, msg_success, msg_fail, R.string.error_getorderlist);
    }

    /**
     * 处理网络请求获取结果
     *
     * @param data
     * @param msg_success
     * @param msg_fail
     * @param stringId
     */
    public static void dispatchProcessData(Context context, Handler handler, Response data, int msg_success,
                                           int msg_fail, int stringId) {
        Message msg = handler.obtainMessage();
        if (!Utils.isNull(data)) {
            if (data.isSuccess && !Utils.isNull(data.obj)) {
                msg.what = msg_success;
                msg.obj = data.obj;
                if (msg.obj == null) {
                    msg.obj = data.message;
                }
            } else {
                msg.what = msg_fail;
                if (!Utils.isNull(data.message)) {
                    msg.obj = data.message;
                } else {
                    msg.obj = context.getString(stringId);
                }
            }
        } else {
            msg.what = msg_fail;
            msg.obj = context.getString(stringId);
        }
        handler.sendMessage(msg);
    }
    /**
     * 处理网络请求获取结果
     *
     * @param data
     * @param msg_success
     * @param msg_fail
     * @param stringId
     */
    public static void dispatchProcessData(Context context, Handler handler, Response data, int msg_success,
                                           int msg_fail, int stringId, boolean checkObj) {
        Message msg = handler.obtainMessage();
        if (!Utils.isNull(data)) {

            // When checkObj is false, a successful response with a null obj still counts as
            // success, and the message then carries data.message. On failure the progress dialog
            // is closed, and data.obj is sent in preference to the message.
            if (data.isSuccess && (!checkObj || (checkObj && !Utils.isNull(data.obj)))) {
                msg.what = msg_success;
                msg.obj = data.obj;
                if (msg.obj == null) {
                    msg.obj = data.message;
                }
            } else {
                SimpleProgressDialog.dismiss();
                msg.what = msg_fail;
                if (data.obj != null) {
                    msg.obj = data.obj;

                } else if (!Utils.isNull(data.message)) {
                    msg.obj = data.message;
                } else {
                    msg.obj = context.getString(stringId);
                }

            }
        } else {
            msg.what = msg_fail;
            msg.obj = context.getString(stringId);
        }
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        destroyAll();
        MyLog.error(getClass(), ">>>>>>----- onDestroy ----------");
        IBBGApplication.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
