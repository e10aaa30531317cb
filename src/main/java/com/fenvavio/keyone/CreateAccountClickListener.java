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
		String emailHalf = null;
		if (owner.mode == AccountCreateActivity.AccountMode.AUTO) {
			emailHalf = owner.autoText.getText().toString();
			// In auto mode, taps are ignored while generating is set.
			if(owner.generating) return;
		} else if (owner.mode == AccountCreateActivity.AccountMode.CUSTOM) {
			emailHalf = owner.customEdit.getText().toString();
			// Custom names must be 5 to 10 characters long. Otherwise the tips dialog is shown and
			// nothing is created.
			if ((emailHalf.length() < 5) || (emailHalf.length() > 10)) {
				owner.tipsDialog.show();
				return;
			} else {
				emailHalf += owner.address;
			}
		}
		owner.addressDialog
				.setMessage(owner.getString(R.string.account_create_creating));
		owner.addressDialog.show();
		owner.new AccountLoadThread(emailHalf).start();
	}
}
