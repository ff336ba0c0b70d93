/*
 * Runnable that Analytics.onRoleInfo starts on a new thread after reporting role details.
 */
package com.obsalio.analytics;

final class RoleInfoRunnable implements Runnable {
    @Override
    public final void run() {

    }
}
