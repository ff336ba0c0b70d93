/*
 * A Handler that shows the same fixed text as a toast for every message, whatever its what code
 * is. If the looper given is not the main one, ToastUtils moves the toast there itself.
 */
package com.obsalio.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obsalio.util.ToastUtils;

/** 在给定线程上弹出维护提示 */
public final class MaintenanceToast extends Handler {
    private final FloatView view;
    private final String text;

    public MaintenanceToast(FloatView view, Looper looper, String text) {
        super(looper);
        this.view = view;
        this.text = text;
    }

    @Override
    public void handleMessage(Message msg) {
        ToastUtils.showToast(view.context, text);
    }
}
