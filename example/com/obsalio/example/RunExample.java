/*
 * A single Robolectric test that starts a PlatformServer, builds GameActivity through its full
 * lifecycle and drains the queued work. It then prints which Activities the game launched and with
 * which KEY_POSITION. The server runs on 8477, the same port as SdkConfig's default serverUrl, and
 * the finally block stops it even if setup throws.
 */
package com.obsalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.PlatformServer;

/** Starts the platform server stand-in on the manifest's port and runs the example game under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(8477, "1001", "example-key");
        server.start();
        try {
            Robolectric.buildActivity(GameActivity.class).setup();
            // Runs the login posted in GameActivity.onCreate, along with anything it queues in
            // turn.
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> started = new ArrayList<>();
            // Each Intent is inserted at the front of the list, so the printed order is the
            // reverse of the order getNextStartedActivity returns them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(0, i);
            }
            for (Intent next : started) {
                // A missing KEY_POSITION prints as 0, the same default LoginActivity uses for the
                // account form.
                System.out.println("game opened: " + next.getComponent().getShortClassName()
                        + " at position " + next.getIntExtra("KEY_POSITION", 0));
            }
        } finally {
            server.stop();
        }
    }
}
