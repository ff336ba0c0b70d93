/*
 * Runs on the Timer's thread, so it only sends hideMessageId through view.handler;
 * FloatViewHandler then applies the 0.5 alpha on the handler's looper.
 */
package com.obsalio.widget;

import java.util.TimerTask;

/** 定时让悬浮图标变淡 (经 view 的 handler 回到主线程) */
public final class HideTimerTask extends TimerTask {
    private final FloatView view;

    public HideTimerTask(FloatView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.handler.sendEmptyMessage(view.hideMessageId);
    }
}
