/*
 * Opens a screen for a tapped row in the fragment's all-entries list, but only while the adapter
 * is not in select mode.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvavio.keyone.model.MailRecord;

class AllItemClickListener implements AdapterView.OnItemClickListener {

	final RegInfoFragment fragment;

	AllItemClickListener(RegInfoFragment fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// In select mode a row tap does nothing, so taps reach only the row's own delete views.
		if (!fragment.allAdapter.isSelectMode()) {
			TextView fromView = ((TextView) view.findViewById(R.id.reg_info_list_item_last_mail));
			// This text was filled by AllAccountAdapter.getView from the database by record id,
			// and is passed on as mailFromAddress.
			String from = fromView.getText().toString();
			// The position indexes allItems, which ListUpdateRunnable sets to the same rows that
			// the adapter shows.
			MailRecord record = (MailRecord) fragment.allItems.get(position);
			// read is true only for rows built from register entries; register2 rows go to the
			// viewer instead.
			if (record.read) {
				Intent intent = new Intent(fragment.getActivity(), RegInfoDetailActivity.class);
				intent.putExtra("RegisterId", record.id);
				intent.putExtra("emailAddress", record.note);
				intent.putExtra("domain", record.from);
				intent.putExtra("mailFromAddress", from);
				fragment.startActivity(intent);
			} else {
				Intent intent = new Intent(fragment.getActivity(), RegInfoViewerActivity.class);
				intent.putExtra("prePage", 1);
				intent.putExtra("registerId", record.id);
				fragment.startActivity(intent);
			}
		}
	}
}
