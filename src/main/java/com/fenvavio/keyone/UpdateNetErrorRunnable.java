/*
 * Network-error handler for UpdateAccountTask: dismisses the edit activity's loading dialog, then
 * shows a short net_error toast.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class UpdateNetErrorRunnable implements Runnable {
	final RegInfoEditActivity.UpdateAccountTask owner;

	UpdateNetErrorRunnable(RegInfoEditActivity.UpdateAccountTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.loadingDialog.dismiss();
		Toast.makeText(owner.activity,
				R.string.net_error, Toast.LENGTH_SHORT).show();
	}
}
