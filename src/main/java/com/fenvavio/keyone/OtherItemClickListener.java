/*
 * Click handler for one entry in the other-items list. USER_AGREEMENT, HELP and FOLLOW open
 * OtherActivity with a page name and a title as extras, and UPDATE and SUGGEST open their own
 * activities. SHARE instead shows a SharePageDialog whose callback is the fragment.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.fenvavio.keyone.ui.SharePageDialog;

class OtherItemClickListener implements View.OnClickListener {
	/**
	 * Chosen at construction; it decides the branch taken on every click.
	 */
	private final OtherListViewFragment.OtherItem action;
	final OtherListViewFragment fragment;

	OtherItemClickListener(OtherListViewFragment fragment, OtherListViewFragment.OtherItem action) {
		super();
		this.fragment = fragment;
		this.action = action;
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (this.action) {
			case USER_AGREEMENT:
				intent = new Intent(this.fragment.getActivity(), OtherActivity.class);
				intent.putExtra("url", "UserAgreement.html");
				intent.putExtra("title", this.fragment.getString(R.string
						.other_listview_user_agreement));
				break;
			case HELP:
				intent = new Intent(this.fragment.getActivity(), OtherActivity.class);
				intent.putExtra("url", "UserHelp.html");
				intent.putExtra("title", this.fragment.getString(R.string.other_listview_help));
				break;
			case FOLLOW:
				intent = new Intent(this.fragment.getActivity(), OtherActivity.class);
				intent.putExtra("url", "AboutUs.html");
				intent.putExtra("title", this.fragment.getString(R.string.other_listview_follow));
				break;
			case SHARE:
				FragmentTransaction ft = this.fragment.getFragmentManager().beginTransaction();
				// Any dialog still registered under the shareDialog tag is removed in the same
				// transaction, so repeated taps don't stack two share dialogs.
				Fragment prev = this.fragment.getFragmentManager().findFragmentByTag("shareDialog");
				if (prev != null) {
					ft.remove(prev);
				}
				// Putting the transaction on the back stack lets Back dismiss the dialog by
				// popping it.
				ft.addToBackStack(null);
				SharePageDialog dialogFragment = SharePageDialog.newInstance();
				dialogFragment.setCallback(this.fragment);
				dialogFragment.setShareContent(this.fragment.getString(R.string
						.share_message));
				dialogFragment.show(ft, "shareDialog");
				break;
			case UPDATE:
				intent = new Intent(this.fragment.getActivity(), UpdateActivity.class);
				break;
			case SUGGEST:
				intent = new Intent(this.fragment.getActivity(), SuggestActivity.class);
				break;
			default:
				break;
		}
		// SHARE and unmatched items leave intent null, so no activity is started for them.
		if (intent != null) {
			this.fragment.startActivity(intent);
		}
	}
}
