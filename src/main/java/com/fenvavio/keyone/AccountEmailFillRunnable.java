/*
 * Applies a fetched email address to the account-creation activity after closing its address
 * dialog. A non-null address fills the address field, derives the domain shown in domainView and
 * clears addressFailed, so the flag records whether the last fetch produced an address.
 */
package com.fenvavio.keyone;

class AccountEmailFillRunnable implements Runnable {

    final AccountCreateActivity.AddressFetchThread owner;
    private final String email;

    AccountEmailFillRunnable(AccountCreateActivity.AddressFetchThread owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void run() {
        owner.activity.addressDialog.dismiss();
        if (email != null) {
            owner.activity.autoText.setText(email);
            owner.activity.domain = email.substring(email.indexOf("@"));
            owner.activity.domainView.setText(owner.activity.domain);
            owner.activity.addressFailed = false;
        } else {
            // On null, the field shows the network-error text and addressFailed becomes true.
            owner.activity.autoText.setText(R.string.net_error);
            owner.activity.addressFailed = true;
        }
    }
}
