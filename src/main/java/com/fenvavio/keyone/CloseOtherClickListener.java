/*
 * Click handler that finishes the OtherActivity it was built with, closing that screen on any
 * click.
 */
package com.fenvavio.keyone;

import android.view.View;

class CloseOtherClickListener implements View.OnClickListener {
	final OtherActivity activity;

	CloseOtherClickListener(OtherActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}
}
