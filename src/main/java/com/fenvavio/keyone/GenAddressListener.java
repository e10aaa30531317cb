package com.fenvavio.keyone;

import android.view.View;

class GenAddressListener implements View.OnClickListener {

    final AccountCreateActivity activity;

    GenAddressListener(AccountCreateActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows the generating message, then starts AddressFetchThread to produce the address.
     */
    public void onClick(View v) {
        activity.addressDialog.setMessage(activity.getString(R.string.account_create_gen_address));
        activity.addressDialog.show();
        activity.new AddressFetchThread().start();
    }

}
