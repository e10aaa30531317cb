/*
 * Shows one mail at a time from the list of mail ids passed in the launching intent, rendering it
 * in a WebView page loaded from app assets. Each time that page finishes loading for a new mail, a
 * background MailLoaderTask reads the mail from the local database. If the mail is not there, the
 * task fetches it from the server and caches it, then posts header, button and body updates back
 * through the shared Handler. The previous and next buttons cancel the running task, move
 * currentMailIndex and reload the page, which starts the next task. The collect flow ends in
 * onActivityResult, which marks the sender as a favorite.
 */
package com.fenvavio.keyone;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.MailQueueHolder;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.ShareContentDialog;

import org.htmlparser.Parser;
import org.htmlparser.util.NodeIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class MailReaderActivity extends FragmentActivity implements ShareContentDialog.ShareCallback {
	String loadingText;
	LoadingDialog loadingDialog;
	WebView webView;
	MailLoaderTask loaderTask;
	View collectButton;
	View nextButton;
	View previousButton;
	private View shareButton;
	/**
	 * Index into mailIds of the mail on screen; the loader thread reads it and the previous/next
	 * listeners change it.
	 */
	int currentMailIndex;
	String[] mailIds;
	private Handler handler;
	/**
	 * Mail JSON from the most recent uncancelled load; onActivityResult reads the sender fields
	 * from it.
	 */
	JSONObject mailJson;
	String content;		// used for share
	TextView subjectView;
	TextView fromView;
	TextView dateView;
	private MailDatabase dataManager;
	/**
	 * email account whose mail is shown, used to locate mail data
	 */
	private String accountEmail;
	private String fromActivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.mail_reader_activity);
		
		fromActivity = getIntent().getStringExtra("fromActivity");
		// When launched from RegInfoDetailActivity, result code 10 is set up front so the caller
		// receives it however this activity closes.
		if (fromActivity!=null && fromActivity.equals("RegInfoDetailActivity")) {
			setResult(10);
		}
		mailIds = getIntent().getStringArrayExtra("mailIds");
		// The starting index defaults to 0 when the extra is absent.
		currentMailIndex = getIntent().getIntExtra("currentMailIndex", 0);
		accountEmail = getIntent().getStringExtra("currentAccountEmail");
		// Created on the main thread, so runnables the worker threads post here run on the UI
		// thread.
		handler = new Handler();
		dataManager = MailDatabase.getInstance();
		initViews();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the slide-right animation replaces the default exit
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onDestroy() {
		if (loaderTask != null) {
			// Cancelling only stops the task from publishing; its thread may still finish the
			// database or server work.
			loaderTask.cancel();
		}
		((LinearLayout)findViewById(R.id.mail_reader_content)).removeAllViews();
		webView.removeAllViews();
		webView.destroyDrawingCache();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}
	
	private void initViews() {
		findViewById(R.id.mail_reader_back_btn).setOnClickListener(createBackListener());
		
		collectButton = findViewById(R.id.mail_reader_collect_mail);
		collectButton.setOnClickListener(createCollectListener());

		// Built with the application context and added in code rather than declared in the layout;
		// onDestroy tears it down.
		webView = new WebView(getApplicationContext());
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		LinearLayout contentView = (LinearLayout) findViewById(R.id.mail_reader_content);
		contentView.addView(webView, params);

		WebSettings settings = webView.getSettings();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// JavaScript is required because the mail body reaches the page through a call to
		// loadMail.
		settings.setJavaScriptEnabled(true);

        settings.setSupportZoom(true);  
        settings.setBuiltInZoomControls(true);  
		
		webView.setWebChromeClient(new MailReaderChromeClient());
		webView.setWebViewClient(new MailReaderWebViewClient());
        // Wide viewport together with overview mode starts zoomed out, so wide mail HTML fits the
        // screen width.
        settings.setUseWideViewPort(true);  
        settings.setLoadWithOverviewMode(true);
		// The page loads asynchronously; onPageFinished in MailReaderWebViewClient starts the
		// first MailLoaderTask once it is done.
		webView.loadUrl("file:///android_asset/www/mailReader.html");
		
		shareButton = findViewById(R.id.mail_reader_share_btn);
		shareButton.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(createShareListener());
		
		previousButton = findViewById(R.id.mail_reader_previous_btn);
		previousButton.setOnClickListener(createPreviousListener());
		nextButton = findViewById(R.id.mail_reader_next_btn);
		nextButton.setOnClickListener(createNextListener());
		
		subjectView = (TextView) findViewById(R.id.mail_reader_header_subject);
		fromView = (TextView) findViewById(R.id.mail_reader_header_from);
		dateView = (TextView) findViewById(R.id.mail_reader_header_date);
		
		loadingText = getString(R.string.mail_reader_loading);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(loadingText );  
		// The dialog stays up until the loaded mail is rendered or loading fails.
		loadingDialog.show();
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Request code 1 with result code 1 means the collect flow succeeded; any other result
		// code for request 1 shows the cancel toast.
		if (requestCode == 1) {
			if (resultCode == 1) {
				Toast.makeText(this, R.string.mail_reader_collect_success, Toast.LENGTH_SHORT).show();
				collectButton.setVisibility(View.INVISIBLE);
				try {
					String fromAddress = mailJson.getString("FromMailAddress");
					String from = mailJson.getString("From");
					// The sender name is queued with "1" as its favorite flag, and the database
					// row for the sender address is set to match.
					MailQueueHolder.getSecondaryQueue().offer(new String[] {from, Integer.toString(1)});
					dataManager.updateFavoriteByAddress(fromAddress, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RefreshNotifier.notifySyncFinished();
			} else {
				Toast.makeText(this, R.string.mail_reader_collect_cancel, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Loads one mail on its own thread. cancelled is volatile so a flag set on the UI thread is
	 * seen here; it is checked only after loading, so a cancelled task still caches what it
	 * fetched but publishes nothing.
	 */
	class MailLoaderTask implements Runnable {
		final MailReaderActivity outer = MailReaderActivity.this;
		private volatile boolean cancelled;
		private Thread thread = new Thread(this);
		
		public void start() {
			thread.start();
		}
		
		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			try {
				// load from the database
				boolean isFavorite = false;
				// the mail this load was started for, kept if the reader moves on meanwhile
				String mailId = mailIds[currentMailIndex];
				// A database hit gives {json text, favorite flag}, where a flag of "1" means
				// favorite; a miss gives null.
				String[] savedData = dataManager.reopenDatabase().getMailContent(mailId);
				String mailJsonText;
				JSONObject mailJson;
				// if load from the database succeed, use the cached data, else load data from server, then save it
				if (savedData == null) {
					mailJsonText = ServerApi.getInstance().getMailContent(accountEmail, mailId);
					// A null server reply becomes "", which makes the JSONObject constructor throw
					// JSONException, so the load ends in the network-error path below.
					if (mailJsonText == null) {
						mailJsonText = "";
					}
					mailJson = new JSONObject(mailJsonText);
					isFavorite = mailJson.getBoolean("Favorite");
					String fromAddress = mailJson.getString("FromMailAddress");
					// With no account email passed in, the mail is filed under the currently
					// selected account; otherwise it goes under the account found by that name.
					String accountId = accountEmail == null ? 
										ServerApi.getInstance().getSelectedAccount().getId() :
										ServerApi.getInstance().findAccountByName(accountEmail).getId();
					dataManager.insertMail(accountId, mailId, mailJson.getLong("Date"), isFavorite,
							fromAddress, mailJsonText);
					dataManager.markFavoriteRead(mailId);
					RefreshNotifier.notifyStateChanged();
				} else {
					mailJsonText = savedData[0];
					mailJson = new JSONObject(mailJsonText);
					// For example, savedData {"{...}", "1"} gives isFavorite true, which later
					// hides the collect button.
					isFavorite = Integer.parseInt(savedData[1]) == 1;
				}
				
				// a cancelled load leaves the mail of the newer load in place
				if (!cancelled) {
					MailReaderActivity.this.mailJson = mailJson;
					final int visibility = isFavorite ? View.INVISIBLE : View.VISIBLE;
					// With three mails at index 2, previous gets mail_reader_previous_bg2 and next
					// gets mail_reader_next_bg; at index 0, previous gets mail_reader_previous_bg.
					final int previousButtonBgId = currentMailIndex == 0 ? R.drawable.mail_reader_previous_bg : R.drawable.mail_reader_previous_bg2;
					final int nextButtonBgId = currentMailIndex == mailIds.length - 1 ? R.drawable.mail_reader_next_bg : R.drawable.mail_reader_next_bg2;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// set collect button visibility
							collectButton.setVisibility(visibility);
							// set previous button enabled state
							previousButton.setBackgroundResource(previousButtonBgId);
							// set next button enabled state
							nextButton.setBackgroundResource(nextButtonBgId);
						}
					});
					// render content, fill the header and close the loading dialog
					final String script = "javascript:loadMail(" + toScriptLiteral(mailJson) + ")";
					handler.post(new MailContentUpdate(this, script));
					
					// Set on the worker thread after the render is posted, so the share text is
					// filled in only after the page update has been queued.
					content = decodeContent(mailJson.getString("Content"));		// share 需要的内容
				}
			} catch (JSONException e) {
				// Any JSON failure, including a missing key such as "Favorite", ends here: the
				// dialog is closed, a toast is posted, and mailJson keeps its previous value.
				e.printStackTrace();
				loadingDialog.dismiss();
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MailReaderActivity.this, R.string.toast_network_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	
	class MailReaderWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// firstLoad lets only the first page-finished event after each (re)load start a task;
			// the navigation listeners set it back to true before reloading.
			if (firstLoad) {
				firstLoad = false;
				loaderTask = new MailLoaderTask();
				loaderTask.start();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation started inside the mail page, such as a tapped link, opens in
			// WebClientActivity instead; returning true keeps the reader page in place.
			Intent intent = new Intent(MailReaderActivity.this, WebClientActivity.class);
			intent.putExtra("URL", url);
			startActivity(intent);
			return true;
		}
	}
	
	class MailReaderChromeClient extends WebChromeClient {
	}
	
	private View.OnClickListener createBackListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
	}
	
	private View.OnClickListener createCollectListener() {
		return new CollectClickListener(this);
	}
	
	private View.OnClickListener createShareListener() {
		return new ShareClickListener(this);
	}
	
	private View.OnClickListener createPreviousListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the first mail the tap does nothing.
				if (currentMailIndex == 0) {
					return;
				}
				if (loaderTask != null) {
					// The old task is cancelled before the index changes, so it publishes nothing
					// once it finishes.
					loaderTask.cancel();
				}
				currentMailIndex -= 1;
				firstLoad = true;
				// repeat loading mail
				previousButton.setBackgroundResource(R.drawable.mail_reader_previous_bg2);
				nextButton.setBackgroundResource(R.drawable.mail_reader_next_bg2);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				
				// Reloading fires onPageFinished, which starts a task for the new index because
				// firstLoad is true.
				webView.loadUrl("file:///android_asset/www/mailReader.html");
			}
		};
	}
	
	private View.OnClickListener createNextListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At the last mail the tap does nothing.
				if (currentMailIndex == mailIds.length - 1) {
					return;
				}
				if (loaderTask != null) {
					loaderTask.cancel();
				}
				currentMailIndex += 1;
				firstLoad = true;
				// repeat loading mail
				previousButton.setBackgroundResource(R.drawable.mail_reader_previous_bg2);
				nextButton.setBackgroundResource(R.drawable.mail_reader_next_bg2);
				if (!loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				
				webView.loadUrl("file:///android_asset/www/mailReader.html");
			}
		};
	}
	
	// serializes the mail as a JSON literal that survives javascript: URL decoding
	private static String toScriptLiteral(JSONObject json) {
		return json.toString()
				.replace("%", "\\u0025")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}
	
	// parses the mail content as GBK and joins the text of its nodes
	private String decodeContent(String content) {
		String decodedContent = "";
		try {
			// GBK is given to the parser as the charset; the text of each node returned by
			// elements() is appended in order.
			NodeIterator nodes = Parser.createParser(content, "GBK").elements();
			while (nodes.hasMoreNodes()) {
				decodedContent += nodes.nextNode().toPlainTextString();
			}
			return decodedContent;
		} catch (Exception e) {
			// On a parse error the text gathered so far is returned, so an unparsable body can
			// give "".
			e.printStackTrace();
		}
		return decodedContent;
	}
	
	/**
	 * Shared between the WebView client and the navigation listeners, both of which run on the
	 * main thread.
	 */
	private boolean firstLoad = true;
	@Override
	public void onShareComplete() {
		// Share callbacks post their toasts through the Handler, so the toasts run on the main
		// thread whichever thread reports the result.
		handler.post(new ShareSuccessToast(this));
	}
	@Override
	public void onShareError() {
		handler.post(new ShareFailToast(this));
	}
	@Override
	public void onShareCancel() {
		handler.post(new ShareCancelToast(this));
	}

}
