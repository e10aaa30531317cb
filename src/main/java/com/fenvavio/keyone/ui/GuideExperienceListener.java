package com.fenvavio.keyone.ui;

import android.content.Intent;
import android.view.View;

import com.fenvavio.keyone.MainActivity;

class GuideExperienceListener implements View.OnClickListener {
	final GuideFragment owner;

	GuideExperienceListener(GuideFragment guideFragment) {
		this.owner = guideFragment;
	}

	@Override
	public void onClick(View v) {
		// Starts MainActivity, then finishes the object i() returns, so the guide is not left
		// behind it.
		Intent goIndex = new Intent(owner.i(),
				MainActivity.class);
		owner.i().startActivity(goIndex);
		owner.i().finish();
	}
}
