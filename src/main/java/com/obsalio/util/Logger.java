/*
 * Filters messages against one static minimum level, then sends each message that passes to logcat
 * under tag SDK7477 and to LogCollector's file. The level is shared by every caller. The instance
 * methods come in alias pairs (d/debug, info/log) plus warn and error, each fixed to one priority.
 */
package com.obsalio.util;

import android.util.Log;

/** 日志: 级别同 android.util.Log (VERBOSE=2 .. ERROR=6), tag "SDK7477" */
public final class Logger {
    private static final Logger instance = new Logger();
    /**
     * At the VERBOSE default, everything prints until setLevel raises the threshold.
     */
    private static int level = Log.VERBOSE;

    public static Logger getInstance() {
        return instance;
    }

    public static void setLevel(int l) {
        level = l;
    }

    public static int getLevel() {
        return level;
    }

    private static void print(int priority, String msg) {
        // With the level at WARN (5), DEBUG (3) and INFO (4) are dropped, while WARN and ERROR
        // pass.
        if (priority < level) return;
        // String.valueOf turns null into "null", because logcat's println rejects a null message.
        msg = String.valueOf(msg);
        Log.println(priority, "SDK7477", msg);
        LogCollector.getInstance().append(priority, msg);
    }

    public void d(String msg) {
        print(Log.DEBUG, msg);
    }

    public void debug(String msg) {
        print(Log.DEBUG, msg);
    }

    public void info(String msg) {
        print(Log.INFO, msg);
    }

    public void log(String msg) {
        print(Log.INFO, msg);
    }

    public void warn(String msg) {
        print(Log.WARN, msg);
    }

    public void error(String msg) {
        print(Log.ERROR, msg);
    }
}
