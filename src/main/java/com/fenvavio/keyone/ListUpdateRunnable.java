package com.fenvavio.keyone;

class ListUpdateRunnable implements Runnable {

	final RegInfoFragment.LoadRegistersRunnable loader;

	ListUpdateRunnable(RegInfoFragment.LoadRegistersRunnable loadRegistersRunnable) {
		loader = loadRegistersRunnable;
	}

	/**
	 * Runs on the main thread via the fragment's handler. setItems copies allItems into the
	 * adapter's own list.
	 */
	public void run() {
		loader.fragment.allAdapter.setItems(loader.fragment.allItems);
	}
}
