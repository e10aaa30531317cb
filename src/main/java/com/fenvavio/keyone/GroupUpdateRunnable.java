package com.fenvavio.keyone;

import java.util.List;

class GroupUpdateRunnable implements Runnable {

	final RegInfoFragment.LoadGroupsRunnable loader;
	private final List items;
	private final int registerCount;

	GroupUpdateRunnable(RegInfoFragment.LoadGroupsRunnable loadGroupsRunnable, List list, int favoriteCount) {
		loader = loadGroupsRunnable;
		items = list;
		registerCount = favoriteCount;
	}

	/**
	 * Posted through the fragment's handler, so both the rows and the footer change on the main
	 * thread.
	 */
	public void run() {
		loader.fragment.groupAdapter.setItems(items);
		loader.fragment.updateFooterCount(registerCount);
	}
}
