/*
 * Opens RegInfoListActivity for the tapped account group, passing the account's id and email.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class GroupItemClickListener implements AdapterView.OnItemClickListener {

	final RegInfoFragment fragment;

	GroupItemClickListener(RegInfoFragment fragment) {
		this.fragment = fragment;
	}

	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// The position indexes groupItems, which GroupAdapter.setItems keeps in the same order as
		// its own list.
		final RegInfoFragment.GroupItem item = (RegInfoFragment.GroupItem) fragment.groupItems.get(position);
		Intent intent = new Intent(fragment.getActivity(), RegInfoListActivity.class);
		// The row position goes out as accountSignNum; the footer passes -1 and registerType 1
		// instead of 0.
		intent.putExtra("accountSignNum", position);
		intent.putExtra("accountId", item.accountId);
		intent.putExtra("accountEmail", item.email);
		intent.putExtra("registerType", 0);
		fragment.startActivity(intent);
	}
}
