/*
 * Progress dialog with a title, message, bar and cancel button, sized to the owner activity's
 * screen. Title, message and cancel listener may be set before the dialog is created. The setters
 * store them, and initViews applies them once onCreate has inflated the layout. After that, each
 * setter updates its view directly. onStart sets the width and keeps the current height.
 */
package com.fenvavio.keyone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvavio.keyone.R;

public class UpdateProgressDialog extends Dialog {
	private CharSequence title;
	private CharSequence message;
	private TextView titleView;
	private TextView messageView;
	private ProgressBar progressBar;
	private TextView cancelButton;
	private View.OnClickListener cancelListener;

	/**
	 * Used in onStart for the display size and density, since the sizing needs the activity's
	 * window manager and resources.
	 */
	private Activity ownerActivity;

	public UpdateProgressDialog(Activity ownerActivity) {
		super(ownerActivity);
		this.ownerActivity = ownerActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.update_progress_dialog);
		initViews();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onStart() {
		super.onStart();
		int width = getWindow()
				.getAttributes().width;
		final int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Display display = ownerActivity
					.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			Display display = ownerActivity
					.getWindowManager().getDefaultDisplay();
			width = display.getWidth();
		}
		// screen width minus an 80dp margin
		width -= (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 80, ownerActivity.getResources()
				.getDisplayMetrics());
		// Example: a display 720 px wide at density 2 gives 720 − 160 = 560 px.
		int height = getWindow()
				.getAttributes().height;
		getWindow().setLayout(width, height);
		// The back key can cancel the dialog, but outside touches cannot.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	/**
	 * Must run after setContentView so the lookups find views. It applies any title, message or
	 * listener that was stored before creation.
	 */
	private void initViews() {
		titleView = (TextView) findViewById(R.id.update_progress_dialog_title);
		messageView = (TextView) findViewById(R.id.update_progress_dialog_message);
		progressBar = (ProgressBar) findViewById(R.id.update_progress_dialog_progress);
		cancelButton = (TextView) findViewById(R.id.update_progress_dialog_cancel);
		if(title != null)
			titleView.setText(title);
		if(message != null)
			messageView.setText(message);
		if(cancelListener != null)
			cancelButton.setOnClickListener(cancelListener);
	}

	/**
	 * Stores the title for initViews, and updates the view at once when it already exists.
	 */
	public void setDialogTitle(CharSequence title) {
		this.title = title;
		if(titleView != null)
			titleView.setText(title);
	}

	public void setDialogMessage(CharSequence message) {
		this.message = message;
		if(messageView != null)
			messageView.setText(message);
	}

	/**
	 * Unlike the setters above, progress is not stored, so a value set before onCreate is lost.
	 */
	public void setProgress(int progress) {
		if(progressBar != null)
			progressBar.setProgress(progress);
	}

	public void setCancelListener(View.OnClickListener listener) {
		this.cancelListener = listener;
		if(cancelButton != null)
			cancelButton.setOnClickListener(listener);
	}
}
