/*
 * Tests the exit dialog, logout and SDKActivity routing. exitScreen opens the exit screen through
 * SDK7477.exitApp and records each callback as "code message" in heard. listenLogout records
 * logout results in the same list. route starts SDKActivity at a KEY_POSITION. The last test
 * checks that screen fragments load while online and only toast network_tip while offline.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.obsalio.api.LogoutListener;
import com.obsalio.api.SDK7477;
import com.obsalio.app.SDKActivity;
import com.obsalio.app.format.BaseFragment;
import com.obsalio.util.R;
import com.obsalio.util.Util;
import com.yxkj.sdk.analy.api.AnalyAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ExitTest extends SdkTestCase {
    private Activity exitScreen() throws InterruptedException {
        later();
        // Each exit callback becomes one heard entry, for example "2000 success exit".
        SDK7477.getInstance().exitApp(game, (s, d) -> heard.add(s + " " + d));
        return open();
    }

    private void listenLogout() {
        SDK7477.getInstance().setLogoutListener(new LogoutListener() {
            public void onLogoutSuccess() { heard.add("logout"); }
            public void onLogoutError(String msg) { heard.add("logout error " + msg); }
        });
    }

    private static Activity route(int position) {
        Intent i = new Intent().putExtra("KEY_POSITION", position);
        // setup runs the activity through create, start and resume, so routes that close
        // themselves already report isFinishing.
        return Robolectric.buildActivity(SDKActivity.class, i).setup().get();
    }

    @Test
    public void exitConfirmReportsAndCloses() throws Exception {
        registerAndLogin("ann");
        String uid = SDK7477.getUserInfo().getUid();
        Activity exit = exitScreen();
        Dialog d = ShadowDialog.getLatestDialog();
        click(exit, "exit_confirm");
        // Confirming records exitCollection with the uid and user name, closes the dialog,
        // finishes the activity and reports code 2000.
        assertTrue(AnalyAgent.events.contains("exitCollection:" + uid + ",ann"));
        assertFalse(d.isShowing());
        assertTrue(exit.isFinishing());
        assertEquals("2000 success exit", heard.get(heard.size() - 1));
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        registerAndLogin("bob");
        String uid = SDK7477.getUserInfo().getUid();
        listenLogout();
        SDK7477.getInstance().logout(game);
        // Logging out records logoutCount with uid and name, clears the login flag and the user
        // info, and calls onLogoutSuccess.
        assertTrue(AnalyAgent.events.contains("logoutCount:" + uid + ",bob"));
        assertFalse(Util.isLogined(game));
        assertNull(SDK7477.getUserInfo());
        assertEquals("logout", heard.get(heard.size() - 1));
    }

    @Test
    public void cancelNotLoggedInAndRouting() throws InterruptedException {
        listenLogout();
        SDK7477.getInstance().logout(game);
        // With no one logged in, logout reports an error through onLogoutError instead of clearing
        // anything.
        assertEquals("logout error Not logged in", heard.get(heard.size() - 1));

        Activity exit = exitScreen();
        Dialog d = ShadowDialog.getLatestDialog();
        // Back is ignored: the dialog stays open and the activity keeps running.
        d.onBackPressed();
        assertTrue(d.isShowing());
        assertFalse(exit.isFinishing());
        click(exit, "exit_cancel");
        assertFalse(d.isShowing());
        assertTrue(exit.isFinishing());
        // Cancel closes the dialog and finishes the screen with code 2002.
        assertEquals("2002 cancel exit", heard.get(heard.size() - 1));

        exit = exitScreen();
        d = ShadowDialog.getLatestDialog();
        int n = heard.size();
        click(exit, "close_button");
        assertFalse(d.isShowing());
        assertTrue(exit.isFinishing());
        // The close button ends the screen without adding any callback to heard.
        assertEquals(n, heard.size());

        // Position 13 opens the Follow Us screen, which stays open until its back button is
        // pressed.
        Activity follow = route(13);
        assertEquals("Follow Us", ((TextView) view(follow, "title_text")).getText().toString());
        assertFalse(follow.isFinishing());
        click(follow, "back_button");
        assertTrue(follow.isFinishing());

        // Each of these positions finishes straight away; the position is the assertion message,
        // so a failure names the route.
        for (int p : new int[] {6, 7, 11, 16, 17, 18, 19}) assertTrue("" + p, route(p).isFinishing());
    }

    @Test
    public void screensLoadOnlyOnline() throws InterruptedException {
        List<BaseFragment> screens = new ArrayList<>();
        // The first fragment of each screen is the BaseFragment whose loadData is tested.
        for (Activity a : new Activity[] {exitScreen(), route(13)}) screens.add((BaseFragment) a.getFragmentManager().getFragments().get(0));
        int toasts = ShadowToast.shownToastCount();
        for (BaseFragment f : screens) f.loadData("page", server.url());
        // While connected, loadData shows no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // With no active network, NetworkUtils.isNetworkConnected returns false, so each loadData
        // shows exactly one network_tip toast.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (BaseFragment f : screens) {
            f.loadData("page", server.url());
            assertEquals(++toasts, ShadowToast.shownToastCount());
            assertEquals(game.getString(R.string.network_tip), ShadowToast.getTextOfLatestToast());
        }
    }
}
