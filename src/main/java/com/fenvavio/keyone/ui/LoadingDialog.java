/*
 * A loading dialog that spins an image without end and shows an optional message, drawn from the
 * loading_mask layout with no title bar and a transparent background. setMessage must come before
 * the dialog is shown, because onStart copies the message into the view, and null leaves the
 * layout's text. onStart also restarts the spin and sets the width to the screen width less 100
 * dp. The dialog has no buttons, so tapping outside does not close it, while back still does.
 */
package com.fenvavio.keyone.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavio.keyone.R;

public class LoadingDialog extends Dialog {

	private TextView messageView;

	private ImageView imageView;

	/**
	 * Null keeps the layout's own message text.
	 */
	private String message;
	
	private Activity activity;

	public LoadingDialog(Activity context) {
		super(context);
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		setContentView(R.layout.loading_mask);
		messageView = (TextView) findViewById(R.id.loading_mask_message);
		imageView = (ImageView) findViewById(R.id.loading_mask_image);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the spinner restarts each time the dialog is shown again.
		startRotation();
		if (message != null) {
			messageView.setText(message);
		}
		
		int screenWidth = 0;
		// getSize exists only from Honeycomb MR2. Older systems use Display.getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
		    Display display = activity.getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    screenWidth = size.x;
		} else {
		    Display display = activity.getWindowManager().getDefaultDisplay(); 
			screenWidth = display.getWidth(); 
		}
		
		// 100 dp at density 2.0 is 200 px, so a 720 px wide screen gives a dialog 520 px wide.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,  
			    activity.getResources().getDisplayMetrics());
		
		int width = screenWidth  - px;
		// The height is kept as the window already has it, and only the width changes.
		int height = getWindow().getAttributes().height;
		getWindow().setLayout(width, height);
		
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}
	
	public void setMessage(String message) {
		this.message = message;
	}

	private void startRotation() {

		// Turns about the image centre at even speed, one turn per 1200 ms, without end.
		RotateAnimation anim = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1200);

		// The image must already be found in onCreate, which runs before onStart.
		imageView.startAnimation(anim);
	}
}
