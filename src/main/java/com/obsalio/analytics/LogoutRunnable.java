package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class LogoutRunnable implements Runnable {
    LogoutRunnable(Analytics analytics) {

    }

    @Override
    public final void run() {
        UMGameAgent.onProfileSignOff();
    }
}
