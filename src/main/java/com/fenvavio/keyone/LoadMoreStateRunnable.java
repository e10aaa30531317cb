/*
 * Enables load-more on the mail list only when the total count exceeds 15; for example, 15
 * disables it and 16 enables it.
 */
package com.fenvavio.keyone;

class LoadMoreStateRunnable implements Runnable {
	final RegInfoDetailActivity.TotalCountLoader owner;

	LoadMoreStateRunnable(RegInfoDetailActivity.TotalCountLoader owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.activity.totalCount > 15)
			owner.activity.mailList.setLoadMoreEnabled(true);
		else
			owner.activity.mailList.setLoadMoreEnabled(false);
	}
}
