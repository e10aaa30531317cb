/*
 * Shows a bundled asset page, named by the "url" extra, in a WebView under a title taken from the
 * "title" extra. JavaScript alerts from the page are answered without showing a dialog, and the
 * WebView is detached and destroyed when the activity goes away.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class OtherActivity extends Activity {
	private WebView webView;
	private LinearLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_activity);
		initViews();
	}
	
	private void initViews() {
		final String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");
		
		findViewById(R.id.other_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		
		webView.setWebChromeClient(new JsChromeClient());
		
		webView.loadUrl("file:///android_asset/www/" + url);
		
		contentLayout = (LinearLayout) findViewById(R.id.other_content);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		contentLayout.addView(webView, params);
		TextView titleView = (TextView) findViewById(R.id.other_title);
		titleView.setText(title);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from the layout before it is destroyed.
		contentLayout.removeAllViews();
		webView.removeAllViews();
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
	
	class JsChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			if (message.equals("wechat")) {
				
			} else if (message.equals("weibo")) {
				
			} else {
				
			}
			
			// Confirming the result and returning true tells the WebView the alert is handled, so
			// no dialog appears and the page's alert call returns.
			result.confirm();
			return true;
		}
	}
}
