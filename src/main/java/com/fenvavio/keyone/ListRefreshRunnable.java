package com.fenvavio.keyone;

class ListRefreshRunnable implements Runnable {
	final RegInfoDetailActivity.InitialMailLoader owner;

	ListRefreshRunnable(RegInfoDetailActivity.InitialMailLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		// Stops the list's refresh indicator.
		owner.activity.mailList.stopRefresh();
	}
}
