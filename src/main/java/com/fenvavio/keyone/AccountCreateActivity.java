/*
 * Screen for creating a mail account. On creation it shows a loading dialog and starts a worker
 * thread that asks the server API for a generated address, then posts the result back through a
 * Handler made on the main thread. The tab, refresh, confirm and back buttons each get a separate
 * listener object that receives this activity and uses its package-visible fields and dialogs.
 * AccountLoadThread creates the account off the main thread and posts either a result runnable or
 * a network-error runnable to the same Handler.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.ui.ActionBarTabItem;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.MessageDialog;

public class AccountCreateActivity extends Activity {

	TextView domainView;
	EditText customEdit;
	ActionBarTabItem autoTab;
	ActionBarTabItem customTab;
	TextView autoText;
	View autoArea;
	View customArea;
	TextView tipsView;
	
	AccountMode mode = AccountMode.AUTO; 
	String domain;
	LoadingDialog addressDialog;
	MessageDialog tipsDialog;
	/**
	 * Starts false, and no method in this class changes it, so any change comes from the objects
	 * that are given this activity.
	 */
	boolean addressFailed = false;
	
	private Handler handler;
	
	enum AccountMode{
		AUTO, CUSTOM
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first animation plays for this screen entering and the second for the screen behind
		// it; finish() plays the reverse pair.
		this.overridePendingTransition(R.anim.push_bottom_in, R.anim.keey_static);
		setContentView(R.layout.account_create_activity);
		
		// Created on the main thread, so runnables posted by the worker threads run there and may
		// touch views.
		handler = new Handler();
		
		initViews();
		
		// Started only after initViews, so the loading dialog is already showing and every field a
		// posted runnable may read is set.
		new AddressFetchThread().start();
	}
	
	private void initViews() {
		autoTab = (ActionBarTabItem) findViewById(R.id.account_create_auto_btn);
		autoTab.setOnCheckedListener(createTabListener());
		customTab = (ActionBarTabItem) findViewById(R.id.account_create_custom_btn);
		customTab.setOnCheckedListener(createTabListener());
		
		autoArea = findViewById(R.id.account_create_auto_area);
		customArea = findViewById(R.id.account_create_custom_area);
		
		autoText = (TextView) findViewById(R.id.account_create_auto_text_view);
		customEdit = (EditText) findViewById(R.id.account_create_custom_text_view);
		
		tipsView = (TextView) findViewById(R.id.account_create_tips);
		
		domainView = (TextView) findViewById(R.id.account_create_domain);
		
		findViewById(R.id.account_create_refresh_btn).setOnClickListener(createRefreshListener());
		findViewById(R.id.account_create_confirm_btn).setOnClickListener(createConfirmListener());
		
		// Shown before the address request begins and left up; this class never dismisses it.
		addressDialog = new LoadingDialog(this);
        addressDialog.setMessage(getString(R.string.account_create_gen_address));
        addressDialog.show();
        
        findViewById(R.id.account_create_back_btn).setOnClickListener(createBackListener());
        
        tipsDialog = new MessageDialog(this);
        tipsDialog.setContentText(getString(R.string.account_create_tips2));
	}

	private ActionBarTabItem.OnCheckedChangeListener createTabListener() {
        return new AccountModeTabListener(this);
    }
	
	private View.OnClickListener createRefreshListener() {
        return new GenAddressListener(this);
    }
	
	private View.OnClickListener createConfirmListener() {
        return new CreateAccountClickListener(this);
    }
	
	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish() so that this pair replaces the default close transition.
		this.overridePendingTransition(R.anim.keey_static, R.anim.push_top_out);
	}
	
	private View.OnClickListener createBackListener() {
		return new CreateAccountBackListener(this);
	}

	class AddressFetchThread extends Thread {
		final AccountCreateActivity activity = AccountCreateActivity.this;
		
		@Override
		public void run() {
			// This is a blocking network call, which is why it runs here; its result is passed on
			// without a null check.
			String email = ServerApi.getInstance().generateEmail();
			handler.post(new AccountEmailFillRunnable(this, email));
		}
	}
	
	class AccountLoadThread extends Thread {
		final AccountCreateActivity activity = AccountCreateActivity.this;
		
		private String email;
		
		public AccountLoadThread(String email) {
			super();
			this.email = email;
		}

		@Override
		public void run() {
			Account account = ServerApi.getInstance().createAccount(email);
			// A null account is reported as a network error by a separate runnable.
			if (account != null) {
				handler.post(new AccountCreateResultRunnable(this, account));	
			} else {
				handler.post(new AccountCreateNetErrorRunnable(this));
			}
		}
	}
}
