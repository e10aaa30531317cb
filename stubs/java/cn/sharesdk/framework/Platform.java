// Stand-in for the social-sharing service: a plain local class. It shares nothing out of the
// machine; share() records the params in ShareSDK.lastShared and answers the listener. The first
// share to a platform that needs sign-in opens the stand-in authorisation page first.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.authorize.AuthorizeActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Platform {

	public static final int SHARE_TEXT = 1;

	/** The action code handed to the listener for a share. */
	private static final int ACTION_SHARE = 9;

	/** The platforms whose authorisation page has been shown in this process. */
	private static final Set<String> authorized = new HashSet<String>();

	private final String name;

	private final boolean needsSignIn;

	/** The context ShareSDK.getPlatform was given; the authorisation page starts from it. */
	Context context;

	private PlatformActionListener listener;

	protected Platform(String name) {
		this(name, false);
	}

	protected Platform(String name, boolean needsSignIn) {
		this.name = name;
		this.needsSignIn = needsSignIn;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Opens the authorisation page on the first share to a platform that needs sign-in. Records
	 * the params as the last ones shared to this platform, then reports completion to the
	 * listener on the caller's thread.
	 */
	public void share(ShareParams params) {
		if (needsSignIn && authorized.add(name)) {
			context.startActivity(new Intent(context, AuthorizeActivity.class)
					.putExtra(AuthorizeActivity.EXTRA_PLATFORM, name));
		}
		ShareSDK.lastShared.put(name, params);
		if (listener != null) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		}
	}

	public static class ShareParams {
		public String text;
		public String title;
		public String imagePath;
		public int shareType;
	}
}
