/*
 * Tests SDK7477.payment from the game's side. Without login, or with an invalid amount, the call
 * stops before any screen. Otherwise it starts a screen whose KEY_POSITION comes from the pay
 * status stored in prefs, and the server's answer about the order reaches the listener. Closing
 * the screen cancels, and the 7477_PAY_FCM meta-data path is covered too. pay() records status,
 * order id, money, goods name and message in one string.
 */
package com.obsalio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obsalio.api.SDK7477;
import com.obsalio.util.PrefsUtil;
import com.obsalio.util.R;
import com.yxkj.sdk.analy.api.AnalyAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends SdkTestCase {
    private void pay(double price) throws InterruptedException {
        // later() keeps each payment out of the SDK's 500 ms guard window; clearing heard makes
        // every assertion see only this payment's answer.
        later();
        heard.clear();
        SDK7477.getInstance().payment(game, price, "Gems", "100 gems", 7, "http://cb", "att",
                (s, r) -> heard.add(s + ":" + r.getOrderId() + ":" + r.getMoney() + ":" + r.getGoodsName() + ":" + r.getMsg()));
    }

    private static Intent next() {
        // peek leaves the intent in place, so a following open() can still start that screen.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    private void payAndAnswer(String button) throws InterruptedException {
        Activity screen = open();
        click(screen, button);
        await(() -> !heard.isEmpty());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unpaidThenPaidPayment() throws Exception {
        registerAndLogin("payer");
        String uid = SDK7477.getUserInfo().getUid();
        pay(6);
        // With no pay status stored yet, the payment screen opens at position 3.
        assertEquals(3, next().getIntExtra("KEY_POSITION", -1));
        Activity screen = open();
        assertEquals("Gems", ((TextView) view(screen, "pay_name")).getText().toString());
        // The price is shown with two decimals: 6 becomes "6.00".
        assertEquals("Price: 6.00", ((TextView) view(screen, "pay_price")).getText().toString());
        click(screen, "pay_button");
        await(() -> !heard.isEmpty());
        // An unpaid order is answered 2001 with "order not paid", no order id and money 0.0, and
        // the screen finishes.
        assertEquals("[2001:null:0.0:null:order not paid]", heard.toString());
        assertTrue(screen.isFinishing());

        server.setPaid(true);
        pay(6);
        payAndAnswer("pay_button");
        // Once the server reports the order paid, the listener gets the order id, the amount and
        // the goods name.
        assertEquals("[2000:O2:6.0:Gems:pay success]", heard.toString());
        assertTrue(AnalyAgent.events.contains("payAnalysis:" + uid + ",payer,O2,6.0"));
    }

    @Test
    public void payErrorPaths() throws Exception {
        pay(6);
        // Without login the listener is called at once and no screen is started.
        assertEquals("[2001:null:0.0:null:Not logged in]", heard.toString());
        assertNull(next());

        heard.clear();
        registerAndLogin("payer");
        pay(1.234);
        // 1.234 is refused with a toast, and no screen is started.
        assertEquals("Invalid amount", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // the status asked now is used by the next payment
        server.setPayStatus(2);
        pay(6);
        // This payment still opens position 3. The status of 2 is only fetched during it and
        // stored in prefs, which await then waits for.
        assertEquals(3, next().getIntExtra("KEY_POSITION", -1));
        // 1 is the default getInt returns while the key is still missing.
        await(() -> PrefsUtil.getInt(game, "7477_payStatus", 1) == 2);
        // Consumes the first payment's intent, so that next() sees the second one.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        pay(6);
        Intent i = next();
        // The stored status 2 now routes to position 2, with the pay theme and orientation 1 in
        // the intent.
        assertEquals(2, i.getIntExtra("KEY_POSITION", -1));
        assertEquals(R.style.pay_theme, i.getIntExtra("KEY_THEME", 0));
        assertEquals(1, i.getIntExtra("KEY_ORIENTATION", -1));
        payAndAnswer("close_button");
        assertEquals("[2002:null:0.0:null:cancel]", heard.toString());

        // Sets the manifest meta-data flag through Robolectric's package info, so the SDK reads it
        // on the next payment.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putBoolean("7477_PAY_FCM", true);
        pay(6);
        // With the flag set, position 17 opens. That screen finishes at once, starts nothing else
        // and calls no listener.
        assertEquals(17, next().getIntExtra("KEY_POSITION", -1));
        assertTrue(open().isFinishing());
        assertNull(next());
        assertTrue(heard.isEmpty());
    }
}
