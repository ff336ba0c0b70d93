/*
 * Thin wrappers over one private SharedPreferences file named by prefsName. Writes use apply, so a
 * following read in the same process sees the value at once, while the write reaches disk in the
 * background. String reads fall back to "", and number reads fall back to the default the caller
 * passes.
 */
package com.obsalio.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsUtil {
    /**
     * prefsName is public and mutable, and each call reads it again, so changing it moves every
     * later read and write to a different file.
     */
    public static String prefsName = "SDK7477_PREFS";

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static void putString(Context c, String key, String value) {
        prefs(c).edit().putString(key, value).apply();
    }

    public static String getString(Context c, String key) {
        return prefs(c).getString(key, "");
    }

    public static void putInt(Context c, String key, int value) {
        prefs(c).edit().putInt(key, value).apply();
    }

    public static int getInt(Context c, String key, int def) {
        return prefs(c).getInt(key, def);
    }

    public static void putLong(Context c, String key, long value) {
        prefs(c).edit().putLong(key, value).apply();
    }

    public static long getLong(Context c, String key, long def) {
        return prefs(c).getLong(key, def);
    }
}
