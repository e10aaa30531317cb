/*
 * WeChat Moments button of SharePageDialog. It sends the picker's text and app-name title as a
 * text-only share, with the picker as result listener. It then shows the sharing notice and closes
 * the picker, so results reach the picker's callback later.
 */
package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

class WechatMomentsClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	WechatMomentsClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	public void onClick(View v) {
		Platform wechatMoments = ShareSDK.getPlatform(owner.getActivity(), WechatMoments.NAME);
		WechatMoments.ShareParams shareParams = new WechatMoments.ShareParams();
		shareParams.text = owner.shareContent;
		shareParams.title = owner.shareTitle;
		shareParams.shareType = Platform.SHARE_TEXT;
		wechatMoments.setPlatformActionListener(owner);
		wechatMoments.share(shareParams);
		owner.showSharingNotification();
		owner.dismiss();
	}

}
