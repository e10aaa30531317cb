// Stand-in for the social-sharing service's authorisation page: a plain local page that signs in
// nowhere. It lays out a plain title bar and a body, creates the AuthorizeAdapter that its
// manifest meta-data "AuthorizeAdapter" names, hands it the page and calls onCreate; onDestroy
// when the page closes.
package cn.sharesdk.framework.authorize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthorizeActivity extends Activity {

	/** The extra naming the platform to sign in to. */
	public static final String EXTRA_PLATFORM = "platform";

	private AuthorizeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String platformName = getIntent().getStringExtra(EXTRA_PLATFORM);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView titleLayout = new TextView(this);
		titleLayout.setText(platformName);
		root.addView(titleLayout);
		FrameLayout body = new FrameLayout(this);
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		body.addView(page);
		root.addView(body);
		setContentView(root);
		try {
			String adapterName = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA).metaData.getString("AuthorizeAdapter");
			adapter = (AuthorizeAdapter) Class.forName(adapterName).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("no AuthorizeAdapter in the manifest", e);
		}
		adapter.setPage(this, platformName, titleLayout, body);
		adapter.onCreate();
	}

	@Override
	protected void onDestroy() {
		adapter.onDestroy();
		super.onDestroy();
	}
}
