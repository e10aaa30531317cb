package com.fenvavio.keyone;

import java.util.List;

class ListUpdateRunnable implements Runnable {

	final RegInfoFragment.LoadRegistersRunnable loader;
	private final List items;

	ListUpdateRunnable(RegInfoFragment.LoadRegistersRunnable loadRegistersRunnable, List items) {
		loader = loadRegistersRunnable;
		this.items = items;
	}

	/**
	 * Runs on the main thread via the fragment's handler. The loaded rows become allItems, and
	 * setItems copies them into the adapter's own list.
	 */
	public void run() {
		loader.fragment.allItems = items;
		loader.fragment.allAdapter.setItems(loader.fragment.allItems);
	}
}
