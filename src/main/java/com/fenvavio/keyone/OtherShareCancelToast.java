/*
 * Shows a long toast with the fragment's share_cancel string, using the fragment's activity as the
 * context.
 */
package com.fenvavio.keyone;

import android.widget.Toast;

class OtherShareCancelToast implements Runnable {
	final OtherListViewFragment fragment;

	OtherShareCancelToast(OtherListViewFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void run() {
		Toast.makeText(this.fragment.getActivity(), this.fragment.getString(R.string
				.share_cancel), Toast.LENGTH_LONG).show();
	}
}
