/*
 * Reports a network failure to the account-creation activity held by its loading thread: it closes
 * the activity's address dialog first, then shows the net_error string as a long toast.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class AccountCreateNetErrorRunnable implements Runnable {

    final AccountCreateActivity.AccountLoadThread owner;

    AccountCreateNetErrorRunnable(AccountCreateActivity.AccountLoadThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.addressDialog.dismiss();
        Toast.makeText(owner.activity, R.string.net_error,
                Toast.LENGTH_LONG).show();
    }
}
