/*
 * Feedback form. The submit listener is wired in onCreate, and SuggestSubmitTask sends the content
 * and contact fields through ServerApi.reportProblem on its own thread. It then posts
 * SuggestResultRunnable through handler, so the result is handled on the main thread.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.MessageDialog;

/**
 * Sends the user's suggestion and contact to the server. The result comes back to the UI thread
 * through handler.
 */
public class SuggestActivity extends Activity {

	EditText contentEdit;
	EditText contactEdit;
	/**
	 * Read by SuggestSubmitTask on its worker thread, so these must already hold the values to
	 * send before that thread starts.
	 */
	String content;
	String contact;
	LoadingDialog loadingDialog;
	MessageDialog messageDialog;

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggest);

		// Created on the main thread, so SuggestResultRunnable runs there.
		handler = new Handler();

		contentEdit = (EditText) findViewById(R.id.suggest_content_edit);
		contactEdit = (EditText) findViewById(R.id.suggest_contact_edit);
		findViewById(R.id.suggest_back_btn).setOnClickListener(new SuggestCloseListener(this));
		findViewById(R.id.suggest_submit_btn).setOnClickListener(new SuggestSubmitListener(this));

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.suggest_submitting));
		messageDialog = new MessageDialog(this);
	}

	/**
	 * A Thread subclass, so each submit needs a new instance. It exposes the activity to the
	 * posted result runnable.
	 */
	class SuggestSubmitTask extends Thread {
		final SuggestActivity activity = SuggestActivity.this;

		@Override
		public void run() {
			// The blocking server call stays off the main thread. Its boolean outcome is handed to
			// SuggestResultRunnable.
			boolean success = ServerApi.getInstance().reportProblem(content, contact);
			handler.post(new SuggestResultRunnable(this, success));
		}
	}
}
