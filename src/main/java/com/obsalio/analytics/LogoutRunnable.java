/*
 * Ends the Umeng user profile on the worker thread Analytics.onLogout starts.
 */
package com.obsalio.analytics;

import com.umeng.analytics.game.UMGameAgent;

final class LogoutRunnable implements Runnable {
    @Override
    public final void run() {
        UMGameAgent.onProfileSignOff();
    }
}
