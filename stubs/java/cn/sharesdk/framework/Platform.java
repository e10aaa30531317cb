// Stand-in for the social-sharing service: a plain local class. It shares nothing out of the
// machine; share() records the params in ShareSDK.lastShared and answers the listener.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_TEXT = 1;

	/** The action code handed to the listener for a share. */
	private static final int ACTION_SHARE = 9;

	private final String name;

	private PlatformActionListener listener;

	protected Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Records the params as the last ones shared to this platform, then reports completion to the
	 * listener on the caller's thread.
	 */
	public void share(ShareParams params) {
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
