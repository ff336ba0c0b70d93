/*
 * Tests the SDK's helpers outside a full SDK setup: request signing, AES encryption, MD5 hashing
 * from several threads, and the SMS countdown on its widgets. Signed then checks that a login
 * signed with the wrong app key is refused. Enclosed runs each nested class with its own runner:
 * Plain under Robolectric, and Signed through SdkTestCase's RunWith.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.*;
import com.obsalio.api.SDK7477;
import com.obsalio.config.SdkConfig;
import com.obsalio.crypto.*;
import com.obsalio.handler.SmsTimer;
import com.obsalio.util.*;
import java.time.Duration;
import java.util.*;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.*;

/**
 * Enclosed runs the static nested classes as separate test classes; LibraryTest itself holds no
 * tests.
 */
@RunWith(Enclosed.class)
public class LibraryTest {
    @RunWith(RobolectricTestRunner.class)
    public static class Plain {
        @Test
        public void utilSigns() {
            var m = new HashMap<String, String>();
            m.put("b", "2");
            m.put("a", "1");
            m.put("c", null);
            m.put("sign", "x");
            // Keys are joined in sorted order and "sign" is left out. The null value becomes an
            // empty value, and the key is appended with no separator: "a=1&b=2&c=" plus "k".
            assertEquals(Md5Util.md5("a=1&b=2&c=k"), Util.getSign(m, "k"));
            // Only the listed keys are used, still sorted whatever the order given: "a=1&b=2" plus
            // "k".
            assertEquals(Md5Util.md5("a=1&b=2k"), Util.getSign(m, "k", new String[] {"b", "a"}));
        }

        @Test
        public void aesCipherEncrypts() throws Exception {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("0123456789abcdef".getBytes(), "AES"));
            // The result must be Base64 of AES/ECB/PKCS5 with the key string's bytes as a 16-byte
            // key. It is checked by decrypting with the JDK's own cipher.
            String sealed = AesCipher.encrypt("0123456789abcdef", "hello 7477");
            assertEquals("hello 7477", new String(c.doFinal(Base64.getDecoder().decode(sealed))));
        }

        @Test
        public void md5UtilHashes() throws InterruptedException {
            String abc = "900150983cd24fb0d6963f7d28e17f72";
            // The second identical call shows that no state is left over from the first hash on
            // the same thread.
            assertEquals(abc, Md5Util.md5("abc"));
            assertEquals(abc, Md5Util.md5("abc"));
            // signing runs on the UI thread and on Retrofit's: each thread gets its own string's hash
            List<Thread> threads = new ArrayList<>();
            // The four threads add to this at the same time, so it must be synchronized.
            List<String> wrong = Collections.synchronizedList(new ArrayList<>());
            for (int t = 0; t < 4; t++) {
                // Even-numbered threads hash "abc" and odd ones the empty string. If the threads
                // shared any digest state, interleaved updates would give hashes that match
                // neither string.
                String s = t % 2 == 0 ? "abc" : "";
                String want = s.isEmpty() ? "d41d8cd98f00b204e9800998ecf8427e" : abc;
                threads.add(new Thread(() -> {
                    for (int i = 0; i < 5000; i++) if (!want.equals(Md5Util.md5(s))) wrong.add(s);
                }));
            }
            for (Thread t : threads) t.start();
            for (Thread t : threads) t.join();
            assertEquals(0, wrong.size());
        }

        @Test
        public void smsTimerCountsDown() {
            var app = RuntimeEnvironment.getApplication();
            // Plain gets no SDK init, so R is initialised here before its ids and colours are
            // read.
            R.init(app);
            EditText phone = new EditText(app), code = new EditText(app);
            var send = new Button(app);
            var timer = new SmsTimer();
            timer.bind(app, phone, code, send);
            var looper = shadowOf(Looper.getMainLooper());
            Runnable ready = () -> {
                assertTrue(phone.isEnabled() && send.isEnabled());
                assertEquals("Get code", send.getText().toString());
                assertEquals(app.getColor(R.color.sms_button_enabled), send.getCurrentTextColor());
            };
            timer.startCountdown();
            // While counting down, both the phone field and the send button are disabled, and the
            // button text takes the disabled colour.
            assertFalse(phone.isEnabled() || send.isEnabled());
            assertEquals(app.getColor(R.color.sms_button_disabled), send.getCurrentTextColor());
            looper.idleFor(Duration.ofSeconds(10));
            // Both 49s and 50s are accepted, so the test does not depend on which side of a tick
            // 10 s lands.
            assertTrue(send.getText().toString().matches("(49|50)s"));
            // By 70 s the countdown is over and the ready state must be back.
            looper.idleFor(Duration.ofSeconds(60));
            ready.run();
            timer.startCountdown();
            code.setText("1234");
            // reset mid-countdown must restore the ready state at once and clear the code field.
            // The 2 s idle after it checks that no pending tick disables the button again.
            timer.reset();
            looper.idleFor(Duration.ofSeconds(2));
            ready.run();
            assertEquals("", code.getText().toString());
        }
    }

    public static class Signed extends SdkTestCase {
        @Test
        public void wrongKeyIsRefused() throws Exception {
            // The SDK is initialised again with a key that the server, built with APP_KEY, will
            // not accept. serverUrl is set after init, as in startSdk.
            SDK7477.getInstance().init(game, APP_ID, "wrong", "tg", "plat", null);
            SdkConfig.getInstance().serverUrl = server.url();
            registerAndLogin("eve");
            // The login is answered with status 2001, no uid and the server's "sign error"
            // message, in SdkTestCase's status:uid:msg form.
            assertEquals("2001:null:sign error", heard.get(heard.size() - 1));
        }
    }
}
