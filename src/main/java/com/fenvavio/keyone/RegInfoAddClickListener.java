/*
 * Opens RegInfoEditActivity for a new entry and waits for its result.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.view.View;

class RegInfoAddClickListener implements View.OnClickListener {

	final RegInfoFragment fragment;

	RegInfoAddClickListener(RegInfoFragment fragment) {
		this.fragment = fragment;
	}

	public void onClick(View v) {
		Intent intent = new Intent(fragment.getActivity(), RegInfoEditActivity.class);
		intent.putExtra("prePage", 2);
		// Request code 1 is the one RegInfoFragment.onActivityResult checks before showing the
		// creation toast.
		fragment.startActivityForResult(intent, 1);
	}
}
