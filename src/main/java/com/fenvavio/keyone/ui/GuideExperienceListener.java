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
		// Starts MainActivity, then finishes the object getActivity() returns, so the guide is not
		// left behind it.
		Intent goIndex = new Intent(owner.getActivity(),
				MainActivity.class);
		owner.getActivity().startActivity(goIndex);
		owner.getActivity().finish();
	}
}
