// Stand-in for the social-sharing service's authorisation page hook: a plain local class (nothing
// leaves the machine). AuthorizeActivity, the stand-in page, hands the adapter its activity, the
// platform name and the page's plain views through setPage, then calls onCreate; onDestroy when
// it closes.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AuthorizeAdapter {

	private Activity activity;

	private String platformName;

	private View titleLayout;

	private ViewGroup bodyView;

	/**
	 * The page: its title bar, and its body, whose first child is the LinearLayout the page
	 * content sits in.
	 */
	public void setPage(Activity activity, String platformName, View titleLayout, ViewGroup bodyView) {
		this.activity = activity;
		this.platformName = platformName;
		this.titleLayout = titleLayout;
		this.bodyView = bodyView;
	}

	public void onCreate() {
	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		return activity;
	}

	public String getPlatformName() {
		return platformName;
	}

	public View getTitleLayout() {
		return titleLayout;
	}

	public ViewGroup getBodyView() {
		return bodyView;
	}

	/** The stand-in page opens without a pop-up animation in any case. */
	public void disablePopUpAnimation() {
	}
}
