/*
 * Applies the outcome of a delete run to the detail activity: the loading dialog is dismissed in
 * both cases, then each selected mail is removed from the adapter and the mails list, or a
 * delete-failed toast is shown.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

import com.fenvavio.keyone.model.MailSummary;

class DeleteMailsResultRunnable implements Runnable {
	final DeleteMailsRunnable owner;
	private final boolean succeeded;

	DeleteMailsResultRunnable(DeleteMailsRunnable owner, boolean succeeded) {
		super();
		this.owner = owner;
		this.succeeded = succeeded;
	}

	@Override
	public void run() {
		this.owner.owner.owner.loadingDialog.dismiss();
		if (this.succeeded) {
			for (MailSummary mail : this.owner.owner.owner.selectedMails) {
				this.owner.owner.owner.adapter.removeMail(mail);
				this.owner.owner.owner.mails.remove(mail);
			}
		} else {
			Toast.makeText(this.owner.owner.owner, R.string.reg_info_detail_mail_delete_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
