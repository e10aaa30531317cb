package com.fenvavio.keyone;

import android.content.Intent;

import com.fenvavio.keyone.ui.ConfirmDialog;

/**
 * Opens UpdateActivity when the user confirms the update dialog. Both version extras are read from
 * the activity at confirm time, not when this callback is built.
 */
class UpdateDialogCallback implements ConfirmDialog.OnConfirmListener {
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
		Intent intent = new Intent(owner.task.activity, UpdateActivity.class);
		intent.putExtra("serverVersion", owner.task.activity.serverVersion);
		intent.putExtra("currentVersion", owner.task.activity.currentVersion);
		intent.putExtra("updated", this.updated);
		intent.putExtra("upgradeUrl", this.upgradeUrl);
		owner.task.activity.startActivity(intent);
	}

	@Override
	public void onCancel() {
	}

	;
}
