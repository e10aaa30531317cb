/*
 * On click, copies the username field's current text into the phone number field, replacing
 * whatever that field held.
 */
package com.fenvavio.keyone;

import android.view.View;

class CopyAddressClickListener implements View.OnClickListener {
	final RegInfoEditActivity owner;

	CopyAddressClickListener(RegInfoEditActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		owner.phoneNumEdit.setText(owner.usernameEdit.getText().toString());
	}
}
