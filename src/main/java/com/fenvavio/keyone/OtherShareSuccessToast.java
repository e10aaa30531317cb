/*
 * Runnable that reads both the toast context (the fragment's getActivity()) and the share_success
 * text when it runs, not when it is constructed.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

/**
 * Shows a long toast saying the share succeeded.
 */
class OtherShareSuccessToast implements Runnable {
	final OtherListViewFragment fragment;

	OtherShareSuccessToast(OtherListViewFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string
				.share_success), Toast.LENGTH_LONG).show();
	}
}
