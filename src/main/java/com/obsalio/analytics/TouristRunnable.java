/*
 * Runnable started by Analytics.onTourist that signs the guest uid into the Umeng profile.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class TouristRunnable implements Runnable {
    TouristRunnable(String uid) {
        this.uid = uid;
    }

    private final String uid;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignIn(uid);
    }
}
