/*
 * Keeps the two tabs of RegInfoFragment exclusive and switches which list is shown.
 */
package com.fenvavio.keyone;

import android.view.View;

import com.fenvavio.keyone.ui.ActionBarTabItem;

class RegInfoTabListener implements ActionBarTabItem.OnCheckedChangeListener {

	final RegInfoFragment fragment;

	RegInfoTabListener(RegInfoFragment fragment) {
		this.fragment = fragment;
	}

	public void onCheckedChanged(View view, boolean isChecked) {
		// Only a check acts; unchecking the other tab calls this again with isChecked false, which
		// ends here.
		if (isChecked) {
			// The group tab's id selects GROUP; any other view selects ALL.
			if (view.getId() == R.id.reg_info_tab_account_group) {
				fragment.allTab.setChecked(false);
				fragment.mode = RegInfoFragment.ViewMode.GROUP;
			} else {
				fragment.groupTab.setChecked(false);
				fragment.mode = RegInfoFragment.ViewMode.ALL;
			}
			// This also starts the first register load if none has run yet.
			fragment.updateListVisibility();
		}
	}
}
