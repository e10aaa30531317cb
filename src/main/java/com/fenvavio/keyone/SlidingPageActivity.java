/*
 * Runs the guide as a full-screen ViewPager of GuideFragment pages, with a PageIndicator bound to
 * the pager. Page changes reach this activity through the indicator's listener, and onPageSelected
 * keeps currentPage. onTouch uses currentPage to watch only the last page, timing each down and up
 * pair and measuring the horizontal travel between them. Touches are never consumed, so the pager
 * still scrolls as usual.
 */
package com.fenvavio.keyone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.fenvavio.keyone.ui.GuideFragment;
import com.fenvavio.keyone.view.PageIndicator;

import java.util.ArrayList;

/**
 * Full-screen intro pages. A quick left swipe on the last page opens MainActivity and closes
 * this screen.
 */
public class SlidingPageActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

	private GuidePagerAdapter pagerAdapter;
	private ViewPager pager;
	private PageIndicator indicator;
	private int currentPage;
	private long downTime;
	private float downX;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

		setContentView(R.layout.sliding_page);
		pager = (ViewPager) findViewById(R.id.sliding_pager);
		pagerAdapter = new GuidePagerAdapter(this, getSupportFragmentManager());
		pager.setAdapter(this.pagerAdapter);
		indicator = (PageIndicator) findViewById(R.id.sliding_page_indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(this);
		pager.setOnTouchListener(this);
	}

	@Override
	public final void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public final void onPageScrollStateChanged(int state) {}

	// Remembers the selected page
	@Override
	public final void onPageSelected(int index) {
		currentPage = index;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the last index, pages.size() - 1 (3 for four pages), tracks touches; earlier pages
		// skip this block.
		if(currentPage == pagerAdapter.pages.size() - 1) {
			switch(event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					downTime = System.currentTimeMillis();
					downX = event.getRawX();
					break;
				case MotionEvent.ACTION_UP:
					// The swipe must take under 1000 ms and travel more than 100 px leftward. Down
					// at x=500 and up at x=350 after 400 ms gives 150 and opens MainActivity. A
					// rightward swipe gives a negative distance and does nothing.
					if((System.currentTimeMillis() - downTime) < 1000 && (downX - event.getRawX()) > 100) {
						startActivity(new Intent(this, MainActivity.class));
						this.finish();
					}
					break;
			}
		}
		// Returning false leaves the event to the ViewPager, so it still pages.
		return false;
	}

	/**
	 * The guide pages: one placeholder image a page, four pages.
	 */
	class GuidePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Filled once by GuideFragment.createPages from the four drawables. getItem and getCount
		 * read it, and onTouch uses its size to find the last index.
		 */
		ArrayList pages;

		public GuidePagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			pages = GuideFragment.createPages(new int[] {
					R.drawable.sliding_guide_image_1,
					R.drawable.sliding_guide_image_2,
					R.drawable.sliding_guide_image_3,
					R.drawable.sliding_guide_image_4
			});
		}

		@Override
		public Fragment getItem(int position) {
			// Each position returns the same stored fragment object from pages every time.
			return (Fragment) pages.get(position);
		}

		@Override
		public int getCount() {
			return pages.size();
		}
	}
}
