/*
 * Confirm-dialog listener for deleting the selected mails: confirming shows the loading dialog and
 * starts DeleteMailsRunnable on a new thread, and cancelling does nothing.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.ui.ConfirmDialog;

class DeleteMailsConfirmListener implements ConfirmDialog.OnConfirmListener{
	final RegInfoDetailActivity owner;

	DeleteMailsConfirmListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onConfirm() {
		owner.loadingDialog.show();
		new Thread(new DeleteMailsRunnable(this)).start();
	}

	@Override
	public void onCancel() {
	}
}
