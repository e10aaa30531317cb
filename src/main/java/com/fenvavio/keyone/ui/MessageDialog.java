/*
 * A single-button message dialog, drawn from the alert_dialog layout with no title bar and a
 * transparent window background. Text set before showing is copied into the views in onStart, and
 * a null text keeps the layout's own text. onStart also sets the width to the screen width less
 * 100 dp. Pressing OK calls the optional listener and then always dismisses. Back can also close
 * the dialog, but a tap outside cannot, and neither one calls the listener.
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

public class MessageDialog extends Dialog implements View.OnClickListener {

	private TextView titleView;

	private TextView contentView;

	private TextView okButton;

	private String titleText;

	private String contentText;

	private String okText;

	private OnOkListener okListener;

	/**
	 * Used in onStart for the window manager and display metrics that give the width.
	 */
	private Activity activity;

	public MessageDialog(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This must run before setContentView, or the framework refuses the feature request.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		setContentView(R.layout.alert_dialog);

		titleView = (TextView) findViewById(R.id.alert_dialog_title);
		contentView = (TextView) findViewById(R.id.alert_dialog_content);
		okButton = (TextView) findViewById(R.id.alert_dialog_ok_btn);

		okButton.setOnClickListener(this);
	}

	@Override
	public void onStart() {

		super.onStart();
		// Each null check leaves that view showing the text from the layout.
		if (titleText != null) {
			titleView.setText(titleText);
		}

		if (contentText != null) {
			contentView.setText(contentText);
		}

		if (okText != null) {
			okButton.setText(okText);
		}
		
		int screenWidth = 0;
		// Honeycomb MR2 and later read the size through getSize. Earlier systems use getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    screenWidth = size.x;
		} else {
		    Display display = activity.getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth(); 
		}
		
		// For example, density 1.5 makes 100 dp 150 px, so a 480 px wide screen gives 330 px.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,  
			    activity.getResources().getDisplayMetrics());
		
		int width = screenWidth  - px;
		int height = getWindow().getAttributes().height;
		getWindow().setLayout(width, height);
		
		// Tapping outside cannot close the dialog, but back can, and then onOk is not called.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setOkListener(OnOkListener okListener) {
		this.okListener = okListener;
	}

	@Override
	public void onClick(View view) {
		// Only the OK button id calls the listener, and the dialog is then dismissed on any click.
		if (okListener != null && view.getId() == R.id.alert_dialog_ok_btn) {
			okListener.onOk();
		}

		dismiss();
	}

	public interface OnOkListener {
		public void onOk();
	}
}
