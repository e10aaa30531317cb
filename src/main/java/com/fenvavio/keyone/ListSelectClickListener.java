/*
 * Arms a row for deletion in RegInfoListActivity's list by adding its id to the selection and
 * redrawing.
 */
package com.fenvavio.keyone;

import android.view.View;

class ListSelectClickListener implements View.OnClickListener {

	private final RegInfoListActivity.RegisterListAdapter adapter;
	private final String registerId;

	ListSelectClickListener(RegInfoListActivity.RegisterListAdapter listAdapter, String registerId) {
		adapter = listAdapter;
		this.registerId = registerId;
	}

	public void onClick(View v) {
		adapter.selectedIds.add(registerId);
		// The redraw lets the adapter swap the row's views for the armed state.
		adapter.notifyDataSetChanged();
	}
}
