/*
 * Closes the register list screen by finishing its activity on click.
 */
package com.fenvavio.keyone;

import android.view.View;

class BackClickListener implements View.OnClickListener {

	final RegInfoListActivity activity;

	BackClickListener(RegInfoListActivity regInfoListActivity) {
		activity = regInfoListActivity;
	}

	public void onClick(View v) {
		activity.finish();
	}
}
