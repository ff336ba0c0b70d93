// Stand-in for the third-party analytics service AnalyAgent: logs each event, sends nothing.
package com.yxkj.sdk.analy.api;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyAgent {
    private static final AnalyAgent INSTANCE = new AnalyAgent();
    /** The last events heard, "name:" + values joined by ",". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static AnalyAgent getInstance() {
        return INSTANCE;
    }

    /**
     * Values are joined with StringBuilder.append(Object), so loginCount("10000", null) records
     * "loginCount:10000,null".
     */
    private void log(String name, Object... values) {
        StringBuilder sb = new StringBuilder(name).append(':');
        for (int i = 0; i < values.length; i++) sb.append(i > 0 ? "," : "").append(values[i]);
        String e = sb.toString();
        Log.d("AnalyAgent", e);
        synchronized (events) {
            events.add(e);
            // Only the 50 newest events are kept; adding a 51st drops the oldest.
            if (events.size() > 50) events.remove(0);
        }
    }

    public void init(Context c, String appId, String appKey, String channel, String version) { log("init", appId, appKey, channel, version); }
    public void setDeubg(boolean debug) { log("setDeubg", debug); }
    public void versionCount(String code, String name) { log("versionCount", code, name); }
    public void deviceCount(String deviceId, String imsi, String mac) { log("deviceCount", deviceId, imsi, mac); }
    public void loginCount(String uid, String name) { log("loginCount", uid, name); }
    public void loginByPhoneCount(String uid, String name) { log("loginByPhoneCount", uid, name); }
    public void deviceLoginCount(String uid, String name) { log("deviceLoginCount", uid, name); }
    public void touristCount(String uid, String name) { log("touristCount", uid, name); }
    public void registerCount(String uid, String name) { log("registerCount", uid, name); }
    public void payAnalysis(String uid, String name, String orderNo, String amount) { log("payAnalysis", uid, name, orderNo, amount); }
    public void roleinfoCollection(String uid, String serverId, String roleId, String roleLevel, String roleName) { log("roleinfoCollection", uid, serverId, roleId, roleLevel, roleName); }
    public void logoutCount(String uid, String name) { log("logoutCount", uid, name); }
    public void exitCollection(String uid, String name) { log("exitCollection", uid, name); }
    public void userInfoCollection(String uid, String realname, String birthday, String mobile, String idcard) { log("userInfoCollection", uid, realname, birthday, mobile, idcard); }
    public void resume(Context c) { log("resume"); }
    public void pause(Context c) { log("pause"); }
}
