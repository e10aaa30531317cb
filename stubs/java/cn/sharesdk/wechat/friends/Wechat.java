// Stand-in for the social-sharing service: a plain local platform. It shares nothing out of the
// machine; see cn.sharesdk.framework.Platform.share.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
