/*
 * Opens RegInfoListActivity for entries outside any account, from the group list's footer row.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

class OtherGroupClickListener implements View.OnClickListener {

	final RegInfoFragment fragment;

	OtherGroupClickListener(RegInfoFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), RegInfoListActivity.class);
		// -1 is passed in place of a group position, with registerType 1 where account rows pass
		// 0.
		intent.putExtra("accountSignNum", -1);
		intent.putExtra("registerType", 1);
		fragment.startActivity(intent);
	}
}
