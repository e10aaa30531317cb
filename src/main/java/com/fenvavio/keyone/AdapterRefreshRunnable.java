/*
 * Hands the owning detail activity's mails list to its adapter, so the adapter shows whatever that
 * list holds when this runs.
 */
package com.fenvavio.keyone;

class AdapterRefreshRunnable implements Runnable {
	final RegInfoDetailActivity.InitialMailLoader owner;

	AdapterRefreshRunnable(RegInfoDetailActivity.InitialMailLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.adapter.setMails(owner.activity.mails);
	}
}
