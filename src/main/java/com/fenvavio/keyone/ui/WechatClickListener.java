/*
 * WeChat button of SharePageDialog. It shares the picker's text and app-name title as plain text
 * with no editor step. It registers the picker for the result callbacks, shows the sharing notice
 * and closes the picker.
 */
package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

class WechatClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	WechatClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Platform wechat = ShareSDK.getPlatform(owner.getActivity(), Wechat.NAME);
		Wechat.ShareParams shareParams = new Wechat.ShareParams();
		shareParams.text = owner.shareContent;
		shareParams.title = owner.shareTitle;
		shareParams.shareType = Platform.SHARE_TEXT;
		wechat.setPlatformActionListener(owner);
		wechat.share(shareParams);
		owner.showSharingNotification();
		owner.dismiss();
	}

}
