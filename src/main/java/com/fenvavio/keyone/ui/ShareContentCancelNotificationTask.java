/*
 * Runnable that ShareContentDialog posts five seconds after its sharing notification. When run, it
 * cancels that same fixed notification id, and does nothing if no manager was given.
 */
package com.fenvavio.keyone.ui;

import android.app.NotificationManager;

class ShareContentCancelNotificationTask implements Runnable {
	final ShareContentDialog owner;

	private final NotificationManager notificationManager;

	ShareContentCancelNotificationTask(ShareContentDialog shareContentDialog, NotificationManager nm) {
		this.owner = shareContentDialog;
		this.notificationManager = nm;
	}

	@Override
	public void run() {
		if (notificationManager != null) {
			int notifyId = 165191050;
			notificationManager.cancel(notifyId);
		}
	}

}
