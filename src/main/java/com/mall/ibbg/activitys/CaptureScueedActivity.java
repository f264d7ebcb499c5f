/*
 * Shows a fixed screen with the capture_scueed layout and a hard-coded title, with the right
 * title-bar image hidden. It makes no requests: onConnection returns null and the other callbacks
 * are empty.
 */
package com.mall.ibbg.activitys;

import android.app.Activity;
import android.os.Bundle;

import com.mall.ibbg.R;
import com.mall.ibbg.manager.exception.BaseException;

public class CaptureScueedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_scueed);
        hideImageRightBar();
        setTitleBar("扫啊扫");

    }

    @Override
    public Object onConnection(int action, Object... params) throws BaseException {
        return null;
    }

    @Override
    protected void onBack(Object... params) {

    }

    @Override
    public void onProcessData(int action, Object obj) {

    }

    @Override
    protected void onDisplay(String lastClassName, Activity lastActivity, Object... params) {

    }

}
