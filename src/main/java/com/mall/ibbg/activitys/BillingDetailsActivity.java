/*
 * Shows the current customer's order billing records in a pull-to-refresh list and lets the user
 * cancel an order for an amount they enter. Each request starts with connection() and an action
 * code. onConnection builds the matching UserService call, and onProcessData turns the Response
 * into a message for mHandler. mHandler then updates the shared list, the page counter and the
 * adapter. mCurPage goes up only after a page that holds records arrives: a pull-down resets it to
 * 1 and replaces the list, and a pull-up appends the next page. A cancellation passes from a row
 * button through an amount dialog, an ACTION_MONEY message and an ACTION_CENCEL request, and a
 * successful cancel reloads the list from page 1.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mall.ibbg.R;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.MemberDealData;
import com.mall.ibbg.manager.bean.MemberDealResult;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.utils.DateUtil;
import com.mall.ibbg.utils.MyLog;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

import java.util.ArrayList;

public class BillingDetailsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2, TKCallBack {

    private PullToRefreshListView mListView;

    private BillingListAdapter mAdapter;

    /**
     * Read from the application cache in initUI and sent with every list request.
     */
    public String customerId;

    /**
     * Page number for the next list request. It starts at 1 and rises by one for each page that
     * returned records, so after the first load it is 2 and a pull-up asks for page 2.
     */
    public int mCurPage = 1;

    /**
     * Fixed page size sent with every list request.
     */
    public int pageSize = 20;

    /**
     * The ACTION_ codes pick the request built in onConnection and the branch taken in
     * onProcessData and onException.
     */
    private final int ACTION_GETLIST = 11;

    private final int ACTION_REFRESHLIST = 22;

    private final int ACTION_CENCEL = 34;

    /**
     * The MSG_ codes name the outcomes that mHandler reacts to.
     */
    private final int MSG_GETLIST_SUCEED = 33;

    private final int MSG_REFRESH_SUCEED = 44;

    private final int MSG_CANCEN_SUCEED = 40;

    /**
     * Used as a message code in mHandler alongside the MSG_ values, including MSG_GET_FAIL and
     * MSG_CANCEL_FAIL from BaseActivity, so all of these must stay distinct.
     */
    private final int ACTION_MONEY = 49;

    /**
     * Rows backing the adapter; they are changed only inside mHandler, which appends on each
     * loaded page and clears on refresh.
     */
    private ArrayList<MemberDealData.MemberDeal> list = new ArrayList<MemberDealData.MemberDeal>();

    /**
     * Set by a pull-up, so that an empty page then gives a "no more" toast instead of replacing
     * the list with the empty view.
     */
    private boolean isPullUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billlist);
        // initUI must run before loadData, because the request reads the customerId that initUI
        // sets.
        initUI();
        loadData();
    }

    private void loadData() {
        connection(ACTION_GETLIST);
    }

    private void initUI() {
        customerId = IBBGApplication.getInstance().cache.customerId;
        setTitleBar(R.string.lable_gb_details);
        hideImageRightBar();
        mListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_scrollview);
        mListView.getRefreshableView().setDivider(this.getResources().getDrawable(R.drawable.line__gary));
        mListView.setOnRefreshListener(this);
        // Only pull-down is allowed at first; mHandler switches the mode to BOTH once a page with
        // records arrives, which enables pull-up paging.
        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mAdapter = new BillingListAdapter();
        mListView.setAdapter(mAdapter);
    }

    private class BillingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows when Utils.isNull says the list is missing.
            return !Utils.isNull(list) ? list.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated and its holder stored as the view tag only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(BillingDetailsActivity.this, R.layout.order_detail_item, null);
                convertView.setTag(holder);
                holder.initViewHolder(convertView);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.setDataSource(list.get(position));
            return convertView;
        }

    }

    /**
     * Keeps one row's child views, so findViewById runs only once per inflated row.
     */
    private class ViewHolder {

        private TextView tv_amount;

        private TextView tv_customerId;

        private TextView tv_time;

        private TextView tv_text;

        private Button btn_ok;

        private void initViewHolder(View view) {
            tv_amount = (TextView) view.findViewById(R.id.tv_amount);
            tv_customerId = (TextView) view.findViewById(R.id.tv_customerId);
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            tv_text = (TextView) view.findViewById(R.id.tv_text);
            btn_ok = (Button) view.findViewById(R.id.btn_ok);
        }

        /**
         * Every branch sets the amount colour and the button visibility, because a recycled row
         * may still carry red text or a visible button from an earlier order.
         */
        private void setDataSource(final MemberDealData.MemberDeal detal) {
            if (!Utils.isNull(detal)) {
                tv_customerId.setText("订单号:" + detal.orderCode);
                btn_ok.setVisibility(View.VISIBLE);
                // Status codes outside 0 to 5 give null text from getStstus.
                tv_text.setText(getStstus(detal.status));
                tv_amount.setTextColor(getResources().getColor(R.color.black));
                // Only status 2 and 4 rows get a red amount and an active button, whose click
                // hands this record to callBack to open the amount dialog; a status 3 row, for
                // example, stays black with the button hidden.
                if (detal.status == 2 || detal.status == 4) {
                    tv_amount.setTextColor(getResources().getColor(R.color.red));
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            callBack(detal);
                        }
                    });
                }
                else {
                    btn_ok.setVisibility(View.GONE);
                }
                tv_amount.setText(detal.orderAmount + "");
                // If DateUtil.getSeconds throws on createTime, the raw value is shown instead.
                try {
                    tv_time.setText(DateUtil.getSeconds(detal.createTime));
                }
                catch (Exception e) {
                    tv_time.setText(detal.createTime + "");
                }
            }
        }
    }

    @Override
    public Object onConnection(int action, Object... params) throws BaseException {
        Response response = null;
        switch (action) {
            case ACTION_GETLIST:
            case ACTION_REFRESHLIST:
                // The initial load and a refresh both ask for page mCurPage; refreshData sets it
                // to 1 first, so a refresh always starts at page 1.
                response = new UserService().getDetalQuery(customerId, mCurPage, pageSize);
                break;
            case ACTION_CENCEL:
                // billNo comes from the last showDialog call, and params[0] is the amount string
                // carried by the ACTION_MONEY message, for example "30.0".
                response = new UserService().cancelOrder(billNo, params[0].toString());
                break;
        }
        return response;
    }

    @Override
    public void onProcessData(int action, Object obj) {
        SimpleProgressDialog.dismiss();
        if (action == ACTION_REFRESHLIST) {
            dispatchProcessData(BillingDetailsActivity.this, mHandler, (Response) obj, MSG_REFRESH_SUCEED, MSG_GET_FAIL, R.string.lable_error_not);
        }
        else if (action == ACTION_GETLIST) {
            dispatchProcessData(BillingDetailsActivity.this, mHandler, (Response) obj, MSG_GETLIST_SUCEED, MSG_GET_FAIL, R.string.lable_error_not);
        }
        else if (action == ACTION_CENCEL) {
            // Cancel results are turned into a message here. Both success and failure prefer
            // data.obj and fall back to data.message, and a null response becomes a failure
            // carrying the lable_error_not text.
            Message msg = mHandler.obtainMessage();
            Response data = (Response) obj;
            if (!Utils.isNull(data)) {
                if (data.isSuccess) {
                    msg.what = MSG_CANCEN_SUCEED;
                    msg.obj = data.obj;
                    if (msg.obj == null) {
                        msg.obj = data.message;
                    }
                }
                else {
                    msg.what = MSG_CANCEL_FAIL;
                    if (data.obj != null) {
                        msg.obj = data.obj;
                    }
                    else {
                        msg.obj = data.message;
                    }
                }
            }
            else {
                msg.what = MSG_CANCEL_FAIL;
                msg.obj = getString(R.string.lable_error_not);
            }
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDisplay(String lastClassName, Activity lastActivity, Object... params) {
    }

    @Override
    protected void onBack(Object... params) {
    }

    @Override
    public void onException(int action, BaseException e) {
        // A failed cancel only shows a toast, since the list is untouched. A failed list request
        // ends the pull-to-refresh animation and shows the error through setEmpty.
        if (action == ACTION_CENCEL) {
            SimpleProgressDialog.dismiss();
            ToastUtil.show(this, e.toString());
        }
        else {
            onLastRefreshScrollView();
            setEmpty(e.getMessage(), null, null);
        }
    }

    /**
     * Maps payment status codes 0 to 5 to the labels shown in each row; any other code returns
     * null.
     */
    public String getStstus(int status) {
        String statusText = null;
        switch (status) {
            case 0:
                statusText = "未支付";
                break;
            case 1:
                statusText = "支付失败";
                break;
            case 2:
                statusText = "支付成功";
                break;
            case 3:
                statusText = "申请退款";
                break;
            case 4:
                statusText = "退款失败";
                break;
            case 5:
                statusText = "退款成功";
                break;
        }
        return statusText;
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * It handles list results, cancel results and the amount from the dialog.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_FAIL:
                    ToastUtil.show(BillingDetailsActivity.this, msg.obj.toString());
                    break;
                case MSG_CANCEL_FAIL:
                    ToastUtil.show(BillingDetailsActivity.this, msg.obj.toString());
                    break;
                case MSG_GETLIST_SUCEED:
                    // A missing result or empty data means there are no records. After a pull-up
                    // this only shows a toast; otherwise the empty view is shown.
                    if (Utils.isNull(msg.obj) || Utils.isNull(((MemberDealResult) msg.obj).data)
                            || ((MemberDealResult) msg.obj).data.isEmpty()) {
                        if (isPullUp) {
                            ToastUtil.show(BillingDetailsActivity.this, R.string.lable_not_more);
                        }
                        else {
                            setEmpty(getString(R.string.lable_not_data), null, null);
                        }
                    }
                    else {
                        MemberDealResult temp = (MemberDealResult) msg.obj;
                        if (!Utils.isNull(temp.data) && !Utils.isNull(temp.data)) {
                            // Advances the page only after records arrive, so page 2 makes
                            // mCurPage 3. It then appends the rows and enables pull-up.
                            mCurPage++;
                            list.addAll(temp.data);
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                            mAdapter.notifyDataSetChanged();
                        }
                        else {
                            if (isPullUp) {
                                ToastUtil.show(BillingDetailsActivity.this, R.string.lable_not_more);
                            }
                        }
                    }
                    // Ends the refresh indicator whether or not records came back.
                    onLastRefreshScrollView();
                    break;
                case MSG_REFRESH_SUCEED:
                    if (!Utils.isNull(msg.obj)) {
                        MemberDealResult tem = (MemberDealResult) msg.obj;
                        // A refresh replaces rather than appends. The list is cleared as soon as a
                        // non-null result arrives, even one with no records, and mCurPage moves
                        // from 1 to 2 only when records came back.
                        list.clear();
                        if (tem != null && tem.data != null && !tem.data.isEmpty()) {
                            mCurPage++;
                            list.addAll(tem.data);
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    onLastRefreshScrollView();
                    break;
                case MSG_CANCEN_SUCEED:
                    ToastUtil.show(BillingDetailsActivity.this, msg.obj.toString());
                    // Reloads from page 1 so that the cancelled order's new status appears.
                    refreshData();
                    break;
                case ACTION_MONEY:
                    // The amount entered in the dialog becomes the only parameter of the cancel
                    // request.
                    connection(ACTION_CENCEL, msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * Shared ending for list requests: it dismisses progress, stops the pull-to-refresh indicator
     * and stamps the label with DateUtil.getTime.
     */
    private void onLastRefreshScrollView() {
        SimpleProgressDialog.dismiss();
        mListView.onRefreshComplete();
        mListView.setLastUpdatedLabel("上次刷新时间：" + DateUtil.getTime());
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        refreshData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Marks paging so that an empty next page is reported as "no more". loadData then requests
        // mCurPage without resetting it.
        isPullUp = true;
        loadData();
    }

    private void refreshData() {
        // Makes onConnection ask for page 1; the MSG_REFRESH_SUCEED branch then clears the old
        // rows.
        mCurPage = 1;
        connection(ACTION_REFRESHLIST);
    }

    @Override
    public void callBack(MemberDealData.MemberDeal datal) {
        showDialog(datal);
    }

    /**
     * Order code of the row whose dialog was opened last. onConnection reads it for ACTION_CENCEL,
     * so it must be set before the amount message is handled.
     */
    private String billNo;

    private void showDialog(final MemberDealData.MemberDeal datal) {
        // Stored before the dialog opens, so the later cancel request targets this order.
        billNo = datal.orderCode;
        try {
            DialogUtil.showInputDialog(this, getString(R.string.lable_order_cancel), getString(R.string.lable_ok), getString(R.string.lable_cancel), new DialogUtil.EditTextListener() {

                @Override
                public void onRsult(double money) {
                    MyLog.info(getClass(), money + "");
                    // Amounts above the order total reopen the dialog. With orderAmount 50,
                    // entering 60 shows a toast and the dialog again, while 30 or exactly 50 is
                    // accepted and sent on as "30.0" or "50.0".
                    if (money > datal.orderAmount) {
                        ToastUtil.show(BillingDetailsActivity.this, "输入金额大于当前订单总额，请重新输入");
                        showDialog(datal);
                    }
                    else {
                        // The amount goes through mHandler, whose ACTION_MONEY branch starts the
                        // cancel request.
                        Message msg = mHandler.obtainMessage();
                        msg.obj = money + "";
                        msg.what = ACTION_MONEY;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
