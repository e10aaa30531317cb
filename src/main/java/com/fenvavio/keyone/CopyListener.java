/*
 * Copies an account address that the account list reports to the clipboard, then shows the
 * fragment's message dialog with the address followed by the localized copy-success text.
 */
package com.fenvavio.keyone;

import android.content.Context;
import android.text.ClipboardManager;

import com.fenvavio.keyone.accounts.AccountListView;

class CopyListener implements AccountListView.AddressCopyCallback {

    final MailAccountFragment owner;

    CopyListener(MailAccountFragment fragment) {
        owner = fragment;
    }

    public void onAddressCopied(String address) {
        // This is the older android.text ClipboardManager, whose setText takes plain text; the
        // annotation silences its deprecation warning.
        @SuppressWarnings("deprecation")
        ClipboardManager clipboard = (ClipboardManager)owner.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(address);
        owner.messageDialog.setContentText(address + owner.getString(R.string.mail_account_copy_success));
        owner.messageDialog.show();
    }

}
