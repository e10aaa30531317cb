/*
 * Opens a screen for a tapped row in RegInfoListActivity's list, but only while its adapter is not
 * in select mode.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvavio.keyone.model.MailRecord;

class ListItemClickListener implements AdapterView.OnItemClickListener {

	final RegInfoListActivity activity;

	ListItemClickListener(RegInfoListActivity regInfoListActivity) {
		activity = regInfoListActivity;
	}

	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		if (!activity.listAdapter.isSelectMode()) {
			TextView fromView = ((TextView) view.findViewById(R.id.reg_info_list_item_last_mail));
			// The text is read back from the row's last-mail view and passed on as
			// mailFromAddress.
			String from = fromView.getText().toString();
			MailRecord record = (MailRecord) activity.registerItems.get(position);
			// Rows with read set open the detail activity; other rows open the viewer by id.
			if (record.read) {
				Intent intent = new Intent(activity, RegInfoDetailActivity.class);
				intent.putExtra("RegisterId", record.id);
				intent.putExtra("emailAddress", record.note);
				intent.putExtra("domain", record.from);
				intent.putExtra("mailFromAddress", from);
				activity.startActivity(intent);
			} else {
				Intent intent = new Intent(activity, RegInfoViewerActivity.class);
				intent.putExtra("registerId", record.id);
				intent.putExtra("prePage", 1);
				activity.startActivity(intent);
			}
		}
	}
}
