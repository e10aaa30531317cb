/*
 * Reports an account-creation result to the activity of the owning load thread, closing the
 * address dialog before any message is shown.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class AccountCreateResultRunnable implements Runnable {

    final AccountCreateActivity.AccountLoadThread owner;
    private final com.fenvavio.keyone.model.Account result;

    AccountCreateResultRunnable(AccountCreateActivity.AccountLoadThread owner, com.fenvavio.keyone.model.Account result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void run() {
        owner.activity.addressDialog.dismiss();
        // A non-null email address is the success test; a null address keeps the screen open and
        // shows account_create_exist instead.
        if (result.getEmailAddress() != null) {
            Toast.makeText(owner.activity, R.string.account_create_success,
                    Toast.LENGTH_LONG).show();

            // Result code 1 is set before finish() so the activity that started this screen
            // receives it.
            owner.activity.setResult(1);
            owner.activity.finish();
        } else {
            Toast.makeText(owner.activity, R.string.account_create_exist,
                    Toast.LENGTH_LONG).show();
        }
    }
}
