/*
 * Shows one order's detail screen. onCreate reads the order id and mode flags from the Intent, and
 * getOrderDetail sends ACTION_GETORDERDETAIL through connection. onConnection picks the
 * OrderService call, and onProcessData routes the Response to mHandler as MSG_* codes. A
 * successful load stores data, and initData fills the views and chooses between a refund
 * countdown, a ship action and the refund block. The ship and refund dialogs send their own
 * actions; on success notifyOrder broadcasts the change and reloads the detail.
 */
package com.mall.ibbg.activitys.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.activitys.BaseActivity;
import com.mall.ibbg.common.Config;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.order.OrderDataDetailResult;
import com.mall.ibbg.manager.bean.order.OrderDataResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.OrderService;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.PreferencesUtils;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.tsz.afinal.FinalBitmap;

public class OrderDetailActivity extends BaseActivity {
    /**
     * ACTION_* values are request codes passed to connection and onConnection, while MSG_* values
     * are Handler message codes; ACTION_FH is also used as a message code, sent by the ship
     * dialog.
     */
    private final static int ACTION_GETORDERDETAIL = 1;
    private final static int ACTION_CONFIRM_ORDER = 3;
    private final static int MSG_GETORDER_SUCCESS = 5;
    private final static int MSG_GETORDER_FAIL = 6;
    private final static int MSG_CONFIRM_SUCCESS = 9;
    private static final int MSG_TK_SUCCESS = 12;
    private static final int MSG_TK_FAIL = 13;
    private static final int ACTION_TK_SUCEED = 14;
    private static final int ACTION_TK = 4;
    private static final int MSG_CONSUME_SUCCESS = 16;
    private static final int MSG_CONSUME_FAIL = 17;
    private static final int ACTION_CONSUME = 20;
    private static final int MSG_GETORDERSET_FAIL = 8;
    /**
     * Intent extra names: ORDER_ID carries the order id, while for STATUS and ZXING only their
     * presence, as judged by Utils.isNull, switches on isDetail or isInput.
     */
    public static final String ORDER_ID = "orderId";
    public String mOrderId;
    public OrderDataResult data;
    public static final String STATUS = "STATUS";
    public static final String ZXING = "ZXING";
    public boolean isDetail;

    private final int ACTION_UNREFUND = 10;
    private final int ACTION_REFUND = 11;
    private final int ACTION_FH = 99;

    public TextView tv_fs;
    public TextView tv_address;
    public TextView tv_pay_fs;
    public TextView order_business_name;
    public TextView order_status;
    public TextView tv_date;
    public TextView iv_goods_title;
    public TextView iv_goods_price;
    public TextView tv_count;
    public TextView tv_num;
    public TextView tv_orderno;
    public TextView tv_order_date;
    public TextView tv_orderno_tk;
    public TextView tv_tk_type;
    public TextView tv_tk_money;
    public TextView tvTime;
    public ImageView iv_goods_image;
    public int mType;
    private SimpleDateFormat mFormat = null;
    /**
     * Clock offset in milliseconds, loaded once from preferences by getTime; -1 means it is not
     * loaded yet.
     */
    private long mTimeStemp = -1;
    public boolean isInput = false;
    /**
     * Set while the countdown is shown, so the first non-positive tick after a running countdown
     * triggers exactly one reload.
     */
    public boolean isDownTime = false;

