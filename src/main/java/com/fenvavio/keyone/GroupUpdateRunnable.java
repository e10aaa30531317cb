/*
 * Applies a finished group load on the main thread, where LoadGroupsRunnable posts it.
 */
package com.fenvavio.keyone;

import java.util.List;

class GroupUpdateRunnable implements Runnable {

	final RegInfoFragment.LoadGroupsRunnable loader;
	private final List items;
	private final int otherCount;

	GroupUpdateRunnable(RegInfoFragment.LoadGroupsRunnable loader, List items, int otherCount) {
		this.loader = loader;
		this.items = items;
		this.otherCount = otherCount;
	}

	public void run() {
		// setItems fills both the adapter and the fragment's groupItems, then redraws the list.
		loader.fragment.groupAdapter.setItems(items);
		loader.fragment.updateFooterCount(otherCount);
	}
}
