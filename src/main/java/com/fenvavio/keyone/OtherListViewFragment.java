/*
 * Builds the "other" page of the main screen, binding six rows to click listeners keyed by
 * OtherItem values. One second after the views are bound, a worker thread posts a refresh to the
 * main thread through the static uiHandler. The wait gives the update check time to record version
 * data in MainActivity, which refreshVersion displays. Share results are also turned into toasts
 * through uiHandler.
 */
package com.fenvavio.keyone;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvavio.keyone.ui.ShareContentDialog;

public class OtherListViewFragment extends Fragment implements ShareContentDialog.ShareCallback {
	private View rootView;
	/**
	 * Static and replaced on each onCreateView; it is created on the main thread, so runnables
	 * posted to it run there.
	 */
	public static Handler uiHandler;
	/**
	 * One value per row; the shared listener type chooses its action from the value it is given.
	 */
	enum OtherItem {
		SHARE,
		SUGGEST,
		UPDATE,
		USER_AGREEMENT,
		HELP,
		FOLLOW
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.other_listview_fragment, container, false);
		uiHandler = new Handler();
		bindClickListeners(rootView);
		return rootView;
	}
	
	
	private void bindClickListeners(View parentView) {
		parentView.findViewById(R.id.other_listview_item_share).setOnClickListener(createClickListener(OtherItem.SHARE));
		parentView.findViewById(R.id.other_listview_item_suggest).setOnClickListener(createClickListener(OtherItem.SUGGEST));
		parentView.findViewById(R.id.other_listview_item_update).setOnClickListener(createClickListener(OtherItem.UPDATE));
		parentView.findViewById(R.id.other_listview_item_user_aggreement).setOnClickListener(createClickListener(OtherItem.USER_AGREEMENT));
		parentView.findViewById(R.id.other_listview_item_help).setOnClickListener(createClickListener(OtherItem.HELP));
		parentView.findViewById(R.id.other_listview_item_follow).setOnClickListener(createClickListener(OtherItem.FOLLOW));
		
		new DelayedRunnable().start();
	}
	
	class DelayedRunnable implements Runnable {
		final OtherListViewFragment fragment = OtherListViewFragment.this;
		private Thread thread = new Thread(this);
		
		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// wait a while so the update check can finish first
			try {
				// The sleep runs on the worker thread, not the main thread; an interrupt only cuts
				// the wait short, and the refresh is still posted.
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uiHandler.post(new DelayedRefreshRunnable(this));
		}
	}
	
	/**
	 * shows the current version and the update sign from the main activity
	 */
	final void refreshVersion() {
		// Requires the fragment to be hosted by MainActivity; under any other host this cast
		// throws ClassCastException.
		MainActivity activity = (MainActivity) getActivity();
		String currentVersion = activity.getCurrentVersion();
		// A null version hides the version text rather than showing a bare label.
		if (currentVersion != null) {
			((TextView)rootView.findViewById(R.id.other_listview_item_text_version)).setText("版本：" + currentVersion);
		} else {
			rootView.findViewById(R.id.other_listview_item_text_version).setVisibility(View.INVISIBLE);
		}
		// The update sign is only made visible here and is never hidden again.
		if (activity.isUpdateAvailable()) {
			rootView.findViewById(R.id.other_update_sign).setVisibility(View.VISIBLE);
		}
	}
	
	private View.OnClickListener createClickListener(final OtherItem item) {
		return new OtherItemClickListener(this, item);
	}

	@Override
	public void onShareComplete() {
		// Posting moves the toast onto the main thread whichever thread the share dialog calls
		// back on.
		uiHandler.post(new OtherShareSuccessToast(this));
	}

	@Override
	public void onShareError() {
		uiHandler.post(new OtherShareFailToast(this));
	}

	@Override
	public void onShareCancel() {
		uiHandler.post(new OtherShareCancelToast(this));
	}
	
}
