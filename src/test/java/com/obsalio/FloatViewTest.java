/*
 * Exercises the floating view that SDK7477 adds to the window manager once a player is logged in:
 * where it first sits, how taps open and close its menu, which screen each menu item starts, how a
 * drag docks it to the nearer edge, how it stays docked across rotation, how it dims after idling,
 * and how destroy stops its timer. Touches are sent in screen coordinates and shifted into the
 * view's window, and the main looper is idled after each one so posted work has run before an
 * assertion. It relies on SdkTestCase for the game activity, the SDK init and the server.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.obsalio.api.SDK7477;
import com.obsalio.util.Logger;
import com.obsalio.util.R;
import com.obsalio.widget.FloatView;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.stream.Collectors;

import static org.robolectric.RuntimeEnvironment.*;

/** The float menu, as SDK7477's resume/pause/show/hide/onConfigurationChanged/destroy drive it. */
public class FloatViewTest extends SdkTestCase {
    /**
     * Read when JUnit builds the test object, before startSdk runs. JUnit builds a new object for
     * each test method, so this is the singleton as it stands after the previous test's
     * cleanInstance.
     */
    private final SDK7477 sdk = SDK7477.getInstance();

    /**
     * "window" is the value of Context.WINDOW_SERVICE.
     */
    private static WindowManager wm() {
        return (WindowManager) getApplication().getSystemService("window");
    }

    /** The float views in the window manager (the activities' windows are there too). */
    private static List<View> added() {
        // Robolectric's shadow records every added view. Keeping only FloatView instances means an
        // empty list shows that the SDK has removed its view or never added it.
        return ((ShadowWindowManagerImpl) shadowOf(wm())).getViews().stream().filter(v -> v instanceof FloatView).collect(Collectors.toList());
    }

    /**
     * Read again after setQualifiers, because a rotation swaps width and height.
     */
    private static DisplayMetrics screen() {
        DisplayMetrics m = new DisplayMetrics();
        wm().getDefaultDisplay().getMetrics(m);
        return m;
    }

    private static LayoutParams lp(View v) {
        return (LayoutParams) v.getLayoutParams();
    }

    /** A touch at screen point (x, y): raw coordinates are the screen's, view ones the window's. */
    private static void touch(FloatView fv, int action, int x, int y) {
        // obtain sets both the raw and the view coordinates to (x, y). offsetLocation then moves
        // only the view ones. For example, with the view at (0, 400), a touch at (10, 410) reports
        // raw (10, 410) and view (10, 10).
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        e.offsetLocation(-lp(fv).x, -lp(fv).y);
        fv.getChildAt(0).dispatchTouchEvent(e);
        // Runs any work the touch posted, such as a menu toggle or a position update, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Grabs the view 10 px inside and lets go with its left edge at x (at x = -1, a tap). */
    private static void drag(FloatView fv, int x) {
        // With the view at (0, 960), drag(fv, 540) presses at (10, 970) and moves to (550, 1040),
        // putting the left edge at 540, 70 px lower. It then releases there.
        int x0 = lp(fv).x + 10, y0 = lp(fv).y + 10;
        touch(fv, MotionEvent.ACTION_DOWN, x0, y0);
        // x0 and y0 are reassigned inside the call so that the UP event below lands where the move
        // ended. With x = -1 there is no move, so DOWN and UP share one point, which is a tap.
        if (x >= 0) touch(fv, MotionEvent.ACTION_MOVE, x0 = x + 10, y0 += 70);
        touch(fv, MotionEvent.ACTION_UP, x0, y0);
    }

    @Test
    public void showTapAndItems() throws Exception {
        // The view is only added for a logged-in player; docksDimsTurnsAndReleases shows resume
        // adding nothing before login.
        registerAndLogin("fv1");
        // The two items are what make the callback log "news: 2 items" below.
        server.addNews("a", "b");
        server.addNews("c", "d");
        Logger.setLevel(2); // NewsCallback logs at info
        sdk.resume(game);
        FloatView fv = (FloatView) added().get(0);
        // Before any drag the view starts docked at the left edge, halfway down the screen.
        assertEquals(0, lp(fv).x);
        assertEquals(screen().heightPixels / 2, lp(fv).y);
        View menu = fv.findViewById(R.id.float_menu);
        drag(fv, -1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The news answer comes back on another thread, so this polls until the callback has
        // logged the count.
        await(() -> ShadowLog.getLogsForTag("SDK7477").stream().anyMatch(l -> l.msg.equals("news: 2 items")));
        drag(fv, -1);
        assertEquals(View.GONE, menu.getVisibility());
        int[] ids = {R.id.float_item_one, R.id.float_item_two, R.id.float_item_three, R.id.float_item_four, R.id.float_item_five};
        // positions[i] is the KEY_POSITION expected from clicking ids[i].
        int[] positions = {6, 7, 13, 11, 19};
        for (int i = 0; i < 5; i++) {
            // performClick calls the item's listener even though the menu is now GONE.
            fv.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each pass reads the intent started by
            // its own click.
            assertEquals(positions[i], shadowOf(game).getNextStartedActivity().getIntExtra("KEY_POSITION", -1));
        }
        assertEquals("Follow Us Ongoing Maintenance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void docksDimsTurnsAndReleases() throws Exception {
        sdk.resume(game);
        // Before login, resume adds no view at all.
        assertTrue(added().isEmpty()); // not logged in
        registerAndLogin("fv2");
        sdk.resume(game);
        FloatView fv = (FloatView) added().get(0);
        sdk.pause(game);
        // pause takes the view out of the window manager.
        assertTrue(added().isEmpty());
        sdk.showFloatView(game);
        sdk.hideFloatView(game);
        assertTrue(added().isEmpty());
        sdk.showFloatView(game);
        // The same FloatView object comes back, and exactly one is shown. View does not override
        // equals, so List.equals compares identity here.
        assertEquals(List.of(fv), added());
        int w = screen().widthPixels;
        // Releasing with the left edge at w / 2 docks the view right, with x equal to the full
        // width. For w = 480, the left edge is released at 240 and ends at x = 480.
        drag(fv, w / 2);
        assertEquals(w, lp(fv).x);
        assertEquals(1f, lp(fv).alpha, 0);
        setQualifiers("+land");
        // After the switch to landscape the width changes, and the view must move to the new right
        // edge.
        sdk.onConfigurationChanged(getApplication().getResources().getConfiguration());
        w = screen().widthPixels;
        assertEquals(w, lp(fv).x);
        // One pixel left of the middle docks the view left. This pins the split point at exactly w
        // / 2.
        drag(fv, w / 2 - 1);
        assertEquals(0, lp(fv).x);
        int y = lp(fv).y;
        // With the view at x = 0, drag(fv, 0) moves to x = 10, the same x it grabbed, so only y
        // changes, by 70.
        drag(fv, 0); // straight down along the edge: the view follows and the menu stays shut
        assertEquals(y + 70, lp(fv).y);
        assertEquals(View.GONE, fv.findViewById(R.id.float_menu).getVisibility());
        assertEquals(1f, lp(fv).alpha, 0);
        await(() -> lp(fv).alpha == 0.5f); // the hide task's Timer runs in real time, 3 s after the drag
        sdk.pause(game);
        // timer is private, so it is read through reflection to check its state after destroy.
        Field f = FloatView.class.getDeclaredField("timer");
        f.setAccessible(true);
        Timer timer = (Timer) f.get(fv);
        sdk.destroy(game);
        // java.util.Timer throws IllegalStateException from schedule once it has been cancelled.
        // This proves destroy cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() { public void run() {} }, 1));
    }
}
