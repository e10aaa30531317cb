package com.fenvavio.keyone.ui;

import android.view.View;

/**
 * Cancel button for the picker: calls owner.dismiss() and shares nothing.
 */
class ShareCancelListener implements View.OnClickListener {
	final SharePageDialog owner;

	ShareCancelListener(SharePageDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.dismiss();
	}

}
