package com.fenvavio.keyone;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenvavio.keyone.ui.SharePageDialog;

class ShareClickListener implements View.OnClickListener {

    final MailReaderActivity activity;

    ShareClickListener(MailReaderActivity activity) {
        this.activity = activity;
    }

    /**
     * The tag "shareDialog" is used both to look up an existing dialog and to show the new one, so
     * the two strings must stay equal. The activity receives the share callbacks.
     */
    public void onClick(View view) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment sdfragment = activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
        if (sdfragment != null) {
            transaction.remove(sdfragment);
        }
        transaction.addToBackStack((String) null);
        DialogFragment dialog = SharePageDialog.newInstance();
        ((SharePageDialog)dialog).setCallback(activity);
        ((SharePageDialog)dialog).setShareContent(activity.content);
        dialog.show(transaction, "shareDialog");
    }

}
