// Stand-in for the social-sharing service: a plain local class. It shares nothing out of the
// machine; a platform's share() only records what it was given (lastShared) and answers its
// listener.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	/** The last params shared to each platform, by platform name (read by tests). */
	public static final Map<String, Platform.ShareParams> lastShared = new HashMap<String, Platform.ShareParams>();

	/** True once initSDK has run (read by tests). */
	public static boolean initialized;

	public static void initSDK(Context context) {
		initialized = true;
	}

	/**
	 * A new platform object for the given name, or null for a name that is none of the five.
	 */
	public static Platform getPlatform(Context context, String name) {
		Platform platform = create(name);
		if (platform != null) {
			platform.context = context;
		}
		return platform;
	}

	private static Platform create(String name) {
		if (SinaWeibo.NAME.equals(name)) {
			return new SinaWeibo();
		} else if (TencentWeibo.NAME.equals(name)) {
			return new TencentWeibo();
		} else if (NetEaseMicroBlog.NAME.equals(name)) {
			return new NetEaseMicroBlog();
		} else if (Wechat.NAME.equals(name)) {
			return new Wechat();
		} else if (WechatMoments.NAME.equals(name)) {
			return new WechatMoments();
		}
		return null;
	}
}
