/*
 * A text tab that shows a checked or unchecked look, taking its colours and background drawables
 * from XML attributes. It reads the initial checked state from android:checked. Clicking the tab
 * only ever checks it. Unchecking has to come from code through setChecked(false), which is how a
 * group of tabs would keep one selected. updateChecked notifies the optional listener first and
 * then swaps the text colour and background together.
 */
package com.fenvavio.keyone.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvavio.keyone.R;

public class ActionBarTabItem extends TextView {
	
	/**
	 * Called from updateChecked with the tab and its new state, before the look changes.
	 */
	public interface OnCheckedChangeListener {
		public void onCheckedChanged(View buttonView, boolean isChecked);
	}
	
	private OnCheckedChangeListener listener;
	
	private int normalTextColor;
	
	private int checkedTextColor;
	
	private int normalBackground;
	
	private int checkedBackground;
	
	/**
	 * Mirrors the current look. setChecked compares against this to ignore calls that change
	 * nothing.
	 */
	private boolean checked;
	
	public ActionBarTabItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.action_bar_tab_item_attr);
		// Missing attributes fall back to grey, white and the left-tab drawables.
		normalTextColor = a.getColor(R.styleable.action_bar_tab_item_attr_normalTextColor, Color.GRAY);
		checkedTextColor = a.getColor(R.styleable.action_bar_tab_item_attr_checkedTextColor, Color.WHITE);
		normalBackground = a.getResourceId(R.styleable.action_bar_tab_item_attr_normalBackground, R.drawable.action_bar_tab_left_normal);
		checkedBackground = a.getResourceId(R.styleable.action_bar_tab_item_attr_checkedBackground, R.drawable.action_bar_tab_left_checked);
		// The initial state is read straight from android:checked in the XML, because TextView
		// keeps no checked state of its own.
		boolean isChecked = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "checked", false);
		// No listener can be set yet, so this call only applies the colours and background.
		updateChecked(isChecked);
		a.recycle();
		
		// Clicks route through TabClickListener, which only sets the tab checked.
		setOnClickListener(new TabClickListener(this));
	}

	/**
	 * Built this way, the colours and drawable ids stay 0 and no click listener is attached.
	 */
	public ActionBarTabItem(Context context) {
		super(context);
	}

	/**
	 * Always notifies and restyles, even for an unchanged state. Callers other than the
	 * constructor go through setChecked, which filters out repeats.
	 */
	private void updateChecked(boolean chk) {
		checked = chk;
		
		if(listener != null)
			listener.onCheckedChanged(this, checked);
		
		if(chk) {
			setTextColor(checkedTextColor);
			this.setBackgroundResource(checkedBackground);
		} else {
			setTextColor(normalTextColor);
			this.setBackgroundResource(normalBackground);
		}
	}
	
	public void setOnCheckedListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clicking an already checked tab calls this with true, which changes nothing.
	 */
	public void setChecked(boolean chk) {
		if(chk != checked) {
			updateChecked(chk);
		}
	}
}
