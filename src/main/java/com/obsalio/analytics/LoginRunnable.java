/*
 * Runnable started by Analytics.onLogin that signs the uid into the Umeng profile off the caller's
 * thread.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class LoginRunnable implements Runnable {
    LoginRunnable(String uid) {
        this.uid = uid;
    }

    private final String uid;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignIn(uid);
    }
}
