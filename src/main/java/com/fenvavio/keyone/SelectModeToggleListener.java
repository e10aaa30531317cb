/*
 * Switches select mode in RegInfoListActivity's list and tells the activity the new state.
 */
package com.fenvavio.keyone;

import android.view.View;

class SelectModeToggleListener implements View.OnClickListener {

	final RegInfoListActivity activity;

	SelectModeToggleListener(RegInfoListActivity regInfoListActivity) {
		activity = regInfoListActivity;
	}

	public void onClick(View v) {
		activity.listAdapter.toggleSelectMode();
		// The state is read back after toggling so that the activity gets the new value.
		activity.updateSelectMode(activity.listAdapter.isSelectMode());
	}
}
