package com.fenvavio.keyone.accounts;

/**
 * Started by ServerApi.findBackPhone after the accounts were got back. The local data belongs to
 * the old accounts, so every table is emptied and the lists are asked to reload.
 */
public class BackgroundSyncTask implements Runnable {

    final ServerApi owner;

    public BackgroundSyncTask(ServerApi serverApi) {
        owner = serverApi;
    }

    public void run() {
        MailDatabase.getInstance().clearAllTables();
        RefreshNotifier.requestRefresh();
    }
}
