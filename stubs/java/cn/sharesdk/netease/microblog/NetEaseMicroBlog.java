// Stand-in for the social-sharing service: a plain local platform. It shares nothing out of the
// machine; see cn.sharesdk.framework.Platform.share.
package cn.sharesdk.netease.microblog;

import cn.sharesdk.framework.Platform;

public class NetEaseMicroBlog extends Platform {

	public static final String NAME = "NetEaseMicroBlog";

	public NetEaseMicroBlog() {
		super(NAME, true);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
