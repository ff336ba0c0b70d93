/*
 * Reads three device identifiers: the Android ID, the SIM subscriber ID and the Wi-Fi MAC address.
 * Each lookup runs inside its own try block, and nn turns a null result into "", so callers always
 * receive a non-null string and must treat "" as "not available".
 */
package com.obsalio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** 设备标识; 系统拒绝时 (无权限等) 返回 "" */
public final class DeviceUtil {
    public static String getDeviceId(Context c) {
        try {
            return nn(Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A missing permission raises SecurityException, a RuntimeException, which lands in the catch
     * and yields "".
     */
    @SuppressLint("MissingPermission")
    public static String getImsi(Context c) {
        try {
            // A device with no telephony service gives a null manager here, and the
            // NullPointerException is also caught.
            return nn(((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getMac(Context c) {
        try {
            WifiManager wifi = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return nn(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Maps null to "" so every public method returns the same empty value for "unknown".
     */
    private static String nn(String s) {
        return s == null ? "" : s;
    }
}
