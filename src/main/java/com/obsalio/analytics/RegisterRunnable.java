/*
 * Runnable started by Analytics.onRegister that signs the new uid into the Umeng profile.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class RegisterRunnable implements Runnable {
    RegisterRunnable(String uid) {
        this.uid = uid;
    }

    private final String uid;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignIn(uid);
    }
}
