/*
 * Shows short toasts, from either a string resource or a string.
 */
package com.obsalio.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {
    public static void showToast(Context c, int resId) {
        // The resource is resolved on the calling thread before any hop to the main thread.
        showToast(c, c.getString(resId));
    }

    /** Callable from any thread: posts to the main looper when off it. */
    public static void showToast(final Context c, final String msg) {
        Runnable show = () -> Toast.makeText(c, msg, Toast.LENGTH_SHORT).show();
        // On the main thread the toast is shown at once, so it is queued before the call returns;
        // from any other thread it is only posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
