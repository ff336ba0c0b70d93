/*
 * Appends log lines to sdk.log inside the directory passed to init. Until init runs, append drops
 * every line. Logger calls append after writing to logcat, and both methods synchronize on the
 * single instance so that lines never interleave.
 */
package com.obsalio.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 把 Logger 打印的行追加到 <dir>/sdk.log */
public final class LogCollector {
    private static final LogCollector instance = new LogCollector();
    private File file;

    public static LogCollector getInstance() {
        return instance;
    }

    public synchronized void init(Context context, String dir) {
        File d = new File(dir);
        // mkdirs returns false if the directory already exists, which is fine; if it cannot be
        // created, later writes fail inside append and are dropped.
        d.mkdirs();
        file = new File(d, "sdk.log");
    }

    synchronized void append(int priority, String msg) {
        if (file == null) return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        // Opens the file in append mode for each line and closes it straight away, so nothing is
        // lost in a buffer if the process dies.
        try (FileWriter w = new FileWriter(file, true)) {
            // priority - 2 indexes "VDIWE", so only Log priorities 2 to 6 are valid; for example
            // WARN (5) gives index 3, 'W'.
            w.write(time + " " + "VDIWE".charAt(priority - 2) + "/SDK7477: " + msg + "\n");
        } catch (IOException e) {
            // the log file is best effort
        }
    }
}
