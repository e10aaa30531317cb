/*
 * Opens RegInfoViewerActivity for the detail activity's registerId and passes a fixed prePage
 * extra of 2 alongside it.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

class ViewRegInfoClickListener implements View.OnClickListener {
	final RegInfoDetailActivity owner;

	ViewRegInfoClickListener(RegInfoDetailActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.owner, RegInfoViewerActivity.class);
		intent.putExtra("registerId", this.owner.registerId);
		intent.putExtra("prePage", 2);
		this.owner.startActivity(intent);
	}
}
