/*
 * A page-change listener that also accepts extra page listeners and can be bound to a ViewPager.
 */
package com.fenvavio.keyone.ui;

import android.support.v4.view.ViewPager;

public interface CustomPageListener extends ViewPager.OnPageChangeListener {
	
	public void addPageListener(ViewPager.OnPageChangeListener listener);
	
	public void bindViewPager(ViewPager vp);
}
