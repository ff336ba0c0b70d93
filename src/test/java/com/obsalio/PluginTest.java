/*
 * Drives the _7477 plug-in as the channel host would. Building it initialises SDK7477 and reports
 * through the host's SQResultListener. Its login, pay, exit dialog, logout, changeAccount and
 * lifecycle calls then go to the SDK's screens and PlatformServer. host(what) tags each answer
 * with the call's name, so last() shows which call answered and how; failures arrive as code 203
 * with a message.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.belvazo.msdk.api.InitBean;
import com.belvazo.msdk.api.SQResultListener;
import com.belvazo.msdk.api.sdk._7477;
import com.obsalio.api.SDK7477;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.PrefsUtil;
import com.yxkj.sdk.analy.api.AnalyAgent;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The channel host's calls on the plug-in _7477, against the platform server stand-in. */
public class PluginTest extends SdkTestCase {
    private _7477 plugin;

    @Before
    public void createPlugin() throws InterruptedException {
        // Drops startSdk's "init" entry, so the plug-in's own init answer is the only entry.
        heard.clear();
        // InitBean's third and fourth values are the ones the test later finds saved as
        // 7477_platform and 7477_tgkey.
        plugin = new _7477(game, new InitBean(APP_ID, APP_KEY, "g9", "m3"), host("init"));
        // Set after the plug-in's init, as in startSdk.
        SdkConfig.getInstance().serverUrl = server.url();
        // Opens the screen the plug-in's init started.
        open();
    }

    private SQResultListener host(String what) {
        return new SQResultListener() {
            // Bundle.getString gives null for a missing key, which is why the init and logout
            // answers read "ok null null".
            public void onSuccess(Bundle b) { heard.add(what + " ok " + b.getString("puid") + " " + b.getString("token")); }
            public void onFailture(int code, String msg) { heard.add(what + " " + code + " " + msg); }
        };
    }

    private String last() {
        // Returns an empty string instead of throwing while heard is empty, so conditions polled
        // by await can call it before any answer.
        return heard.isEmpty() ? "" : heard.get(heard.size() - 1);
    }

    @Test
    public void hostInitsAndLogsIn() throws Exception {
        assertEquals("init ok null null", last());
        assertEquals("g9", PrefsUtil.getString(game, "7477_platform"));
        assertEquals("m3", PrefsUtil.getString(game, "7477_tgkey"));
        plugin.login(host("login"));
        Activity login = open();
        type(login, "login_user", "ann");
        type(login, "login_password", "pw");
        click(login, "register_button");
        await(() -> last().startsWith("login"));
        // A successful login hands the host the SDK's uid as puid, along with its token.
        assertEquals("login ok " + SDK7477.getUserInfo().getUid() + " " + SDK7477.getUserInfo().getToken(), last());
    }

    @Test
    public void failureExitAndChangeAccount() throws Exception {
        plugin.login(host("login"));
        Activity login = open();
        type(login, "login_user", "bob");
        type(login, "login_password", "pw");
        click(login, "login_button");
        // "bob" was never registered, so logging in fails with 203. Registering on the same screen
        // then succeeds.
        await(() -> last().equals("login 203 登录失败"));
        click(login, "register_button");
        await(() -> last().startsWith("login ok"));

        later();
        plugin.pay(game, "o1", "gem", "c", "1", "s", "http://cb", "r", "role", 1, 6f, 10, "m1", "", host("pay"));
        click(open(), "pay_button");
        // The server does not report the order paid, so the plug-in answers with its 203 payment
        // failure.
        await(() -> last().equals("pay 203 支付失败"));

        later();
        plugin.showExitDailog(game, host("exit"));
        click(open(), "exit_cancel");
        // Cancelling the exit dialog reports 203 with the plug-in's cancel message.
        assertEquals("exit 203 取消退出", last());
        later();
        plugin.logout(game, host("logout"));
        click(open(), "exit_confirm");
        // Logout goes through the same dialog, and confirming it answers success with no puid or
        // token.
        assertEquals("logout ok null null", last());

        plugin.onPause();
        plugin.onResume();
        // The lifecycle calls reach analytics as "pause:" and "resume:".
        assertTrue(AnalyAgent.events.containsAll(Arrays.asList("pause:", "resume:")));

        later();
        plugin.changeAccount(game, host("change"));
        // changeAccount logs out at once, clearing the login flag and recording a logoutCount
        // event. It then opens the login screen, where closing answers 203.
        assertFalse(SDK7477.isLoginSuccess);
        assertTrue(last(AnalyAgent.events).startsWith("logoutCount:"));
        click(open(), "close_button");
        assertEquals("change 203 取消登录", last());

        SDK7477 sdk = SDK7477.getInstance();
        AnalyAgent.events.clear();
        plugin.onDestroy();
        // onDestroy drops the SDK singleton, so getInstance now builds a different one, and a
        // later onResume records nothing.
        assertNotSame(sdk, SDK7477.getInstance());
        plugin.onResume();
        assertTrue(AnalyAgent.events.isEmpty());
    }

    private static String last(List<String> l) {
        return l.get(l.size() - 1);
    }
}
