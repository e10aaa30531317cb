/*
 * Receives push-service callbacks and acts on two of them. On a successful bind, it joins the user
 * id and channel id and uploads them on a new thread, loading ServerApi config first when it is
 * attached. When a notification is clicked, it takes the account name from between angle brackets
 * in the description. It initialises ServerApi and MailDatabase if they are detached, makes that
 * account current and opens InboxActivity at the account's position. The remaining callbacks are
 * empty.
 */
package com.fenvavio.keyone.receiver;

import android.content.Context;
import android.content.Intent;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.fenvavio.keyone.InboxActivity;
import com.fenvavio.keyone.accounts.DebugLog;
import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.ServerApi;

import java.util.List;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {

	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		
		// Any missing value skips the bind, so nothing is uploaded.
		if(channelId != null && userId != null && context != null) {
			// For userId "u1" and channelId "c9", the bind string is "u1,c9".
			String bindInfo = new StringBuilder(userId).append(",").append(channelId).toString();
			if(!ServerApi.getInstance().isDetached()) {
				ServerApi.getInstance().loadConfig(context);
			}
			// The upload goes to a separate thread, so onBind returns without waiting for the
			// server call.
			new Thread(new BindUploadTask(bindInfo)).start();
		}
	}

	@Override
	public void onDelTags(Context context, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onListTags(Context context, int arg1, List<String> arg2,
			String arg3) {
	}

	@Override
	public void onMessage(Context context, String message,
			String description) {
	}

	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		
		if(description != null && context != null) {
			DebugLog.log("PushMessageReceiver", "onNotificationClicked:" + description);
			// the account is enclosed in angle brackets
			int start = description.indexOf("<");
			int end = description.indexOf(">");
			if(end > start) {
				String account = description.substring(start + 1, end);
				
				// A detached ServerApi is loaded and initialised, together with the mail database,
				// before the account is selected, so the lookups below have data to read.
				if(ServerApi.getInstance().isDetached()) {
					ServerApi.getInstance().loadConfig(context);
					ServerApi.getInstance().init(context);
					MailDatabase.init(context);
				}
				
				ServerApi.getInstance().setCurrentAccountByPush(account);
				Intent intent = new Intent();
				// A receiver's Context is not an Activity, so the new-task flag is needed to start
				// an activity from it.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(context, InboxActivity.class);
				// The extra is the selected account's position in getAccounts(), which
				// InboxActivity receives as "accountSignNum".
				intent.putExtra("accountSignNum", ServerApi.getInstance().getAccounts().indexOf(ServerApi.getInstance().getSelectedAccount()));
				context.startActivity(intent);
			}
		}
	}

	@Override
	public void onSetTags(Context context, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
	}

}