    /**
     * Countdown tick: it reschedules itself every 1000 ms while time remains and shows the
     * remaining milliseconds as a clock reading, so a getTime of 30,000 shows 00:00:30. When time
     * runs out it stops, hides tv_date and, if a countdown was running, reloads the detail.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            long time = getTime();
            MyLog.error(getClass(), "time:" + time);
            if (time > 0) {
                tv_date.setVisibility(View.VISIBLE);
                mHandler.postDelayed(mRunnable, 1000);
                if (mFormat == null) {
                    mFormat = new SimpleDateFormat("HH:mm:ss");
                    // GMT keeps the device time-zone offset out of the formatted duration, so a
                    // Date built from 30,000 ms reads 00:00:30 rather than being shifted by hours.
                    mFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                }
                isDownTime = true;
                String last = mFormat.format(new Date(time));
                tv_date.setText(getString(R.string.order_time_obsolete, last));
            } else {
                mHandler.removeCallbacks(mRunnable);
                tv_date.setVisibility(View.GONE);
                if (isDownTime) {
                    isDownTime = false;
                    getOrderDetail();
                }
            }
        }
    };

    /**
     * Created with the Activity on the main thread; the base dispatch runs first, then the switch
     * acts on the codes passed to dispatchProcessData and on ACTION_FH from the ship dialog.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
            case MSG_GETORDERSET_FAIL:
                if (msg.obj != null) {
                    // A load failure shows the empty state with the message text; a null message
                    // leaves the screen as it is.
                    setEmpty(msg.obj.toString());
                }
                break;
            case MSG_GETORDER_SUCCESS:
                Object ob = msg.obj;
                if (ob != null && ob instanceof OrderDataDetailResult) {
                    OrderDataDetailResult dataResult = (OrderDataDetailResult)ob;
                    // A payload of another type keeps the previous data, and initData still runs
                    // on it.
                    data = dataResult.data;
                }
                initData();
                break;
            case MSG_GETORDER_FAIL:
                if (msg.obj != null) {
                    ToastUtil.show(OrderDetailActivity.this, msg.obj.toString());
                }
                break;
            case MSG_TK_SUCCESS:
            case MSG_CONSUME_SUCCESS:
                // Success messages must carry a message object because toString is called on it
                // directly; notifyOrder then broadcasts and reloads.
                ToastUtil.show(getApplication(), msg.obj.toString());
                notifyOrder();
                break;
            case MSG_TK_FAIL:
            case MSG_CONSUME_FAIL:
                if (msg.obj != null) {
                    ToastUtil.show(getApplication(), msg.obj.toString());
                }
                break;
            case ACTION_FH:
                connection(ACTION_CONSUME);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Intent intent = getIntent();
        // Cleared first, so when there is no Intent the id stays null and the detail request is
        // sent with a null id.
        mOrderId = null;
        if (intent != null) {
            // The caller's ACTION_KEY value is kept and echoed back unchanged in notifyOrder's
            // broadcast.
            mType = intent.getIntExtra(OrderBroadcastReceiver.ACTION_KEY, 0);
            mOrderId = intent.getStringExtra(ORDER_ID);
            if (!Utils.isNull(intent.getStringExtra(STATUS))) {
                isDetail = true;
            }
            if (!Utils.isNull(intent.getStringExtra(ZXING))) {
                isInput = true;
            }
        }
        // initUI runs first because initData later writes into the views it looks up.
        initUI();
        getOrderDetail();
    }

    private void initUI() {
        setTitleBar(R.string.order_detail);
        hideImageRightBar();
        // The refund and button layouts start hidden until initData decides which of them to show.
        isLayoutVisible(false);

        tv_fs = (TextView)findViewById(R.id.tv_fs);
        tv_address = (TextView)findViewById(R.id.tv_address);

        tv_pay_fs = (TextView)findViewById(R.id.tv_pay_fs);

        order_business_name = (TextView)findViewById(R.id.order_business_name);

        order_status = (TextView)findViewById(R.id.order_status);
        tv_date = (TextView)findViewById(R.id.tv_date);

        iv_goods_title = (TextView)findViewById(R.id.iv_goods_title);
        iv_goods_price = (TextView)findViewById(R.id.iv_price);
        tv_count = (TextView)findViewById(R.id.tv_count);
        tv_num = (TextView)findViewById(R.id.tv_num);

        tv_orderno = (TextView)findViewById(R.id.tv_orderno);
        tv_order_date = (TextView)findViewById(R.id.tv_order_date);

        tv_orderno_tk = (TextView)findViewById(R.id.tv_orderno_tk);
        tv_tk_type = (TextView)findViewById(R.id.tv_tk_type);
        tv_tk_money = (TextView)findViewById(R.id.tv_tk_money);
        tvTime = (TextView)findViewById(R.id.tv_time);
        iv_goods_image = (ImageView)findViewById(R.id.iv_goods_image);

    }

    /**
     * Returns milliseconds left until longRefundTime + 60 * Config.REFUND_MINUTES * 1000, measured
     * against the device clock plus the stored TIME_STEMP offset. Example: refund at 1,000,000, window 60,000,
     * corrected now 1,030,000 gives 30,000. Returns 0 when longRefundTime is empty. data must
     * already be loaded.
     */
    private long getTime() {
        long time = 0;
        if (!Utils.isNull(data.longRefundTime)) {
            if (mTimeStemp == -1) {
                // Read once per Activity; a stored value that is not a number makes Long.valueOf
                // throw NumberFormatException, and data.longRefundTime must likewise parse as a
                // long.
                mTimeStemp = Long.valueOf(PreferencesUtils.getString(this, "TIME_STEMP", "0"));
            }
            long now = System.currentTimeMillis();
            now += mTimeStemp;
            // 60 * Config.REFUND_MINUTES * 1000 is evaluated in int before being added to the
            // long, so it stays exact only while REFUND_MINUTES is at most 35,791.
            time = Long.parseLong(data.longRefundTime) + 60 * Config.REFUND_MINUTES * 1000;
            MyLog.error(getClass(), String.valueOf(time));
            MyLog.error(getClass(), String.valueOf(now));
            time = time - now;
        }
        return time;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pending ticks; only initData posts mRunnable again, so the countdown stays
        // stopped until a detail load succeeds.
        mHandler.removeCallbacks(mRunnable);
    }

