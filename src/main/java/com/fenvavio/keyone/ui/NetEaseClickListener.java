package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.netease.microblog.NetEaseMicroBlog;

class NetEaseClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	NetEaseClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	/**
	 * Calls owner.dismiss(), then opens the editor keyed to the NetEase platform.
	 */
	public void onClick(View v) {
		owner.dismiss();
		owner.showShareContentDialog(NetEaseMicroBlog.NAME);
	}

}
