/*
 * Checks what startSdk's init leaves behind: the listener heard only completion, the app id is
 * stored in prefs, and R resolves a string resource to its text.
 */
package com.obsalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.obsalio.util.PrefsUtil;
import com.obsalio.util.R;

import org.junit.Test;

public class InitTest extends SdkTestCase {
    @Test
    public void initOpensItsScreenAndCompletes() {
        assertEquals("[init]", heard.toString());
        assertEquals(APP_ID, PrefsUtil.getString(game, "7477_appid"));
        assertNotEquals(0, R.string.tip_not_logged_in);
        assertEquals("Not logged in", game.getString(R.string.tip_not_logged_in));
    }
}
