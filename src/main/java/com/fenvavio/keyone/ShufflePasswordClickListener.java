/*
 * Replaces the password field's text with AppUtils.shuffleString applied to its current text, so
 * each click reshuffles the latest value.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.accounts.AppUtils;

class ShufflePasswordClickListener implements View.OnClickListener{
	final RegInfoEditActivity owner;

	ShufflePasswordClickListener(RegInfoEditActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onClick(View v) {
		String origin = owner.passwordEdit.getText().toString();
		owner.passwordEdit.setText(AppUtils.shuffleString(origin));
	}
}
