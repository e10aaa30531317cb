/*
 * Network-error handler for AddForwardTask: dismisses the edit activity's loading dialog, then
 * shows a short net_error toast.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class CreateNetErrorRunnable implements Runnable {
	final RegInfoEditActivity.AddForwardTask owner;

	CreateNetErrorRunnable(RegInfoEditActivity.AddForwardTask owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.loadingDialog.dismiss();
		Toast.makeText(owner.activity, R.string.net_error, Toast.LENGTH_SHORT)
				.show();
	}
}
