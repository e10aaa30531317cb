// Stand-in for the push service: a plain local class (nothing comes from or goes out of the
// machine). startWork records that push was started and answers with a bind, carrying a channel
// id generated here, through the app's own push receiver.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.Random;

public class PushManager {

	/** Set by startWork (read by tests). */
	public static volatile boolean started;

	/** The api key startWork was last given (read by tests). */
	public static volatile String apiKey;

	/** The ids of this device's binding, made on the first startWork (read by tests). */
	public static volatile String userId;

	public static volatile String channelId;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
		if (channelId == null) {
			Random random = new Random();
			userId = String.valueOf(100000 + random.nextInt(900000));
			channelId = String.valueOf(1000000000L + (random.nextLong() & 0x7fffffffL));
		}
		started = true;
		Intent intent = new Intent(FrontiaPushMessageReceiver.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("errorCode", 0);
		intent.putExtra("appId", apiKey);
		intent.putExtra("userId", userId);
		intent.putExtra("channelId", channelId);
		intent.putExtra("requestId", String.valueOf(System.currentTimeMillis()));
		context.sendBroadcast(intent);
	}

	public static boolean isPushEnabled(Context context) {
		return started;
	}
}
