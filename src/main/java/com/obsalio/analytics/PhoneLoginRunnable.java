/*
 * Runnable started by Analytics.onPhoneLogin that signs the uid into the Umeng profile on a worker
 * thread.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class PhoneLoginRunnable implements Runnable {
    PhoneLoginRunnable(String uid) {
        this.uid = uid;
    }

    private final String uid;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignIn(uid);
    }
}
