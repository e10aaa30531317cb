/*
 * Click handler that builds the address to create from the activity's mode, shows the progress
 * dialog and starts AccountLoadThread with it; modes other than AUTO and CUSTOM pass a null
 * address.
 */
package com.fenvavio.keyone;

import android.view.View;

class CreateAccountClickListener implements View.OnClickListener {
	final AccountCreateActivity owner;

	CreateAccountClickListener(AccountCreateActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		String email = null;
		if (owner.mode == AccountCreateActivity.AccountMode.AUTO) {
			email = owner.autoText.getText().toString();
			// In auto mode, taps are ignored while addressFailed is set.
			if(owner.addressFailed) return;
		} else if (owner.mode == AccountCreateActivity.AccountMode.CUSTOM) {
			email = owner.customEdit.getText().toString();
			// Custom names need 5 to 10 characters before the domain is appended; 4 or 11
			// characters show the tips dialog and create nothing.
			if ((email.length() < 5) || (email.length() > 10)) {
				owner.tipsDialog.show();
				return;
			} else {
				email += owner.domain;
			}
		}
		owner.addressDialog
				.setMessage(owner.getString(R.string.account_create_creating));
		owner.addressDialog.show();
		owner.new AccountLoadThread(email).start();
	}
}
