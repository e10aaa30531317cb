package com.fenvavio.keyone.ui;

import android.view.View;

import cn.sharesdk.tencent.weibo.TencentWeibo;

class TencentWeiboClickListener implements View.OnClickListener {
	final SharePageDialog owner;

	TencentWeiboClickListener(SharePageDialog owner) {
		this.owner = owner;
	}

	/**
	 * Calls owner.dismiss(), then opens the editor keyed to Tencent Weibo.
	 */
	public void onClick(View v) {
		owner.dismiss();
		owner.showShareContentDialog(TencentWeibo.NAME);
	}

}
