package com.fenvavio.keyone;

class ListRefreshRunnable implements Runnable {
	final RegInfoDetailActivity.InitialMailLoader owner;

	ListRefreshRunnable(RegInfoDetailActivity.InitialMailLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Starts the list's refresh, which loads the mails from the server.
		owner.activity.mailList.startRefresh();
	}
}
