/*
 * Shows a bundled HTML page, picked by the launching intent's "url" extra, in a WebView with the
 * "title" extra as its heading. It also has two static helpers: one opens an official-account link
 * in a chat client, the other follows an account through ShareSDK. onCreate builds the WebView in
 * code and adds it to the content layout, and onDestroy takes it down again. Slide animations are
 * set on entry in onCreate and on exit in finish.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import java.util.HashMap;

public class AboutActivity extends Activity implements WeiboActionListener {

	private WebView webView;
	private LinearLayout contentLayout;

	// Opens the official account in the WeChat client, or lets the user pick another viewer
	static void openWechat(AboutActivity activity) {
		// Restricting the intent to one package makes startActivity throw if that app is absent,
		// and the catch then sends the same link through a chooser instead.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://weixin.qq.com/r/WECHAT_ACCOUNT_ID"));
			intent.setPackage("com.tencent.mm");
			activity.startActivity(intent);
		} catch (Throwable e) {
			System.err.println("wechat client is not installed correctly or its version is too old.");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://weixin.qq.com/r/WECHAT_ACCOUNT_ID"));
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.plz_choose_wechat)));
		}
	}

	static void followWeibo(AboutActivity activity) {
		// The SDK is initialised on every call before the lookup. This activity is the listener,
		// so the three result callbacks below receive the follow outcome, and their bodies are
		// empty.
		AbstractWeibo.initSDK(activity);
		AbstractWeibo weibo = AbstractWeibo.getWeibo(activity, "SinaWeibo");
		weibo.setWeiboActionListener(activity);
		weibo.followFriend("WEIBO_USER_ID");
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        
        setContentView(R.layout.about);
        
        // url is a path relative to the assets www folder, such as "AboutUs.html" as sent by
        // AboutListActivity.
        final String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        
        findViewById(R.id.about_back).setOnClickListener(new AboutBackClickListener(this));
        
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new AboutWebChromeClient(this));
        webView.loadUrl("file:///android_asset/www/" + url);
        contentLayout = (LinearLayout)findViewById(R.id.about_content);
        LinearLayout.LayoutParams lp = 
    			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
    					LinearLayout.LayoutParams.FILL_PARENT);
    	contentLayout.addView(webView, lp);
    	
    	((TextView)findViewById(R.id.about_title)).setText(title);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before destroy(), and the field is cleared only
		// after it.
		contentLayout.removeAllViews();
		webView.removeAllViews();
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish(), so it applies to this closing
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	public void onCancel(AbstractWeibo weibo, int action) {
		
	}

	@Override
	public void onComplete(AbstractWeibo weibo, int action,
			HashMap<String, Object> values) {
		
	}

	@Override
	public void onError(AbstractWeibo weibo, int action, Throwable t) {
		
	}
}
