package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.sina.weibo.SinaWeibo;

class SinaWeiboClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	SinaWeiboClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	/**
	 * Calls owner.dismiss(), then opens the editor keyed to Sina Weibo.
	 */
	public void onClick(View v) {
		owner.dismiss();
		owner.showShareContentDialog(SinaWeibo.NAME);
	}

}
