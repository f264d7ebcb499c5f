/*
 * Looks up an order by the ORDER_NO extra, shows its package name and lets the user confirm it.
 * onCreate starts the ACTION_ORDER_DETAIL request, and onConnection runs it through
 * PartySellerService. onProcessData hands the result to dispatchProcessData with the detail
 * success and fail codes for msgHandler. A successful detail sets orderId, which onSubmit needs:
 * with an orderId it asks for confirmation and runs ACTION_SUBMIT, and without one it goes back to
 * CaptureActivity. The confirm result takes the same handler path and, when true, opens
 * CaptureScueedActivity and finishes.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.bean.PartyResult;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.manager.service.PartySellerService;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.utils.Utils;
import com.mall.ibbg.view.dialog.DialogUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class CaptureYueActivity extends BaseActivity {
    private TextView tvName;
    private String orderName;
    /**
     * Set only by initPartyData from a detail result that has data; while it is null, onSubmit
     * returns to CaptureActivity instead of confirming.
     */
    private String orderId;
    private String orderNo;
    /**
     * Message codes go in msg.what for msgHandler and action codes go to connection, so each set
     * only needs unique values within itself.
     */
    private final int MSG_ORDER_DETAIL_SUCCESS = 1;
    private final int MSG_ORDER_DETAIL_FAIL = 2;
    private final int ACTION_ORDER_DETAIL=3;
    private final int ACTION_SUBMIT=4;
    private final int MSG_SUBMIT_SUCCESS=55;
    private final int MSG_SUBMIT_FAIL=66;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the request at the end of onCreate, because onConnection passes this value
        // to orderDetail.
        orderNo=getIntent().getStringExtra("ORDER_NO");
        setContentView(R.layout.layout_yp);
        hideImageRightBar();
        setTitle("订单详情");
        tvName=(TextView) findViewById(R.id.tv_name);
        connection(ACTION_ORDER_DETAIL);
    }
    @Override
    public Object onConnection(int action, Object... params) throws BaseException {
        switch (action) {
            case ACTION_ORDER_DETAIL:
                try {
                    // A BaseException here is printed and not rethrown, so control leaves the
                    // switch and returns null instead of reaching onException.
                    return new PartySellerService().orderDetail(orderNo);
                } catch (BaseException e) {
                    e.printStackTrace();
                }

                break;
            // A BaseException from the confirm is passed on, so onException shows its message.
            case ACTION_SUBMIT:
                try {
                    return new PartySellerService().confirmorder(orderId);
                } catch (BaseException e) {
                    e.printStackTrace();
                    throw e;
                }
            default:
                return null;
        }

        return null;
    }
    @Override
    public void onProcessData(int action, Object data) {
        switch (action) {
            case ACTION_ORDER_DETAIL:
                // msgHandler expects a PartyResult with the success code and an obj it can turn
                // into text with the fail code.
                dispatchProcessData(this, msgHandler, data, MSG_ORDER_DETAIL_SUCCESS, MSG_ORDER_DETAIL_FAIL);
                break;
            case ACTION_SUBMIT:
                // On success msg.obj is true, which initResponse receives; a refusal carries
                // 提交失败 to toast.
                Message msg=msgHandler.obtainMessage();
                if ((Boolean) data) {
                    msg.obj=true;
                    msg.what=MSG_SUBMIT_SUCCESS;
                }else {
                    msg.obj="提交失败";
                    msg.what=MSG_SUBMIT_FAIL;
                }
                msgHandler.sendMessage(msg);
                break;
        }
    }
    @Override
    public void onException(int action, BaseException e) {
        SimpleProgressDialog.dismiss();
        ToastUtil.show(this,e.getMessage());
    }

    /**
     * Created while the activity is built, so it is bound to that thread's looper. Every message
     * first dismisses the progress dialog.
     */
    private Handler msgHandler=new Handler(){
        public void handleMessage(Message msg) {
            SimpleProgressDialog.dismiss();
            switch (msg.what){
                case MSG_ORDER_DETAIL_SUCCESS:
                    initPartyData((PartyResult)msg.obj);
                    break;
                case MSG_ORDER_DETAIL_FAIL:
                    // The failure text goes into the name view as it is, but the toast falls back
                    // to lable_server_error when Utils.isNull rejects the text.
                    tvName.setText(msg.obj.toString());
                    ToastUtil.show(CaptureYueActivity.this,!Utils.isNull(msg.obj.toString())?msg.obj.toString():getString(R.string.lable_server_error));
                    break;
                case MSG_SUBMIT_SUCCESS:
                    // onProcessData sets obj to true only with this code, so initResponse always
                    // takes its show() branch here.
                    initResponse((Boolean) msg.obj);
                    break;
                case MSG_SUBMIT_FAIL:
                    ToastUtil.show(CaptureYueActivity.this,!Utils.isNull(msg.obj.toString())?msg.obj.toString():getString(R.string.lable_server_error));
                    break;
            }
        };
    };

    /**
     * A null result or null data leaves orderId and the name view as they were.
     */
    private void initPartyData(PartyResult res) {
        SimpleProgressDialog.dismiss();
        if(!Utils.isNull(res)&&!Utils.isNull(res.data)){
            orderId=res.data.orderId;
            tvName.setText(res.data.packageName);
        }
    }

    @Override
    protected void onDisplay(String callerName, Activity caller, Object... params) {

    }

    @Override
    protected void onBack(Object... params) {

    }
    /**
     * finish() after starting the success screen, so going back does not return to this confirm
     * page.
     */
    private void show(){
        startActivity(CaptureScueedActivity.class);
        finish();
    }
    public void onSubmit(View v){
        // With no loaded orderId there is nothing to confirm, so the user is sent back to scan and
        // this screen closes.
        if (!Utils.isNull(orderId)){
            showDialog();
        }else {
            startActivity(CaptureActivity.class);
            finish();
        }

    }
    private  void initResponse(Boolean b){
        if (b){
            show();
        }else {
            ToastUtil.show(this,"提交失败");
        }
    }
    private void showDialog() {
        try {
            // Only the positive button starts ACTION_SUBMIT; the negative button just closes the
            // dialog. Any exception while building the dialog is printed and nothing is submitted.
            DialogUtil.showDialog(this, getString(R.string.lable_submit),
                    getString(R.string.lable_ok),
                    getString(R.string.lable_cancel), true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            connection(ACTION_SUBMIT);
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
