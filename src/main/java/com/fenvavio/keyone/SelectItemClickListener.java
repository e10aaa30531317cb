package com.fenvavio.keyone;

import android.view.View;

class SelectItemClickListener implements View.OnClickListener {

	private final RegInfoFragment.AllAccountAdapter adapter;
	private final String registerId;

	SelectItemClickListener(RegInfoFragment.AllAccountAdapter longs, String id) {
		adapter = longs;
		registerId = id;
	}

	/**
	 * On the next bind this row shows the confirm button instead of the delete icon.
	 */
	public void onClick(View view) {
		adapter.selectedIds.add(registerId);
		adapter.notifyDataSetChanged();
	}
}
