package com.fenvavio.keyone;

/**
 * Holds off the version refresh until the version check has run (a positive check count).
 * Assumes the fragment is hosted by MainActivity.
 */
class DelayedRefreshRunnable implements Runnable {
	final OtherListViewFragment.DelayedRunnable owner;

	DelayedRefreshRunnable(OtherListViewFragment.DelayedRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		MainActivity activity = (MainActivity)owner.fragment.getActivity();
		// the window closed during the delay: nothing is left to show the version on
		if (activity == null) {
			return;
		}
		// Busy-waits until the activity reports a positive count.
		while (activity.getCheckCount() <= 0) {
			continue;
		}
		owner.fragment.refreshVersion();
	}
}
