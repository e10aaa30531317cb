/*
 * Draws one circle per adapter page, filled for the selected page and outlined for the rest, sized
 * from a 4 dp radius. setViewPager takes over the pager's single page-change listener. A caller
 * that needs page events therefore registers through setOnPageChangeListener here, and the events
 * reach it after the indicator has updated its own selection. The dot count is read from the
 * adapter at measure and draw time, and with no pager or adapter there are no dots.
 */
package com.fenvavio.keyone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one a page of the ViewPager it is set to, with the current page's dot filled.
 * It listens to the pager itself and passes every page event on to its own listener.
 */
public class PageIndicator extends View implements ViewPager.OnPageChangeListener {

	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	public PageIndicator(Context context) {
		this(context, null);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 4 dp in pixels. At density 2.0 the radius is 8 px, the outline is 2 px wide and
		// each dot's slot is 32 px.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(Color.WHITE);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(radius / 4);
		strokePaint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		// This replaces whatever listener the pager had before, which is why every event is
		// forwarded to the caller's own listener.
		pager.setOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted width is count times 4 radii plus padding. For example, 5 pages at an 8 px
		// radius ask for 160 px. resolveSize then yields to the parent's limits.
		int width = resolveSize((int) (getCount() * radius * 4) + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec);
		int height = resolveSize((int) (radius * 4) + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// Dots are 4 radii apart and centred in the view.
		float step = radius * 4;
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - count * step) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// Each dot is centred in its own slot, half a step in from the slot's left edge.
			float cx = left + step * i + step / 2;
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
		}
	}

	private int getCount() {
		if (pager == null || pager.getAdapter() == null) {
			return 0;
		}
		return pager.getAdapter().getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
