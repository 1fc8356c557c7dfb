/*
 * The layout is set in the constructor, so findViewById works on a new dialog before show() is
 * called.
 */
package com.midavik.brightart.home.util;

import android.app.Dialog;
import android.content.Context;

// 以给定布局显示的升级对话框
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int themeResId, int layoutResId) {
        super(context, themeResId);
        setContentView(layoutResId);
    }
}
