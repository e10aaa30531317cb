// Stand-in for the social-sharing service: a plain local platform. It shares nothing out of the
// machine; see cn.sharesdk.framework.Platform.share.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
