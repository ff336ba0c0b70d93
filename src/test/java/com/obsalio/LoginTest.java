/*
 * Runs login flows through SDK7477's screens against PlatformServer: registering, logging out and
 * back in with a wrong then a right password, quick login by device, a phone login answer fed
 * straight to LoginHandler, and input checks and closing. The overridden listener records status,
 * uid, name, token and message, so an entry can be compared whole. Analytics strings in
 * AnalyAgent.events are checked alongside.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.obsalio.account.AccountManager;
import com.obsalio.api.CallbackListener;
import com.obsalio.api.LoginResult;
import com.obsalio.api.SDK7477;
import com.obsalio.app.BaseActivity;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.bean.LoginBean;
import com.obsalio.data.UserInfo;
import com.obsalio.handler.LoginHandler;
import com.obsalio.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.yxkj.sdk.analy.api.AnalyAgent.events;

public class LoginTest extends SdkTestCase {
    @Before
    public void forgetInit() {
        // Drops the "init" entry from startSdk, so indexes in heard count login answers only.
        heard.clear();
    }

    @Override
    protected CallbackListener<LoginResult> loginListener() {
        return (s, r) -> heard.add(s + ":" + r.getUid() + ":" + r.getUserName() + ":" + r.getToken() + ":" + r.getMsg());
    }

    private String last() {
        return heard.get(heard.size() - 1);
    }

    private static String said(UserInfo u) {
        // The exact entry the listener writes for a success: status 2000 and a null message.
        return "2000:" + u.getUid() + ":" + u.getUserName() + ":" + u.getToken() + ":null";
    }

    @Test
    public void registerThenWrongAndRightPasswordAfterLogout() throws Exception {
        registerAndLogin("alice");
        UserInfo u = SDK7477.getUserInfo();
        assertEquals("alice", u.getUserName());
        // A name and password registration gives login type 1; the quick login below gives 2 and
        // the phone answer gives 3.
        assertEquals(1, u.getLoginType());
        assertNotNull(u.getToken());
        assertEquals(said(u), last());
        assertEquals(u.getUid(), AccountManager.getInstance().getCurrentUser().getUid());
        assertTrue(Util.isLogined(game));
        // Analytics events are recorded as "name:uid,userName".
        assertTrue(events.contains("registerCount:" + u.getUid() + ",alice"));

        // Keeps logout out of the SDK's 500 ms guard window after registerAndLogin.
        later();
        SDK7477.getInstance().logout(game);
        assertFalse(Util.isLogined(game));
        assertNull(SDK7477.getUserInfo());
        SDK7477.getInstance().login(game, loginListener());
        Activity login = open();
        type(login, "login_user", "alice");
        type(login, "login_password", "bad");
        click(login, "login_button");
        // Registration was entry 1, so entry 2 is the wrong-password answer.
        await(() -> heard.size() == 2);
        assertEquals("2001:null:null:null:wrong user name or password", last());
        assertEquals("wrong user name or password", ShadowToast.getTextOfLatestToast());
        // A failed login leaves the screen open for another try.
        assertFalse(login.isFinishing() || Util.isLogined(game));
        type(login, "login_password", "pw");
        click(login, "login_button");
        await(() -> heard.size() == 3);
        assertEquals(said(u), last());
        assertEquals(u.getUid(), SDK7477.getUserInfo().getUid());
        // A successful login finishes the login screen.
        assertTrue(Util.isLogined(game) && login.isFinishing());
        assertTrue(events.contains("loginCount:" + u.getUid() + ",alice"));
    }

    @Test
    public void quickLoginGivesTheDeviceOneTouristAccount() throws Exception {
        // A fixed ANDROID_ID makes both quick logins come from the same device, so the server must
        // return the same tourist account twice.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        for (int i = 1; i <= 2; i++) {
            later();
            SDK7477.getInstance().quickLogin(game, loginListener());
            open();
            // A final copy of i for the lambda; after round i, heard holds i answers.
            int n = i;
            await(() -> heard.size() == n);
        }
        UserInfo t = SDK7477.getTourist();
        assertEquals(2, t.getLoginType());
        assertEquals(said(t), heard.get(0));
        assertEquals(said(t), heard.get(1));
        assertEquals(t.getUid(), SDK7477.getUserInfo().getUid());
        String who = t.getUid() + "," + t.getUserName();
        assertTrue(events.contains("deviceLoginCount:" + who));
        assertTrue(events.contains("touristCount:" + who));
    }

    @Test
    public void phoneAccountReportsPhoneLogin() {
        SDK7477.getInstance().login(game, loginListener());
        Activity login = open();
        // The handler is built on the opened login activity and its "login" fragment, so a
        // response can be injected without the server.
        LoginHandler h = new LoginHandler((BaseActivity) login,
                (BaseFragment) login.getFragmentManager().findFragmentByTag("login"));
        LoginBean b = new LoginBean();
        b.uid = "7";
        b.userName = "138";
        b.loginType = 3;
        // The bean travels as the message object, with ARG_LOGIN as arg1. Idling the looper
        // delivers it.
        h.obtainMessage(h.MSG_LOGIN_RESPONSE, h.ARG_LOGIN, 0, b).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // The bean sets no token, so the token reads null.
        assertEquals("[2000:7:138:null:null]", heard.toString());
        assertEquals("loginByPhoneCount:7,138", events.get(events.size() - 1));
    }

    @Test
    public void emptyNameOrPasswordAndClose() throws Exception {
        SDK7477.getInstance().login(game, loginListener());
        Activity login = open();
        type(login, "login_password", "pw");
        // The name is empty here, which gives the first toast. The register click below, with an
        // empty password, gives the second.
        click(login, "login_button");
        type(login, "login_user", "nobody");
        type(login, "login_password", "");
        click(login, "register_button");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
        assertTrue(view(login, "login_button").isEnabled()); // nothing sent
        // Neither click sent a request or called the listener.
        assertTrue(heard.isEmpty());

        click(login, "close_button");
        // Closing answers 2002 with "Login cancelled" and finishes the screen.
        assertEquals("[2002:null:null:null:Login cancelled]", heard.toString());
        assertTrue(login.isFinishing());
    }
}
