/*
 * Extends ListView with a header whose height follows a downward pull and a footer that starts
 * loading when tapped. onTouchEvent turns finger movement into header height, and on release it
 * either calls startRefresh or collapses the header. The listener hears of this through onRefresh
 * or onLoadMore. The refreshing and loadingMore flags block repeats until the caller calls
 * stopRefresh or stopLoadMore. Every touch event still goes on to ListView afterwards, so normal
 * scrolling and clicks keep working.
 */
package com.fenvavio.keyone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavio.keyone.R;

/**
 * A ListView with a pull-to-refresh header row and a load-more footer row. The header row is
 * always the first row, so item positions are one more than data indexes.
 */
public class XListView extends ListView {

	public interface OnLoadMoreListener {
		public void onRefresh();
		public void onLoadMore();
	}

	/** Pulls move the header by half the finger's way. */
	private static final float PULL_RATIO = 2.0f;

	private OnLoadMoreListener listener;

	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private View headerProgress;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	/** Header height at which a released pull starts a refresh. */
	private int refreshHeight;
	/**
	 * -1 means no gesture is in progress. The next MOVE then takes its own position as the start,
	 * which gives a first delta of zero.
	 */
	private float lastY = -1;
	private boolean refreshEnabled = true;
	private boolean refreshing = false;
	private boolean loadMoreEnabled = false;
	private boolean loadingMore = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// This is 60 dp in pixels. At density 3.0 the header must pass 180 px before a release
		// starts a refresh.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		// The header row wraps its content, whose height follows the pull.
		LinearLayout headerView = new LinearLayout(context);
		// Inflated against the wrapper without being attached, then added at height 0 so the
		// header starts collapsed. Later only headerContent's height changes, never the wrapper
		// row's.
		headerContent = inflater.inflate(R.layout.xlistview_header, headerView, false);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) headerContent.findViewById(R.id.xlistview_header_time);
		headerProgress = headerContent.findViewById(R.id.xlistview_header_progress);
		// Added as a non-selectable row, so it takes position 0 but cannot be selected as an item.
		addHeaderView(headerView, null, false);

		View footerView = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footerView.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footerView.findViewById(R.id.xlistview_footer_hint);
		footerProgress = footerView.findViewById(R.id.xlistview_footer_progress);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Hidden until setLoadMoreEnabled(true) is called, which matches loadMoreEnabled starting
		// out false.
		footerContent.setVisibility(View.GONE);
		addFooterView(footerView, null, false);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.listener = listener;
	}

	/**
	 * With refresh off the header stays collapsed, but its row is kept.
	 */
	public void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		if (!enabled) {
			setHeaderHeight(0);
		}
	}

	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		if (enabled) {
			footerContent.setVisibility(View.VISIBLE);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the header as refreshing and asks the listener to refresh, as a released pull does.
	 */
	public void startRefresh() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		setHeaderHeight(refreshHeight);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerProgress.setVisibility(View.VISIBLE);
		// Scrolls to the first row so the expanded header is on screen even if the list was
		// scrolled down.
		setSelection(0);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String text) {
		headerTime.setText(text);
	}

	private void startLoadMore() {
		// Taps while load-more is off or already loading are ignored, so onLoadMore runs only once
		// until stopLoadMore resets the flag.
		if (!loadMoreEnabled || loadingMore) {
			return;
		}
		loadingMore = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		// A negative height, from pushing back up past zero, is clamped to 0, which collapses the
		// header.
		lp.height = height < 0 ? 0 : height;
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			// The delta is measured from the previous event, not from where the gesture began, so
			// each MOVE adds only its own step.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Only a pull at the top of the list, down or back up, moves the header.
			if (refreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// This halves the movement. A 40 px finger move adds 20 px, so reaching a 120 px
				// threshold takes more than 240 px of pull.
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
				// The hint switches to "ready" once the height passes the threshold, meaning a
				// release now would start a refresh.
				headerHint.setText(getHeaderHeight() > refreshHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// While a refresh is running, the header keeps its height until stopRefresh collapses
			// it.
			if (!refreshing) {
				if (refreshEnabled && getHeaderHeight() > refreshHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
