/*
 * Drives the SDK end to end under Robolectric. Each test sets the test server's bulletin or
 * upgrade reply, logs in through registerAndLogin, calls an SDK7477 entry point, and then checks
 * dialogs, toasts, AnalyAgent.events, preferences, notifications and started services. Server
 * replies arrive asynchronously, so the tests wait with await, and every button press idles the
 * main looper so that posted work finishes before the assertions run.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.app.dialog.ConfirmDialog;
import com.obsalio.app.dialog.InfoDialog;
import com.obsalio.app.service.DownloadService;
import com.obsalio.config.SdkConfig;
import com.obsalio.util.PrefsUtil;
import com.obsalio.util.R;
import com.sun.net.httpserver.HttpServer;
import com.yxkj.sdk.analy.api.AnalyAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

public class BulletinUpdateTest extends SdkTestCase {
    /**
     * Returns the second colon-separated field of the latest entry in heard, which the tests then
     * use as the uid in the expected analytics events.
     */
    private String login(String name) throws Exception {
        registerAndLogin(name);
        return heard.get(heard.size() - 1).split(":")[1];
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void press(Dialog d, int id) {
        d.findViewById(id).performClick();
        // Click handlers may post further work to the main looper, so the looper is idled before
        // the test reads the next state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SDK7477 sdk() {
        return SDK7477.getInstance();
    }

    /**
     * Covers both results of showBulletin: the InfoDialog shows the server's title and content,
     * and a userInfoCollection event is recorded with the uid followed by four empty fields.
     */
    @Test
    public void bulletinShowsAndUserInfoIsReported() throws Exception {
        server.setBulletin("Notice", "Servers open at ten");
        String uid = login("ann");
        sdk().showBulletin(game);
        // The dialog and the event may arrive in either order, so the test waits for both
        // together.
        await(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog
                && AnalyAgent.events.contains("userInfoCollection:" + uid + ",,,,"));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Notice", text(d, R.id.info_title));
        assertEquals("Servers open at ten", text(d, R.id.info_content));
    }

    /**
     * The role event lists the uid, the server ID set beforehand ("s7"), the role ID "r9", an
     * empty field and the name "Hero". A freshly logged-in account gets the tip_need_security
     * dialog straight away, with no await.
     */
    @Test
    public void roleInfoIsReportedAndSafetyTipShows() throws Exception {
        String uid = login("bob");
        sdk().setGameServerID("s7");
        sdk().playerInfo(game, "Hero", "r9");
        assertTrue(AnalyAgent.events.contains("roleinfoCollection:" + uid + ",s7,r9,,Hero"));
        assertEquals(game.getString(R.string.tip_need_security), text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
    }

    /**
     * Full update flow: an upgrade reply leads to a confirm dialog, the download, an install
     * intent and a notification; then a download that fails.
     */
    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        byte[] apk = new byte[3000];
        // The fixed seed makes the 3000 bytes the same on every run, so the saved file can be
        // compared byte for byte.
        new Random(7).nextBytes(apk);
        // Port 0 lets the OS pick a free port, which is then read back from getAddress.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/new.apk", ex -> {
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        files.start();
        try {
            // Version 196 triggers the download dialog with this text, whereas 195 in
            // noBulletinSafetyOnceADayAndLatestVersion only gets update_tip_message.
            server.setUpgrade(196, "http://127.0.0.1:" + files.getAddress().getPort() + "/new.apk", "Version 1.8.6");
            login("cid");
            sdk().checkUpdate(game);
            await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals("Version 1.8.6", text(d, R.id.dialog_message));
            // Confirming stores the URL in SdkConfig.downloadUrl and records a startService
            // intent.
            press(d, R.id.dialog_positive);
            // as under 7477_DEBUG, where no log dir is made: the update dir's parent is missing too
            File top = new File(game.getFilesDir(), "7477SDK");
            // File.delete only removes empty directories, so the log file goes first, then log,
            // then 7477SDK itself; the service must therefore create the update directory's
            // parents on its own.
            for (String f : new String[] {"log/sdk.log", "log", ""}) new File(top, f).delete();
            assertFalse(top.exists());
            ShadowApplication app = shadowOf(game.getApplication());
            Intent service = app.getNextStartedService();
            assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
            // The service is built from the recorded intent, and create() runs its onCreate, which
            // starts the download.
            DownloadService running = Robolectric.buildService(DownloadService.class, service).create().get();
            // Starting the install activity is the last visible step of a successful download, so
            // the test waits for it.
            await(() -> app.peekNextStartedActivity() != null);
            assertTrue(shadowOf(running).isStoppedBySelf());
            File apkFile = new File(SdkConfig.getInstance().getUpdateDir(), "DemoHub.apk");
            assertArrayEquals(apk, Files.readAllBytes(apkFile.toPath()));
            Intent install = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            Uri shared = install.getData(); // a content: URI the installer may read, as Android 7.0 on requires
            assertEquals("content://com.obsalio.sdk.update/update/DemoHub.apk", shared.toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            NotificationManager notes = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification shown under id 1001 opens the same content URI as the install
            // intent.
            Notification n = shadowOf(notes).getNotification(1001);
            assertEquals(shared, shadowOf(n.contentIntent).getSavedIntent().getData());
            assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT); // can be swiped away

            // Only /new.apk has a handler, so this path gets a 404 from the JDK server.
            SdkConfig.getInstance().downloadUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/gone.apk";
            // Built with no intent; the URL comes from SdkConfig alone.
            DownloadService failed = Robolectric.buildService(DownloadService.class).create().get();
            await(() -> shadowOf(failed).isStoppedBySelf());
            // After a failure the service removes notification 1001 and toasts download_failed.
            assertNull(shadowOf(notes).getNotification(1001));
            assertEquals(game.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stops the file server even when an assertion fails, so the port is not left open.
            files.stop(0);
        }
    }

    @Test
    public void noBulletinSafetyOnceADayAndLatestVersion() throws Exception {
        // Before login, playerInfo only toasts tip_not_logged_in, and showBulletin still reaches
        // the server and toasts its "no bulletin" reply.
        sdk().playerInfo(game, "Hero", "r9");
        assertEquals(game.getString(R.string.tip_not_logged_in), ShadowToast.getTextOfLatestToast());
        sdk().showBulletin(game); // before login too
        await(() -> "no bulletin".equals(ShadowToast.getTextOfLatestToast()));
        login("dee");

        sdk().playerInfo(game, "Hero", "r9");
        int shown = ShadowDialog.getShownDialogs().size();
        // Dismissing the safety tip with the negative button also stores its time, so the tip is
        // suppressed for a day.
        press(ShadowDialog.getLatestDialog(), R.id.dialog_negative);
        long at = PrefsUtil.getLong(game, "7477_tsSafetyTips", 0);
        assertTrue(at > 0);
        sdk().playerInfo(game, "Hero", "r9");
        // Within the day, playerInfo shows no new dialog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Moving the stored time back by one day plus 1 ms puts the gap just over
        // Util.safetyTipValid's 86,400,000 ms, so the tip returns.
        PrefsUtil.putLong(game, "7477_tsSafetyTips", at - 86_400_001L); // a day has passed
        sdk().playerInfo(game, "Hero", "r9");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        press(ShadowDialog.getLatestDialog(), R.id.dialog_positive);
        // The positive button records the time as well, at or after the earlier one.
        assertTrue(PrefsUtil.getLong(game, "7477_tsSafetyTips", 0) >= at);

        // Version 195 yields the "up to date" message instead of the upgrade text.
        server.setUpgrade(195, "http://127.0.0.1:1/same.apk", "same");
        sdk().checkUpdate(game);
        await(() -> game.getString(R.string.update_tip_message)
                .equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_message)));

        // With no contexts registered, this server answers 404 on every path.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); // 404 on every path
        down.start();
        // RetrofitUtils sees the changed URL and rebuilds its service, so checkUpdate goes to the
        // 404 server and toasts "HTTP 404".
        SdkConfig.getInstance().serverUrl = "http://127.0.0.1:" + down.getAddress().getPort() + "/";
        later();
        sdk().checkUpdate(game);
        await(() -> "HTTP 404".equals(ShadowToast.getTextOfLatestToast()));
        down.stop(0);
    }
}
