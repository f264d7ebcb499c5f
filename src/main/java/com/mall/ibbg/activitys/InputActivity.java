/*
 * Takes a code typed by hand and opens the screen that handles it. A code containing KD goes to
 * OrderDetailActivity as orderId, and any other non-empty code goes to CaptureYueActivity as
 * ORDER_NO, the extra that activity reads. It makes no requests of its own; onConnection returns
 * null.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mall.ibbg.R;
import com.mall.ibbg.activitys.order.OrderDetailActivity;
import com.mall.ibbg.manager.exception.BaseException;
import com.mall.ibbg.utils.ToastUtil;
import com.mall.ibbg.view.dialog.SimpleProgressDialog;

public class InputActivity extends BaseActivity {
    private EditText etName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input);
        hideImageRightBar();
        setTitleBar("扫啊扫");
        etName=(EditText) findViewById(R.id.et_text);
    }

    @Override
    public Object onConnection(int action, Object... params) {
        return null;
    }

    @Override
    public void onProcessData(int action, Object data) {

    }

    @Override
    public void onException(int action, BaseException e) {
        SimpleProgressDialog.dismiss();
        ToastUtil.show(this,e.getMessage());
    }

    @Override
    protected void onDisplay(String callerName, Activity caller, Object... params) {

    }

    @Override
    protected void onBack(Object... params) {

    }

    public void onSubmit(View v){
        // The text is trimmed first, so input made only of spaces counts as empty and just toasts
        // a prompt.
        String id=etName.getText().toString().trim();
        if (id.length()<=0){
            ToastUtil.show(this,"请输入编码");
        }else {
            Intent intent=new Intent();
            // contains matches anywhere and is case-sensitive: "KD123" and "12KD" both open order
            // detail, while "kd123" goes to CaptureYueActivity.
            if (id.contains("KD")){
                intent.putExtra("orderId",id);
                intent.setClass(this,OrderDetailActivity.class);
            }else {
                intent.putExtra("ORDER_NO",id);
                intent.setClass(this,CaptureYueActivity.class);
            }
            startActivity(intent);
        }
    }
}
