/*
 * Background half of account deletion. It asks the server to delete the account and posts the
 * outcome to the fragment's handler. On success it also clears that account's cached mail list,
 * its stored mail and its registers, requests a refresh, and reloads the register2 list.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.MailListCache;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;

class DeleteWorker implements Runnable {

    final DeleteConfirmListener owner;
    private final Account account;
    private final int index;

    DeleteWorker(DeleteConfirmListener owner, Account account, int index) {
        this.owner = owner;
        this.account = account;
        this.index = index;
    }

    public void run() {
        boolean result = ServerApi.getInstance().deleteAccount(account.getId());
        // The result is posted before the local cleanup, so the row can leave the list while this
        // thread is still clearing that account's data.
        owner.owner.owner.handler.post(new DeleteResultRunnable(this, result, index));
        if (result) {
            MailListCache.clearList(owner.owner.owner.getActivity(), account.getId());
            owner.owner.owner.dataStore.deleteMailByAccount(account.getId());
            owner.owner.owner.dataStore.deleteRegistersByAccount(account.getId());
            RefreshNotifier.requestRefresh();
            owner.owner.owner.new Register2ListLoader().start();
        }
    }

}
