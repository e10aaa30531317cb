/*
 * Closes the account creation screen by finishing its activity on click.
 */
package com.fenvavio.keyone;

import android.view.View;

class CreateAccountBackListener implements View.OnClickListener {

	final AccountCreateActivity activity;

	CreateAccountBackListener(AccountCreateActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
