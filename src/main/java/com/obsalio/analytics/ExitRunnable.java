/*
 * Runs on the thread started by Analytics.onExit, ending the Umeng user profile first and then
 * notifying Umeng that the process is being killed.
 */
package com.obsalio.analytics;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

final class ExitRunnable implements Runnable {
    ExitRunnable(Context context) {
        this.context = context;
    }

    private final Context context;

    @Override
    public final void run() {
        UMGameAgent.onProfileSignOff();
        UMGameAgent.onKillProcess(context);
    }
}
