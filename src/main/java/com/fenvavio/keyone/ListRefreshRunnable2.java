package com.fenvavio.keyone;

class ListRefreshRunnable2 implements Runnable {

	final RegInfoListActivity.LoadRegistersRunnable loader;

	ListRefreshRunnable2(RegInfoListActivity.LoadRegistersRunnable loadRunnable) {
		loader = loadRunnable;
	}

	/**
	 * Hands the activity's registerItems to its list adapter on the handler's thread.
	 */
	public void run() {
		loader.activity.listAdapter.setItems(loader.activity.registerItems);
	}
}