    private void getOrderDetail() {
        connection(ACTION_GETORDERDETAIL);
    }

    @Override
    public Object onConnection(int action, Object... param) throws BaseException {
        Response response = null;
        switch (action) {
        case ACTION_GETORDERDETAIL:
            // isDetail, set by the STATUS extra, selects the single-argument getOrderDetail;
            // otherwise the customer id from the application cache is sent with the order id.
            if (isDetail) {
                response = new OrderService().getOrderDetail(mOrderId);
            } else {
                response =
                    new OrderService().getOrdersDetail(mOrderId, IBBGApplication.getInstance().cache.customerId);
            }
            break;
        case ACTION_TK:
            response = new OrderService().orderOperator(mOrderId, param[0].toString(), param[1].toString());
            break;
        case ACTION_TK_SUCEED:
            response = new OrderService().orderOperator(mOrderId, param[0].toString(), "");
            break;
        case ACTION_CONSUME:
            // Uses the loaded order's id rather than mOrderId, so data must already be loaded; the
            // ship action is offered only after initData has run on it.
            response = new OrderService().onConsume(data.id);
            break;
        }
        return response;
    }

    @Override
    public void onProcessData(int action, Object data) {
        SimpleProgressDialog.dismiss();
        switch (action) {
        case ACTION_GETORDERDETAIL:
            dispatchProcessData(this, mHandler, (Response)data, MSG_GETORDER_SUCCESS, MSG_GETORDERSET_FAIL,
                R.string.error_getorderlist);
            break;
        case ACTION_TK:
        case ACTION_TK_SUCEED:
            // Either refund action also forces a gift-order count reload that bypasses its
            // needs-update flag, so GiftOrderCount listeners receive the new count.
            GiftOrderCount.getInstance(this).requestOrderCount(true);
            dispatchProcessData(this, mHandler, (Response)data, MSG_TK_SUCCESS, MSG_TK_FAIL,
                R.string.error_getorderlist, false);
            break;
        case ACTION_CONSUME:
            dispatchProcessData(this, mHandler, (Response)data, MSG_CONSUME_SUCCESS, MSG_CONSUME_FAIL,
                R.string.error_getorderlist, false);
            break;
        }
    }

    @Override
    public void onException(int action, BaseException e) {
        SimpleProgressDialog.dismiss();
        switch (action) {
        case ACTION_GETORDERDETAIL:
            // Errors while loading the detail go to BaseActivity's handling; every other action
            // only shows the exception text as a toast.
            super.onException(action, e);
            break;
        default:
            ToastUtil.show(getApplicationContext(), e.toString());
            break;
        }
    }

