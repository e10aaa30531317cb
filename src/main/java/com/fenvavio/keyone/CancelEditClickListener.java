/*
 * Click handler that closes the edit activity by calling finish(), leaving without starting any
 * save task.
 */
package com.fenvavio.keyone;

import android.view.View;

class CancelEditClickListener implements View.OnClickListener {
	final RegInfoEditActivity owner;

	CancelEditClickListener(RegInfoEditActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		this.owner.finish();
	}
}
