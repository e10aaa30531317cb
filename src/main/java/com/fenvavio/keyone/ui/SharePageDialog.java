/*
 * Platform picker dialog that starts a share of preset text. The caller sets the callback and the
 * share text, then shows it. onActivityCreated wires one listener per button, reads the app name
 * as the share title and initialises the SDK. onStart sizes the window and saves the logo image to
 * a file whose path is kept in the static logoPath. The Sina, Tencent and NetEase listeners close
 * the picker and open ShareContentDialog through showShareContentDialog. The WeChat listeners
 * share directly with this object as result listener, so the callback must be set before then.
 */
package com.fenvavio.keyone.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.fenvavio.keyone.OtherListViewFragment;
import com.fenvavio.keyone.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class SharePageDialog extends DialogFragment implements PlatformActionListener {
	private TextView cancelButton;
	private TextView otherButton;
	private TextView sinaWeiboButton;
	private TextView tencentWeiboButton;
	private TextView wechatButton;
	private TextView wechatMomentsButton;
	private TextView netEaseWeiboButton;

	private ShareContentDialog.ShareCallback callback;

	public void setCallback(ShareContentDialog.ShareCallback callback) {
		this.callback = callback;
	}

	/**
	 * Read by the WeChat listeners and handed to the editor, which calls length() on it, so it
	 * must be non-null before a weibo button is used.
	 */
	String shareContent;
	public void setShareContent(String content) {
		this.shareContent = content;
	}

	/**
	 * Set from app_name in onActivityCreated; the WeChat listeners send it as the share title.
	 */
	String shareTitle;

	public static SharePageDialog newInstance() {
		return new SharePageDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		}
		View v = inflater.inflate(R.layout.share_page, container, false);
		cancelButton = (TextView) v.findViewById(R.id.share_cancel);
		otherButton = (TextView) v.findViewById(R.id.share_other);
		sinaWeiboButton = (TextView) v.findViewById(R.id.share_sina_weibo);
		tencentWeiboButton = (TextView) v.findViewById(R.id.share_tencent_weibo);
		wechatButton = (TextView) v.findViewById(R.id.share_wechat);
		wechatMomentsButton = (TextView) v.findViewById(R.id.share_wechat_friend);
		netEaseWeiboButton = (TextView) v.findViewById(R.id.share_netease_weibo);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		cancelButton.setOnClickListener(createCancelListener());
		otherButton.setOnClickListener(createOtherListener());
		sinaWeiboButton.setOnClickListener(createSinaWeiboListener());
		tencentWeiboButton.setOnClickListener(createTencentWeiboListener());
		wechatButton.setOnClickListener(createWechatListener());
		wechatMomentsButton.setOnClickListener(createWechatMomentsListener());
		netEaseWeiboButton.setOnClickListener(createNetEaseListener());
		// Done here, before any button can be clicked, because the direct WeChat shares need the
		// title and an initialised SDK.
		shareTitle = getString(R.string.app_name);
		ShareSDK.initSDK(getActivity());
	}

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
			// Same sizing as the editor: for example 1080 px minus 240 px at density 3 gives 840
			// px, and the height is unchanged.
			int height = getDialog().getWindow()
					.getAttributes().height;
			// logoPath stays null until this has run once with getDialog() non-null.
			saveLogoFile();
			getDialog().getWindow().setLayout(width, height);
			getDialog().setCancelable(true);
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	private View.OnClickListener createCancelListener() {
		return new ShareCancelListener(this);
	}

	private View.OnClickListener createOtherListener() {
		return new OtherClickListener(this);
	}

	private View.OnClickListener createSinaWeiboListener() {
		return new SinaWeiboClickListener(this);
	}

	private View.OnClickListener createTencentWeiboListener() {
		return new TencentWeiboClickListener(this);
	}

	private View.OnClickListener createWechatListener() {
		return new WechatClickListener(this);
	}

	private View.OnClickListener createWechatMomentsListener() {
		return new WechatMomentsClickListener(this);
	}

	private View.OnClickListener createNetEaseListener() {
		return new NetEaseClickListener(this);
	}

	// replaces any open content editor with a new one for the given platform
	void showShareContentDialog(String platformName) {
		// Removes any editor already shown under the shared tag, so only one exists.
		// addToBackStack makes the back key undo this transaction.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag(
				"shareContentEditDialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		ShareContentDialog dialog = ShareContentDialog.newInstance();
		// Passes along this picker's callback and text. The editor reads content and platform name
		// in onActivityCreated, so they are set before show().
		dialog.setCallback(callback);
		dialog.setContent(shareContent);
		dialog.setPlatformName(platformName);
		// show() with a transaction adds the dialog under the tag and commits it.
		dialog.show(ft, "shareContentEditDialog");
	}

	/**
	 * Same notice as ShareContentDialog's, with the same id. Each call schedules its own removal
	 * by id after five seconds, so an earlier timer also removes a later notice.
	 */
	final void showSharingNotification() {
		try {
			Context c = getActivity().getApplicationContext();
			NotificationManager nm = (NotificationManager) c
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int notifyId = 165191050;
			nm.cancel(notifyId);
			long when = System.currentTimeMillis();
			String text = getString(R.string.sharing);
			Notification notification = new Notification(R.drawable.icon, text, when);
			PendingIntent pi = PendingIntent.getActivity(c, 0, new Intent(), 0);
			notification.setLatestEventInfo(c, null, text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(notifyId, notification);

			// remove the notification again after five seconds
			OtherListViewFragment.uiHandler.postDelayed(new SharingNotificationCancelTask(this, nm), 5000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and shared with ShareContentSubmitListener. It holds the path of the last successful
	 * save, or null after a failure.
	 */
	public static String logoPath;
	// writes the share logo to storage once so platforms can attach it
	private void saveLogoFile() {
		try {
			// Uses the external storage root when it is mounted and exists, and the app's files
			// directory otherwise.
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				logoPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/regmail_logo.jpg";
			} else {
				logoPath = getActivity().getApplication().getFilesDir()
						.getAbsolutePath() + "/regmail_logo.jpg";
			}
			File logoFile = new File(logoPath);
			// An existing file is reused as is. Only a missing file is written, as a quality-100
			// JPEG of share_logo.
			if (!logoFile.exists()) {
				logoFile.createNewFile();
				Bitmap logo = BitmapFactory.decodeResource(getResources(),
						R.drawable.share_logo);
				FileOutputStream fos = new FileOutputStream(logoFile);
				logo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any failure clears the path, so shares then go out without an image, and drops a
			// partly written file, so a later share writes it again.
			t.printStackTrace();
			if (logoPath != null) {
				new File(logoPath).delete();
			}
			logoPath = null;
		}
	}

	/**
	 * Relays SDK results from the direct WeChat shares. There is no null check, so setCallback
	 * must have been called.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		callback.onShareCancel();
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		callback.onShareComplete();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable e) {
		callback.onShareError();
	}

}
