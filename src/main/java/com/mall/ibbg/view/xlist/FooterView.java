/*
 * Shared single instance that inflates the footer layout into a new, unattached view on each call.
 */
package com.mall.ibbg.view.xlist;

import android.content.Context;
import android.view.View;

import com.mall.ibbg.R;

public class FooterView {

    private static FooterView instance = new FooterView();

    public static FooterView getInstance() {
        return instance;
    }

    public View getView(Context mContext) {
        // A null root leaves the view unattached, so the caller must add it to a parent.
        return View.inflate(mContext, R.layout.xlistview_footer_item, null);
    }
}
