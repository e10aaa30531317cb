/*
 * When run, starts a refresh of the inbox mail list on whatever thread runs it.
 */
package com.fenvavio.keyone;

class InboxRefreshRunnable implements Runnable {

    final InboxActivity activity;

    InboxRefreshRunnable(InboxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mailList.startRefresh();
    }

}
