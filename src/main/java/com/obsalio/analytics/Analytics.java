/*
 * Wraps two analytics back ends, AnalyAgent and Umeng's UMGameAgent, behind one lazily created
 * singleton. init and initGame set each back end up and should run before any event method. Each
 * event method reports to AnalyAgent on the caller's thread, then starts a new thread running a
 * small Runnable from this package that makes the matching Umeng call. The lifecycle and page
 * hooks are static and forward straight to the back ends without the singleton.
 */
package com.obsalio.analytics;

import android.content.Context;

import com.obsalio.api.SDK7477;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.yxkj.sdk.analy.api.AnalyAgent;

public class Analytics {

    /**
     * Volatile so that a thread which sees a non-null instance in getInstance also sees it fully
     * constructed under the double-checked locking.
     */
    private static volatile Analytics instance;

    /**
     * Read once from SdkConfig when the singleton is built; later changes to SdkConfig.debugMode
     * do not reach either back end.
     */
    private final boolean debugMode = SdkConfig.debugMode;

    private Analytics() {
    }

    /**
     * The outer check skips the lock once the instance exists; the inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            synchronized (Analytics.class) {
                if (instance == null) {
                    instance = new Analytics();
                }
            }
        }
        return instance;
    }

    /**
     * Pair with onPause from the host activity's lifecycle; both back ends receive the same
     * context.
     */
    public static void onResume(Context ctx) {
        UMGameAgent.onResume(ctx);
        AnalyAgent.getInstance().resume(ctx);
    }

    public static void onPause(Context ctx) {
        UMGameAgent.onPause(ctx);
        AnalyAgent.getInstance().pause(ctx);
    }

    /**
     * Only Umeng records pages; each onPageStart should be matched by an onPageEnd with the same
     * page name.
     */
    public static void onPageStart(String pageName) {
        UMGameAgent.onPageStart(pageName);
    }

    public static void onPageEnd(String pageName) {
        UMGameAgent.onPageEnd(pageName);
    }

    // Initializes AnalyAgent and reports version and device info
    public final void init(Context context, String appId, String appKey, String channel, String version) {
        // AnalyAgent is initialized first because the debug, version and device calls below all go
        // through the same instance.
        AnalyAgent.getInstance().init(context, appId, appKey, channel, version);

        AnalyAgent.getInstance().setDeubg(debugMode);

        // VERSION_CODE is turned into its decimal string, so a code of 12 is sent as "12" next to
        // the version name.
        AnalyAgent.getInstance().versionCount(SDK7477.VERSION_CODE + "", SDK7477.VERSION_NAME);

        // Device identifiers are read on the caller's thread and passed unchanged to deviceCount.
        String deviceId = DeviceUtil.getDeviceId(context);
        String imsi = DeviceUtil.getImsi(context);
        String mac = DeviceUtil.getMac(context);

        AnalyAgent.getInstance().deviceCount(deviceId, imsi, mac);
    }

    // Initializes Umeng game analytics
    public final void initGame(Context context, String umengAppKey, String umengChannel) {
        // Debug mode is applied before init so it covers the whole Umeng setup.
        UMGameAgent.setDebugMode(debugMode);


        UMGameAgent.init(context);

        // Automatic activity duration tracking is off, so page time reaches Umeng only through
        // onPageStart and onPageEnd.
        UMGameAgent.openActivityDurationTrack(false);
        UMGameAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context, umengAppKey, umengChannel,
                MobclickAgent.EScenarioType.E_UM_NORMAL));
        UMGameAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMGameAgent.setCatchUncaughtExceptions(true);
        UMGameAgent.enableEncrypt(true);
    }


    /**
     * AnalyAgent gets uid and username synchronously, while Umeng gets only the uid on a new
     * thread. Since every event starts its own thread, Umeng calls from events fired in quick
     * succession can run in any order.
     */
    public final void onLogin(String uid, String username) {
        AnalyAgent.getInstance().loginCount(uid, username);
        (new Thread(new LoginRunnable(uid)))
                .start();


    }

    public final void onPhoneLogin(String uid, String username) {
        AnalyAgent.getInstance().loginByPhoneCount(uid, username);
        (new Thread(new PhoneLoginRunnable(uid)))
                .start();

    }

    public final void onDeviceLogin(String uid, String username) {
        AnalyAgent.getInstance().deviceLoginCount(uid, username);
        (new Thread(new DeviceLoginRunnable(uid)))
                .start();

    }

    /**
     * Reports a guest sign-in; like the other login events, Umeng only sees the uid as a profile
     * sign-in.
     */
    public final void onTourist(String uid, String username) {
        AnalyAgent.getInstance().touristCount(uid, username);
        (new Thread(new TouristRunnable(uid)))
                .start();


    }

    public final void onRegister(String uid, String username) {
        AnalyAgent.getInstance().registerCount(uid, username);
        (new Thread(new RegisterRunnable(uid)))
                .start();


    }

    /**
     * AnalyAgent receives the amount as String.valueOf, so 6.0 is sent as "6.0", and only
     * AnalyAgent sees the order number. Umeng receives the raw amount, goods name, coin amount and
     * payType through PayRunnable.
     */
    public final void onPay(
            String uid, String username, String orderNo, double amount,
            String goodsName, double coinAmount, int payType) {
        AnalyAgent.getInstance().payAnalysis(uid, username, orderNo, String.valueOf(amount));
        (new Thread(new PayRunnable(amount, goodsName, coinAmount, payType)))
                .start();

    }

    public final void onRoleInfo(String uid, String serverId, String roleId, String roleName, String roleLevel) {
        AnalyAgent.getInstance().roleinfoCollection(uid, serverId, roleId, roleLevel, roleName);
        (new Thread(new RoleInfoRunnable()))
                .start();

    }

    /**
     * These personal details go only to AnalyAgent; no Umeng thread is started.
     */
    public final void onUserInfo(String uid, String realname, String birthday, String mobile, String idcard) {
        AnalyAgent.getInstance().userInfoCollection(uid, realname, birthday, mobile, idcard);
    }

    /**
     * The Umeng profile sign-off happens later on its own thread, after AnalyAgent has counted the
     * logout.
     */
    public final void onLogout(String uid, String username) {
        AnalyAgent.getInstance().logoutCount(uid, username);
        (new Thread(new LogoutRunnable()))
                .start();


    }

    /**
     * The context is kept by ExitRunnable until its thread ends, where Umeng signs the profile off
     * and then runs its kill-process hook.
     */
    public final void onExit(final Context context, String uid, String username) {
        AnalyAgent.getInstance().exitCollection(uid, username);
        (new Thread(new ExitRunnable(context)))
                .start();

    }

}
