// Stand-in for the social-sharing service: a plain local platform. It shares nothing out of the
// machine; see cn.sharesdk.framework.Platform.share.
package cn.sharesdk.tencent.weibo;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

	public static final String NAME = "TencentWeibo";

	public TencentWeibo() {
		super(NAME, true);
	}

	public static class ShareParams extends Platform.ShareParams {
	}
}
