/*
 * Click handler that closes the detail activity by calling finish() on the activity passed in.
 */
package com.fenvavio.keyone;

import android.view.View;

class CloseDetailClickListener implements View.OnClickListener {
	final RegInfoDetailActivity owner;

	CloseDetailClickListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		this.owner.finish();
	}
}
