/*
 * Applies the float view's fade on the looper of the Handler that uses it as its callback.
 * hideMessageId sets the window alpha to 0.5 and showMessageId sets it back to 1; the change is
 * pushed to the WindowManager only while the view is attached.
 */
package com.obsalio.widget;

import android.os.Handler;
import android.os.Message;

/** hideMessageId: 停靠后半透明; showMessageId: 恢复不透明 */
public final class FloatViewHandler implements Handler.Callback {
    private final FloatView view;

    public FloatViewHandler(FloatView view) {
        this.view = view;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == view.showMessageId || msg.what == view.hideMessageId) {
            view.layoutParams.alpha = msg.what == view.hideMessageId ? 0.5f : 1f;
            // updateViewLayout on a view that is not attached to the window manager throws
            // IllegalArgumentException.
            if (view.getParent() != null) {
                view.windowManager.updateViewLayout(view, view.layoutParams);
            }
        }
        // Returning true for every message, including unknown codes, keeps the Handler's own
        // handleMessage from running.
        return true;
    }
}
