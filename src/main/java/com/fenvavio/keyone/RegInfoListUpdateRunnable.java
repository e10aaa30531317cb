/*
 * Installs the activity's registerItems into its list adapter on the main thread after a
 * background load.
 */
package com.fenvavio.keyone;

class RegInfoListUpdateRunnable implements Runnable {

	final RegInfoListActivity.LoadRegistersRunnable loader;

	RegInfoListUpdateRunnable(RegInfoListActivity.LoadRegistersRunnable loadRunnable) {
		loader = loadRunnable;
	}

	public void run() {
		// The rows are read from the activity when this runs, so the loader must have stored them
		// there first.
		loader.activity.listAdapter.setItems(loader.activity.registerItems);
	}
}
