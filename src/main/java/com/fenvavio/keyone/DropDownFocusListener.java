/*
 * Opens an AutoCompleteTextView's drop-down when it gains focus and ignores focus loss; attaching
 * it to any other view type fails the cast.
 */
package com.fenvavio.keyone;

import android.view.View;
import android.widget.AutoCompleteTextView;

class DropDownFocusListener implements View.OnFocusChangeListener {
	final RegInfoEditActivity owner;

	DropDownFocusListener(RegInfoEditActivity activity) {
		super();
		this.owner = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		AutoCompleteTextView auto = (AutoCompleteTextView) v;
		if (hasFocus) {
			auto.showDropDown();
		}
	}
}
