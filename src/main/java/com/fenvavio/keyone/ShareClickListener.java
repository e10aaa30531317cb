/*
 * Opens the share dialog for the reader's current content. Any fragment still tagged shareDialog
 * is removed in the same transaction, so only one share dialog is attached. The transaction goes
 * on the back stack, so Back pops it. The reader activity receives the dialog's callbacks.
 */
package com.fenvavio.keyone;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenvavio.keyone.ui.SharePageDialog;

class ShareClickListener implements View.OnClickListener {

    final MailReaderActivity activity;

    ShareClickListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment existingDialog = activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
        if (existingDialog != null) {
            transaction.remove(existingDialog);
        }
        transaction.addToBackStack(null);
        SharePageDialog dialog = SharePageDialog.newInstance();
        dialog.setCallback(activity);
        dialog.setShareContent(activity.content);
        dialog.show(transaction, "shareDialog");
    }

}
