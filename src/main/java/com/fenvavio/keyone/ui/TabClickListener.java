/*
 * A click listener that only checks its tab, which calls setChecked(true) on the ActionBarTabItem.
 */
package com.fenvavio.keyone.ui;

import android.view.View;

class TabClickListener implements View.OnClickListener {
	final ActionBarTabItem tab;

	TabClickListener(ActionBarTabItem tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(View arg0) {
		tab.setChecked(true);
	}
}
