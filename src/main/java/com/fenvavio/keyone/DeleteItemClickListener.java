/*
 * Confirms deletion of an armed row in the fragment's all-entries list: it disarms the id, shows
 * the deleting dialog and starts a background DeleteRunnable.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.model.MailRecord;

class DeleteItemClickListener implements View.OnClickListener {

	private final RegInfoFragment.AllAccountAdapter adapter;
	private final String registerId;
	private final int position;

	DeleteItemClickListener(RegInfoFragment.AllAccountAdapter adapter, String registerId, int pos) {
		this.adapter = adapter;
		this.registerId = registerId;
		position = pos;
	}

	public void onClick(View view) {
		// Removing the id first means the row no longer shows its confirm view when the list is
		// next redrawn.
		adapter.selectedIds.remove(registerId);
		final MailRecord record = (MailRecord) adapter.getItem(position);
		adapter.fragment.progressDialog.show();
		// record.read is passed as isGroupDelete, so register rows take the group path and
		// register2 rows the other.
		adapter.fragment.new DeleteRunnable(record.id, record.from, record.note, record.read)
				.start();
	}
}
