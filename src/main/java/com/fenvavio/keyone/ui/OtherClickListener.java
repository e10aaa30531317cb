package com.fenvavio.keyone.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvavio.keyone.R;

/**
 * The picker's "other" button: dismisses the picker and offers the share text to other apps
 * through the system chooser.
 */
class OtherClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	OtherClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Activity activity = owner.getActivity();
		owner.dismiss();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, owner.shareContent);
		activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.share_page_share_to)));
	}

}
