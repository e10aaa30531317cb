/*
 * Background work for deleting the selected mails: asks ServerApi to delete each one, posts the
 * result to the UI handler, and only after every delete succeeds updates the local mail store and
 * queues an id-and-0 flag per mail.
 */
package com.fenvavio.keyone;

import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.MailSummary;

class DeleteMailsRunnable implements Runnable {
	final DeleteMailsConfirmListener owner;

	DeleteMailsRunnable(DeleteMailsConfirmListener owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		boolean success = false;
		// Stops at the first failed delete, so mails before it were already sent for deletion
		// while the result reports failure; with no selected mails success stays false and the
		// failure toast is shown.
		for (MailSummary mail : this.owner.owner.selectedMails) {
			success = ServerApi.getInstance().deleteRegisterMail(this.owner.owner.emailAddress, mail.getId());
			if (!success) {
				break;
			}
		}
		this.owner.owner.uiHandler.post(new DeleteMailsResultRunnable(this, success));
		if(!success) return;
		for (MailSummary mail : this.owner.owner.selectedMails) {
			this.owner.owner.mailStore.updateFavoriteById(mail.getId(), 0);
			this.owner.owner.mailStore.deleteFavoriteMail(mail.getId());
			String markFlag[] = new String[] {mail.getId(), Integer.toString(0)};
			MailQueueHolder.getPrimaryQueue().offer(markFlag);
		}
		RefreshNotifier.notifySyncFinished();
	}
}
