/*
 * Editor dialog for a text share to one platform. SharePageDialog creates it, sets the callback,
 * content and platform name, then shows it. onCreateView finds the views, onActivityCreated fills
 * the title and text and wires the buttons, and onStart sizes the window. The submit listener
 * registers this object as the SDK's result listener. Its three PlatformActionListener methods
 * then relay the outcome to the callback.
 */
package com.fenvavio.keyone.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.fenvavio.keyone.OtherListViewFragment;
import com.fenvavio.keyone.R;

import java.util.HashMap;

public class ShareContentDialog extends DialogFragment implements PlatformActionListener {
	private TextView titleView;
	/**
	 * Package-private so ShareContentSubmitListener can read the edited text when the share button
	 * is pressed.
	 */
	EditText messageEdit;
	private TextView cancelButton;
	private TextView shareButton;

	public interface ShareCallback {
		public void onShareCancel();
		public void onShareComplete();
		public void onShareError();
	}

	private ShareCallback callback;

	public void setCallback(ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * Also read by ShareContentSubmitListener to look up the SDK platform, so it must name a
	 * platform the SDK knows.
	 */
	String platformName;

	public void setPlatformName(String platformName) {
		this.platformName = platformName;
	}

	private String content;

	public void setContent(String content) {
		this.content = content;
	}

	public static ShareContentDialog newInstance() {
		return new ShareContentDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getDialog() != null) {
			getDialog().getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		View v = inflater.inflate(R.layout.share_content_page,
				container, false);
		titleView = (TextView) v.findViewById(R.id.share_content_title);
		messageEdit = (EditText) v.findViewById(R.id.share_content_message);
		cancelButton = (TextView) v.findViewById(R.id.share_content_cancel);
		shareButton = (TextView) v.findViewById(R.id.share_content_share);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both platformName and content must be set before the dialog is attached: equals() and
		// length() are called on them here.
		String platformTitle = getPlatformTitle(platformName);
		titleView.setText(getString(R.string.share_page_share_to) + platformTitle);
		messageEdit.setText(content);
		// Places the cursor after the preset text, so typing appends to it.
		messageEdit.setSelection(content.length());
		cancelButton.setOnClickListener(createCancelListener());
		shareButton.setOnClickListener(createShareListener());
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	@Override
	public void onStart() {
		super.onStart();
		if(getDialog() != null) {
			int width = getDialog().getWindow()
					.getAttributes().width;
			final int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getActivity()
						.getWindowManager().getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				width = size.x;
			} else {
				Display display = getActivity()
						.getWindowManager().getDefaultDisplay();
				width = display.getWidth();
			}
			// screen width minus an 80dp margin
			width -= (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 80, getResources()
					.getDisplayMetrics());
			// Example: on a display 1080 px wide at density 3, 80dp is 240 px, giving a width of
			// 840 px. The height stays at the window's current value.
			int height = getDialog().getWindow()
					.getAttributes().height;
			getDialog().getWindow().setLayout(width, height);
			// The back key can dismiss the dialog, but touches outside it cannot.
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	private View.OnClickListener createCancelListener() {
		return new ShareContentCancelListener(this);
	}

	private View.OnClickListener createShareListener() {
		return new ShareContentSubmitListener(this);
	}

	/**
	 * Maps the SDK platform name to a display string. An unrecognised name gives an empty string,
	 * so the title is just the prefix.
	 */
	private String getPlatformTitle(String platformName) {
		if(platformName.equals(SinaWeibo.NAME)) {
			return getString(R.string.sina_weibo);
		} else if(platformName.equals(TencentWeibo.NAME)) {
			return getString(R.string.tencent_weibo);
		} else if(platformName.equals(NetEaseMicroBlog.NAME)) {
			return getString(R.string.netease);
		}
		return "";
	}

	/**
	 * Each result method skips the relay when no callback was set.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		if(callback != null)
			callback.onShareCancel();
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		if(callback != null)
			callback.onShareComplete();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable e) {
		if(callback != null)
			callback.onShareError();
	}

	@SuppressWarnings("deprecation")
	final void showSharingNotification() {
		try {
			Context c = getActivity().getApplicationContext();
			NotificationManager nm = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int notifyId = 165191050;
			// Clears any earlier notification with the same id first, so at most one sharing
			// notice shows.
			nm.cancel(notifyId);
			long when = System.currentTimeMillis();
			String text = getString(R.string.sharing);
			Notification notification = new Notification(R.drawable.icon, text, when);
			PendingIntent pi = PendingIntent.getActivity(c, 0, new Intent(), 0);
			notification.setLatestEventInfo(c, null, text, pi);
			// Removed when the user taps it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(notifyId, notification);

			// remove the notification again after five seconds
			OtherListViewFragment.uiHandler.postDelayed(new ShareContentCancelNotificationTask(this, nm), 5000);
		} catch (Exception e) {
			// Any failure, such as the fragment no longer being attached, is only logged, so the
			// share that started it still goes ahead.
			e.printStackTrace();
		}
	}
}
