/*
 * Network-error handler for AddAccountTask: dismisses the edit activity's loading dialog and shows
 * a short net_error toast.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class EditNetErrorRunnable implements Runnable {
	final RegInfoEditActivity.AddAccountTask owner;

	EditNetErrorRunnable(RegInfoEditActivity.AddAccountTask owner) {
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
