/*
 * A radio button whose text colour follows its checked state, using colours from XML attributes.
 * The initial colour comes from android:checked, and toggle() refreshes it after every toggle.
 */
package com.fenvavio.keyone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.fenvavio.keyone.R;

public class NavigationBarItem extends RadioButton {

	private int normalTextColor;
	
	private int checkedTextColor;
	
	public NavigationBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.navigation_bar_item_attr);
		// The colours default to grey and white.
		normalTextColor = a.getColor(R.styleable.navigation_bar_item_attr_normalTextColor, Color.GRAY);
		checkedTextColor = a.getColor(R.styleable.navigation_bar_item_attr_checkedTextColor, Color.WHITE);
		// The checked state is read from the raw attribute so the colour is correct before any
		// toggle.
		boolean isChecked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
		updateTextColor(isChecked);
		a.recycle();
	}

	/**
	 * With this constructor both colours stay 0 until updateTextColor is used with values set some
	 * other way.
	 */
	public NavigationBarItem(Context context) {
		super(context);
	}
	
	/**
	 * Only a toggle goes through here. A state set by setChecked does not recolour the text unless
	 * the caller also calls updateTextColor.
	 */
	@Override
	public void toggle() {
		super.toggle();
		updateTextColor(isChecked());
	}
	
	public void updateTextColor(boolean chk) {
		if(chk) {
			setTextColor(checkedTextColor);
		} else {
			setTextColor(normalTextColor);
		}
	}
}
