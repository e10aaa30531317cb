/*
 * Receives the account list's remove and add events on behalf of MailAccountFragment. Removing the
 * last account only shows a refusal message. Any other removal shows a confirm dialog naming the
 * address and hands the account and index to a DeleteConfirmListener. Adding opens
 * AccountCreateActivity only while fewer than three accounts exist; otherwise a limit message is
 * shown.
 */
package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.accounts.AccountListView;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;

class DeleteListener implements AccountListView.AccountListCallback {

    final MailAccountFragment owner;

    DeleteListener(MailAccountFragment fragment) {
        owner = fragment;
    }

    public void onAccountRemoved(int index, final Account account, boolean lastOne) {
        if (lastOne) {
            owner.messageDialog.setContentText(owner.getString(R.string.mail_account_delete_last_one));
            owner.messageDialog.show();
        } else {
            String contentText = owner.getString(R.string.mail_account_delete_message1) + account.getEmailAddress() + owner.getString(R.string.mail_account_delete_message2);
            owner.confirmDialog.setTitleText(owner.getString(R.string.mail_account_delete_tips));
            owner.confirmDialog.setContentText(contentText);
            owner.confirmDialog.show();
            // Each confirmation gets a new listener bound to this exact account and row index,
            // which DeleteWorker later needs to remove the right row.
            owner.confirmDialog.setListener(new DeleteConfirmListener(this, account, index));
        }
    }

    public void onAddClicked() {
        // This is the same three-account limit that updateLimitState uses to hide the add button.
        // Request code 1 goes to the fragment's onActivityResult, where result 1 appends the
        // newest account.
        if (ServerApi.getInstance().getAccounts().size() < 3) {
            Intent intent = new Intent(owner.getActivity(), AccountCreateActivity.class);
            owner.startActivityForResult(intent, 1);
        } else {
            owner.messageDialog.setContentText(owner.getString(R.string.mail_account_limit_tips));
            owner.messageDialog.show();
        }
    }

    public void onEditModeChanged(boolean edit) {
    }

}
