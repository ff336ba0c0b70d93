/*
 * Keeps the application Context given to init; get returns null until init has run.
 */
package com.obsalio.util;

import android.content.Context;

/** 保存应用的 Context */
public final class AppContext {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context get() {
        return context;
    }
}
