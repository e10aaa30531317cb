/*
 * Arms a row for deletion in the fragment's all-entries list by adding its id to the selection.
 */
package com.fenvavio.keyone;

import android.view.View;

class SelectItemClickListener implements View.OnClickListener {

	private final RegInfoFragment.AllAccountAdapter adapter;
	private final String registerId;

	SelectItemClickListener(RegInfoFragment.AllAccountAdapter adapter, String id) {
		this.adapter = adapter;
		registerId = id;
	}

	public void onClick(View view) {
		adapter.selectedIds.add(registerId);
		// The redraw lets getView show the confirm view in place of the delete icon.
		adapter.notifyDataSetChanged();
	}
}