    public void isLayoutVisible(boolean flgs) {
        if (flgs) {
            findViewById(R.id.layout_tk).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_btn).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_tk).setVisibility(View.GONE);
            findViewById(R.id.layout_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Clears the ticks only if a countdown is marked running, and leaves isDownTime set.
     */
    public void stopDownTime() {
        if (isDownTime) {
            mHandler.removeCallbacks(mRunnable);
            tv_date.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the screen mode from data.refunding and data.status, then fills the common fields;
     * when data is null nothing changes.
     */
    private void initData() {
        if (!Utils.isNull(data)) {

            // Example: refunding 1 with status 6 takes this branch and starts the countdown when
            // refund details exist, while refunding 1 with status 4 falls to the else branch and
            // can show the refund amount block.
            if (data.refunding == 1 && (data.status == 2 || data.status == 6)) {
                // 已经申请退款
                if (!Utils.isNull(data.commodityOrderRefund)) {
                    tvTime.setText("申请退款时间：");
                    tv_order_date.setText(data.refundTime);
                    tv_tk_money.setText("￥" + data.commodityOrderRefund.refundAmount);
                    mHandler.post(mRunnable);

                    isLayoutVisible(true);

                } else {
                    isLayoutVisible(false);
                }
                hideRight();
            } else {
                // 未申请退款
                tv_order_date.setText(data.createTime);
                tvTime.setText("下单时间：");
                stopDownTime();
                isLayoutVisible(false);
                // The ship button and the title-bar action appear only for refunding 0, status 2
                // and an Intent carrying ZXING; both open the same confirmation dialog.
                if (data.refunding == 0 && data.status == 2 && isInput) {
                    findViewById(R.id.btn_sub).setVisibility(View.VISIBLE);
                    setRightTest(getString(R.string.lable_fh));
                    setRightActionBarOnClickListener(clickListener);
                } else {
                    hideRight();
                    switch (data.status) {
                    case 4:
                    case 7:
                    case 8:
                        // For statuses 4, 7 and 8 only the refund layout is shown, and only when
                        // refund details exist; the button layout stays hidden by the
                        // isLayoutVisible(false) call above.
                        if (!Utils.isNull(data.commodityOrderRefund)) {
                            tv_tk_money.setText("￥" + data.commodityOrderRefund.refundAmount);
                            findViewById(R.id.layout_tk).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.layout_tk).setVisibility(View.GONE);
                        }
                        break;
                    default:
                        isLayoutVisible(false);
                        break;
                    }
                }
            }
            tv_fs.setText("门店自提");
            tv_address.setText(data.address + "\n" + data.contact + "   " + data.tel);
            tv_pay_fs.setText(data.payType);
            order_business_name.setText(data.storeName);
            order_status.setText(data.statusDesc);
            iv_goods_title.setText(data.goodsName);
            iv_goods_price.setText("￥" + data.price);
            tv_count.setText(data.goodsQuantity);
            tv_num.setText("￥" + data.goodsAmount);
            tv_orderno.setText(data.orderNo);
            tv_orderno_tk.setText(data.refundOrderNo);
            tv_tk_type.setText(data.refundType);
            FinalBitmap.create(getApplication()).display(iv_goods_image, data.image);
        }
    }

    /**
     * Broadcasts RECEIVER_ACTION_STATUS with the original mType under ACTION_KEY, which
     * OrderBroadcastReceiver passes to its callback, and then reloads this order.
     */
    public void notifyOrder() {
        Intent intent = new Intent();
        intent.putExtra(OrderBroadcastReceiver.ACTION_KEY, mType);
        intent.setAction(OrderBroadcastReceiver.RECEIVER_ACTION_STATUS);
        this.sendBroadcast(intent);
        getOrderDetail();
    }

    /**
     * Hides both entry points to the ship dialog: the btn_sub button and the right title-bar item.
     */
    public void hideRight() {
        findViewById(R.id.btn_sub).setVisibility(View.GONE);
        hideImageRightBar();
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            onFHDialog();
        }
    };

    public void onSub(View v) {
        onFHDialog();
    }

    public void onRefund(View v) {
        onRefundDialog();
    }

    public void onUnRefund(View v) {
        onUnRefundDialog();
    }

    @Override
    protected void onDisplay(String callerName, Activity caller, Object... params) {

    }

    @Override
    protected void onBack(Object... params) {

    }

    private void onRefundDialog() {
        try {
            DialogUtil.showDialog(this, getString(R.string.lable_tk), getString(R.string.lable_ok),
                getString(R.string.lable_cancel), true, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming sends ACTION_TK_SUCEED with operation "0" and an empty
                        // reason.
                        connection(ACTION_TK_SUCEED, "0");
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

    private void onUnRefundDialog() {
        try {
            DialogUtil.showInputDialog(this, getString(R.string.lable_un_refund), getString(R.string.lable_ok),
                getString(R.string.lable_cancel), new DialogUtil.EditTextInputListener() {
                    @Override
                    public void onRsult(String msg) {
                        // Sends ACTION_TK with operation "1" and the text the user typed as the
                        // reason.
                        connection(ACTION_TK, "1", msg);
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onFHDialog() {
        try {
            DialogUtil.showDialog(this, "确定发货吗?", "确定", "取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int arg1) {
                    // Posts ACTION_FH to mHandler, which then starts the ACTION_CONSUME request.
                    mHandler.sendEmptyMessage(ACTION_FH);
                    dialog.dismiss();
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
}
