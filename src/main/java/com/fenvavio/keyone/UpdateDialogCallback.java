/*
 * Confirm listener for the update dialog: confirming starts UpdateActivity with the outer
 * activity's server and current versions plus the updated and upgradeUrl strings given at
 * construction. Cancelling does nothing.
 */
package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.ui.ConfirmDialog;

class UpdateDialogCallback implements ConfirmDialog.OnConfirmListener {
	/**
	 * Captured at construction and forwarded unchanged as extras.
	 */
	private final String updated, upgradeUrl;
	final UpdateDialogRunnable owner;

	UpdateDialogCallback(UpdateDialogRunnable owner, String updated, String upgradeUrl) {
		super();
		this.owner = owner;
		this.updated = updated;
		this.upgradeUrl = upgradeUrl;
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent(owner.owner.outer, UpdateActivity.class);
		intent.putExtra("serverVersion", owner.owner.outer.serverVersion);
		intent.putExtra("currentVersion", owner.owner.outer.currentVersion);
		intent.putExtra("updated", this.updated);
		intent.putExtra("upgradeUrl", this.upgradeUrl);
		owner.owner.outer.startActivity(intent);
	}

	@Override
	public void onCancel() {
	}
}
