/*
 * A two-button confirm dialog, drawn from the confirm_dialog layout with no title bar and a
 * transparent window background. The caller sets the title, content and listener before showing
 * it. onStart then copies any non-null text into the views, so null keeps the layout's own text.
 * onStart also sizes the window to the screen width less 100 dp. Either button reports to the
 * listener, if one is set, and then always dismisses the dialog.
 */
package com.fenvavio.keyone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenvavio.keyone.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;

	private TextView contentView;

	private TextView okButton;

	private TextView cancelButton;

	private String titleText;

	private String contentText;

	private String okText;

	private String cancelText;

	private OnConfirmListener listener;
	
	/**
	 * Kept for the window manager and display metrics that onStart uses to size the window.
	 */
	private Activity activity;

	public ConfirmDialog(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this comes first.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		setContentView(R.layout.confirm_dialog);

		titleView = (TextView) findViewById(R.id.confirm_dialog_title);
		contentView = (TextView) findViewById(R.id.confirm_dialog_content);
		okButton = (TextView) findViewById(R.id.confirm_dialog_ok_btn);
		cancelButton = (TextView) findViewById(R.id.confirm_dialog_cancel_btn);

		// Both buttons share this dialog's onClick, which tells them apart by view id.
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Each text is applied on every start, so values set between shows appear the next time
		// the dialog opens.
		if (titleText != null) {
			titleView.setText(titleText);
		}

		if (contentText != null) {
			contentView.setText(contentText);
		}

		if (okText != null) {
			okButton.setText(okText);
		}

		if (cancelText != null) {
			cancelButton.setText(cancelText);
		}
		
		int screenWidth = 0;
		// getSize exists only from Honeycomb MR2. Older systems fall back to Display.getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    screenWidth = size.x;
		} else {
		    Display display = activity.getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth(); 
		}
		
		// At density 3.0, 100 dp is 300 px, so on a 1080 px wide screen the dialog is 780 px wide.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,  
			    activity.getResources().getDisplayMetrics());
		
		int width = screenWidth  - px;
		// The height is the window's existing value, so only the width is changed.
		int height = getWindow().getAttributes().height;
		getWindow().setLayout(width, height);
		
		// Tapping outside does not close the dialog, but the back key still does.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	/**
	 * Without a listener, either button just dismisses the dialog. With one, onConfirm or onCancel
	 * runs before the dismiss.
	 */
	@Override
	public void onClick(View view) {
		if (listener != null) {
			if (view.getId() == R.id.confirm_dialog_ok_btn) {
				listener.onConfirm();
			} else if (view.getId() == R.id.confirm_dialog_cancel_btn) {
				listener.onCancel();
			}
		}
		dismiss();
	}

	public interface OnConfirmListener {
		public void onConfirm();

		public void onCancel();
	}
}
