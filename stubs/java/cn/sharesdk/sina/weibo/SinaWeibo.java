// Stand-in for the social-sharing service: a plain local platform. It shares nothing out of the
// machine; see cn.sharesdk.framework.Platform.share.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo() {
		super(NAME, true);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
