/*
 * Confirms deletion of an armed row in RegInfoListActivity's list, showing its dialog and starting
 * that activity's DeleteRunnable.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.model.MailRecord;

class ListDeleteClickListener implements View.OnClickListener {

	private final RegInfoListActivity.RegisterListAdapter adapter;
	private final String registerId;
	private final int position;

	ListDeleteClickListener(RegInfoListActivity.RegisterListAdapter listAdapter, String registerId, int position) {
		adapter = listAdapter;
		this.registerId = registerId;
		this.position = position;
	}

	public void onClick(View v) {
		// The id is dropped from the selection before the delete, so the row no longer shows as
		// armed.
		adapter.selectedIds.remove(registerId);
		final MailRecord record = (MailRecord) adapter.getItem(position);
		adapter.activity.progressDialog.show();
		adapter.activity.new DeleteRunnable(record.id, record.from, record.read).start();
	}
}
