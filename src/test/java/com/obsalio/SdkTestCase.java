/*
 * Base class for the SDK tests. Before each test it starts PlatformServer on a free port, builds a
 * game Activity, and initialises SDK7477 with a listener that writes into heard; after each test
 * it stops the server and clears the SDK's static state. Subclasses assert on heard, which every
 * listener here appends to as a readable string. They drive screens with open, which launches the
 * last started intent, and with view, type and click, which find widgets by id name, including
 * those inside dialog fragments. await polls while idling the main looper, and later waits out the
 * SDK's guard against quick repeated calls.
 */
package com.obsalio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obsalio.api.CallbackListener;
import com.obsalio.api.InitListener;
import com.obsalio.api.LoginResult;
import com.obsalio.api.SDK7477;
import com.obsalio.config.SdkConfig;
import com.yxkj.sdk.analy.api.AnalyAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.PlatformServer;

/** Starts the platform server stand-in on a loopback port and a game activity with SDK7477 initialised on it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    protected static final String APP_ID = "1001";
    protected static final String APP_KEY = "k7477";

    protected PlatformServer server;
    protected Activity game;
    protected final List<String> heard = new ArrayList<>();

    @Before
    public void startSdk() throws Exception {
        // Port 0 lets the system pick a free port; url() then gives the address the SDK must use.
        server = new PlatformServer(0, APP_ID, APP_KEY);
        server.start();
        // AnalyAgent.events is static, so it is cleared to keep the previous test's events out.
        AnalyAgent.events.clear();
        // setup() takes the activity through create, start and resume, so the SDK gets a live
        // activity.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SDK7477.getInstance().init(game, APP_ID, APP_KEY, "tg", "plat", new InitListener() {
            public void onInitComplete() { heard.add("init"); }
            public void onInitError() { heard.add("init error"); }
        });
        // Set after init, so the SDK's requests go to the local server.
        SdkConfig.getInstance().serverUrl = server.url();
        // Opens the screen init started; InitTest expects "[init]" by the time a test begins.
        open();
        // So the first SDK call in a test is not dropped by the 500 ms guard.
        later();
    }

    /** A person's next tap: the SDK drops a call within 500 ms of the last one (Util.isFastDoubleClick, real time). */
    protected static void later() throws InterruptedException {
        // 500 ms plus 10 ms of margin.
        Thread.sleep(510);
    }

    @After
    public void stopSdk() {
        server.stop();
        // Resets the SDK's static login state and singleton, so each test starts logged out with a
        // new instance.
        SDK7477.isLoginSuccess = false;
        SDK7477.cleanUserInfo();
        SDK7477.cleanInstance();
    }

    /** Opens the activity the SDK asked for last, as the system would. */
    protected Activity open() {
        // getNextStartedActivity consumes the intent; with none pending, open returns null.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // An intent naming a class that cannot be loaded fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, the server answering on its own threads. */
    protected void await(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 s. Each idle runs callbacks that the server's
        // answers posted to the main thread.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met in the final round still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected CallbackListener<LoginResult> loginListener() {
        // Entries take the form status:uid:msg, for example "2001:null:sign error". LoginTest
        // overrides this to add name and token.
        return (status, result) -> heard.add(status + ":" + result.getUid() + ":" + result.getMsg());
    }

    protected static void type(Activity screen, String idName, String text) {
        ((TextView) view(screen, idName)).setText(text);
    }

    protected static void click(Activity screen, String idName) {
        view(screen, idName).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View view(Activity screen, String idName) {
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        View v = screen.getWindow().getDecorView().findViewById(id);
        // Views inside a DialogFragment's dialog are not in the activity's decor view, so each
        // showing dialog is searched. If more than one matches, the last one wins.
        if (v == null) {
            for (android.app.Fragment f : screen.getFragmentManager().getFragments()) {
                if (f instanceof android.app.DialogFragment && ((android.app.DialogFragment) f).getDialog() != null) {
                    v = ((android.app.DialogFragment) f).getDialog().findViewById(id);
                }
            }
        }
        return v;
    }

    /** Registers a fresh account on the login screen and waits for the game to hear the answer. */
    protected Activity registerAndLogin(String name) throws InterruptedException {
        // Comparing against the size at entry lets this work whatever heard already holds.
        int n = heard.size();
        later();
        SDK7477.getInstance().login(game, loginListener());
        Activity login = open();
        type(login, "login_user", name);
        type(login, "login_password", "pw");
        click(login, "register_button");
        await(() -> heard.size() > n);
        // So the caller's next SDK call is not dropped by the 500 ms guard.
        later();
        return login;
    }
}
