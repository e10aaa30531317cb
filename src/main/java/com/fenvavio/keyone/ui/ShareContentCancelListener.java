package com.fenvavio.keyone.ui;

import android.view.View;

/**
 * Cancel button: calls owner.dismiss() and sends nothing.
 */
class ShareContentCancelListener implements View.OnClickListener {
	final ShareContentDialog owner;

	ShareContentCancelListener(ShareContentDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		owner.dismiss();
	}

}
