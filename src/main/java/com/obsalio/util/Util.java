/*
 * Helpers shared across the SDK: manifest meta-data lookup, a process-wide double-click guard, the
 * login flag held in SDK7477.isLoginSuccess, request signing, version-code lookup, and the install
 * intent for a downloaded APK.
 */
package com.obsalio.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obsalio.account.AccountManager;
import com.obsalio.api.SDK7477;
import com.obsalio.crypto.Md5Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Util {
    /**
     * Time of the last click accepted by isFastDoubleClick, shared by every caller in the process.
     */
    private static long lastClickTime;

    /** Application meta-data under key as text, "" when absent. */
    public static String getMetadata(Context c, String key) {
        try {
            Bundle b = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Meta-data of any type comes back through String.valueOf; an integer 5 gives "5" and
            // a boolean true gives "true", which is the form isOpenPayFCM compares.
            if (b != null && b.containsKey(key)) return String.valueOf(b.get(key));
        } catch (Exception e) {
            // A failed package lookup is only printed, and the method then falls through to "".
            e.printStackTrace();
        }
        return "";
    }

    /** Same 500 ms rule as SDK7477.isFastDoubleClickForLogout, with its own timestamp. */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long gap = now - lastClickTime;
        // A rejected click does not move lastClickTime, so the 500 ms window counts from the last
        // accepted click. With clicks at 1000, 1300 and 1600, the second is rejected (gap 300) and
        // the third accepted (gap 600). A gap of zero or less, such as after the clock moves back,
        // is accepted.
        if (0 < gap && gap < 500) return true;
        lastClickTime = now;
        return false;
    }

    public static boolean isLogined(Context c) {
        return SDK7477.isLoginSuccess;
    }

    public static void loginSuccess(Context c) {
        SDK7477.isLoginSuccess = true;
    }

    public static void logout(Context c) {
        // Clears the flag first, then the stored account through AccountManager, then the user
        // info held by SDK7477; after this, ExitTest expects getUserInfo to be null.
        SDK7477.isLoginSuccess = false;
        AccountManager.getInstance().clearCurrentUser();
        SDK7477.cleanUserInfo();
    }

    public static boolean isOpenPayFCM(Context c) {
        // Only the exact text "true" turns it on; "TRUE", "1" or a missing key all count as off.
        return "true".equals(getMetadata(c, "7477_PAY_FCM"));
    }

    /** The safety tip was answered less than a day ago. */
    public static boolean safetyTipValid(Context c) {
        // The window is 86,400,000 ms. With no stored time the default 0 makes the gap huge, so
        // the result is false, and a time stored 86,400,001 ms ago is also false.
        return System.currentTimeMillis() - PrefsUtil.getLong(c, "7477_tsSafetyTips", 0) < 24 * 3600 * 1000L;
    }

    /** Sign over every parameter but "sign". */
    public static String getSign(Map<String, String> map, String key) {
        // Works on a copy because removing "sign" from map.keySet() directly would delete that
        // entry from the caller's map.
        Set<String> keys = new HashSet<>(map.keySet());
        keys.remove("sign");
        return getSign(map, key, keys.toArray(new String[0]));
    }

    /** md5(k1=v1&k2=v2... + key) over keys sorted by name; null values count as "". */
    public static String getSign(Map<String, String> map, String key, String[] keys) {
        // Sorts a clone so that the caller's array keeps its order.
        String[] sorted = keys.clone();
        Arrays.sort(sorted);
        StringBuilder sb = new StringBuilder();
        for (String k : sorted) {
            if (sb.length() > 0) sb.append('&');
            String v = map.get(k);
            // For {b=2, a=1, c=null} this builds "a=1&b=2&c=". Keys missing from the map are
            // signed the same way, as empty values.
            sb.append(k).append('=').append(v == null ? "" : v);
        }
        // The key is appended with no separator, giving for example md5("a=1&b=2K") for key "K".
        return Md5Util.md5(sb.append(key).toString());
    }

    public static int getVersionCode(Context c) {
        try {
            return c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 means the lookup failed, and it compares below every real version code.
            return 0;
        }
    }

    public static void exitApplication(Context c) {
        // Finishes this activity and those below it in the task that share its affinity; for a
        // non-Activity context this does nothing.
        if (c instanceof Activity) ((Activity) c).finishAffinity();
    }

    public static boolean notEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    public static Intent getInstallIntent(String path) {
        Context c = AppContext.get(); // Android 7.0 起不能把 file:// 交给别的应用
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(FileProvider.getUriForFile(c, c.getPackageName() + ".update", new File(path)), "application/vnd.android.package-archive");
        // NEW_TASK allows starting the intent from a non-Activity context, and the grant lets the
        // installer read the content URI.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return i;
    }
}
