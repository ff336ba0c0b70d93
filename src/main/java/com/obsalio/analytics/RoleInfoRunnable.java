package com.obsalio.analytics;

final class RoleInfoRunnable implements Runnable {
    RoleInfoRunnable(Analytics analytics) {

    }

    @Override
    public final void run() {

    }
}
