/*
 * Restyles the ShareSDK authorisation page. It slides the page in, hides the stock title bar and
 * puts in its own title layout, which shows a display name chosen by platform and has a back
 * button that closes the page. On destroy the page slides out to the right.
 */
package com.fenvavio.keyone.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;
import cn.sharesdk.netease.microblog.NetEaseMicroBlog;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.fenvavio.keyone.R;

public class RAuthorizeAdapter extends AuthorizeAdapter {

	@Override
	public void onCreate() {
		// 隐藏弹出动画
		disablePopUpAnimation();
		// 获取Activity
		Activity activity = getActivity();
		// The custom slide-in replaces the pop-up animation disabled just above.
		activity.overridePendingTransition(R.anim.slide_left_in, R.anim.keey_static);
		// 隐藏默认的标题栏
		getTitleLayout().setVisibility(View.GONE);
		// 获取正文部分，即titleLayout之下，webView之上
		ViewGroup body = getBodyView();
		// The cast relies on the body's first child being a LinearLayout.
		LinearLayout llPage = (LinearLayout) body.getChildAt(0);
		// 加载自定义的标题
		LinearLayout newTitle = (LinearLayout) LayoutInflater.from(activity)
				.inflate(R.layout.authorize_page_title, null, false);
		// 获取当前平台名称
		String name = getPlatformName();
		// 根据平台名称获得对应的显示名称
		String text = null;
		// A platform other than these three leaves text null, so the title shows no name.
		if (name.equals(SinaWeibo.NAME)) {
			text = activity.getString(R.string.sina_weibo);
		} else if (name.equals(TencentWeibo.NAME)) {
			text = activity.getString(R.string.tencent_weibo);
		} else if (name.equals(NetEaseMicroBlog.NAME)) {
			text = activity.getString(R.string.netease);
		}
		// 设置平台名称
		TextView tvTitle = (TextView) newTitle.findViewById(R.id.authorize_page_title);
		tvTitle.setText(text);
		// The back button is handled by AuthorizeCloseListener, which is given this adapter.
		newTitle.findViewById(R.id.authorize_page_back_btn).setOnClickListener(new AuthorizeCloseListener(this));
		// Index 0 puts the new title at the top of the page, above its existing content.
		llPage.addView(newTitle, 0);
	}

	@Override
	public void onDestroy() {
		Activity activity = getActivity();
		// Runs while the page closes, so the page leaves by sliding out to the right.
		activity.overridePendingTransition(0, R.anim.slide_right_out);
	}

}
