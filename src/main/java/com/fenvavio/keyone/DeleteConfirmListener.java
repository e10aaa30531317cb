/*
 * Runs when the user confirms an account deletion. It shows the fragment's loading dialog with the
 * deleting message, then hands the server call to a DeleteWorker on a new thread so the UI thread
 * does not wait.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.ui.ConfirmDialog;

class DeleteConfirmListener implements ConfirmDialog.OnConfirmListener {

    final DeleteListener owner;
    private final Account account;
    private final int index;

    DeleteConfirmListener(DeleteListener owner, Account account, int index) {
        this.owner = owner;
        this.account = account;
        this.index = index;
    }

    public void onConfirm() {
        owner.owner.loadingDialog.setMessage(owner.owner.getString(R.string.mail_account_deleting));
        owner.owner.loadingDialog.show();
        new Thread(new DeleteWorker(this, account, index)).start();
    }

    /**
     * Cancelling does nothing, so the account stays in the list.
     */
    public void onCancel() {
    }

}
