/*
 * Runnable started by Analytics.onDeviceLogin that signs the given uid into the Umeng profile on a
 * worker thread.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class DeviceLoginRunnable implements Runnable {
    DeviceLoginRunnable(String uid) {
        this.uid = uid;
    }

    private final String uid;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignIn(uid);
    }
}
