/*
 * Runnable that SharePageDialog posts five seconds after its sharing notification. When run, it
 * cancels that same fixed notification id, and skips this when no manager was given.
 */
package com.fenvavio.keyone.ui;

import android.app.NotificationManager;

class SharingNotificationCancelTask implements Runnable {
	final SharePageDialog owner;

	private final NotificationManager notificationManager;

	SharingNotificationCancelTask(SharePageDialog sharePageDialog, NotificationManager nm) {
		this.owner = sharePageDialog;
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
