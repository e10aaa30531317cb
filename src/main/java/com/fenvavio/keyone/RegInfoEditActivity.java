/*
 * Form for creating or editing a register entry, either a register2 record or a register account
 * tied to a sender address. readExtras fills the String fields from the intent, turning missing
 * values into empty strings. initViews copies those fields into the edit views and attaches
 * autocomplete lists built from MailDatabase input caches and account addresses. The four worker
 * tasks read the String fields, not the views, and call ServerApi off the UI thread. On success
 * each task mirrors the change into MailDatabase, caches the entered values as suggestions, sets a
 * result code and finishes; on failure it posts an error runnable to handler.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.accounts.ServerApi;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;
import com.fenvavio.keyone.ui.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class RegInfoEditActivity extends Activity {

	EditText domainEdit;
	AutoCompleteTextView userGroupEdit;
	AutoCompleteTextView usernameEdit;
	EditText passwordEdit;
	AutoCompleteTextView phoneNumEdit;
	EditText remarksEdit;
	LoadingDialog loadingDialog;

	String domain;
	String username;
	String userGroup;
	String password;
	String phoneNum;
	String remarks;

	private List suggestions = new ArrayList();
	/**
	 * Stays -1 when the extra is absent. Value 0 copies userGroup into the username field, and
	 * value 1 skips userGroup suggestions.
	 */
	int prePage = -1;

	// ui objects
	private TextView tipText;

	private String fromEmailAddress;

	private String registerId;

	private MailDatabase mailStore;
	private Handler handler;

	// override activity enter and leave animation
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		overridePendingTransition(R.anim.push_bottom_in, R.anim.keey_static);

		setContentView(R.layout.reg_info_edit_activity);

		this.handler = new Handler();
		mailStore = MailDatabase.getInstance();

		// header data from intent
		readExtras();
		initViews();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.keey_static, R.anim.push_top_out);
	}

	private void readExtras() {

		Bundle extras = getIntent().getExtras();

		// Each missing string becomes "" so that later trim, length and equals calls work;
		// registerId alone may stay null.
		prePage = extras.getInt("prePage", -1);

		domain = extras.getString("domain");
		if (domain == null) {
			domain = "";
		}

		username = extras.getString("username");
		if (username == null) {
			username = "";
		}

		userGroup = extras.getString("userGroup");
		if (userGroup == null) {
			userGroup = "";
		}

		phoneNum = extras.getString("phone_num");
		if (phoneNum == null) {
			phoneNum = "";
		}

		password = extras.getString("password");
		if (password == null) {
			password = "";
		}

		remarks = extras.getString("remarks");
		if (remarks == null) {
			remarks = "";
		}

		fromEmailAddress = extras.getString("fromEmailAddress");
		if (fromEmailAddress == null) {
			fromEmailAddress = "";
		}

		registerId = extras.getString("registerId");
	}

	private void initViews() {
		findViewById(R.id.reg_info_edit_cancel).setOnClickListener(
				createCancelListener());

		findViewById(R.id.reg_info_edit_save).setOnClickListener(
				createSaveListener());

		tipText = (TextView) findViewById(R.id.reg_info_edit_email_from_tip);

		domainEdit = (EditText) findViewById(R.id.reg_info_edit_domain);
		userGroupEdit = (AutoCompleteTextView) findViewById(R.id.reg_info_edit_user_group);
		usernameEdit = (AutoCompleteTextView) findViewById(R.id.reg_info_edit_username);
		phoneNumEdit = (AutoCompleteTextView) findViewById(R.id.reg_info_edit_phone_num);
		passwordEdit = (EditText) findViewById(R.id.reg_info_edit_password);
		remarksEdit = (EditText) findViewById(R.id.reg_info_edit_remarks);

		// A userGroup containing "@mail.example" makes the group field read-only.
		if (userGroup.length() > 2) {
			if(userGroup.contains("@mail.example")) {
				userGroupEdit.setEnabled(false);
			}
		}

		domainEdit.setText(domain.trim());
		usernameEdit.setText(username.trim());
		// The sender tip is shown only when a sender address was passed.
		if (!fromEmailAddress.equals("")) {
			tipText.setText("来自<" + fromEmailAddress + ">的邮件将自动保存");
		} else {
			tipText.setVisibility(View.GONE);
		}
		userGroupEdit.setText(userGroup.trim());
		phoneNumEdit.setText(phoneNum.trim());
		passwordEdit.setText(password.trim());
		remarksEdit.setText(remarks.trim());
		// Overrides the username set above with the untrimmed userGroup.
		if (prePage == 0) {
			usernameEdit.setText(userGroup);
		}

		// bind function with special button
		findViewById(R.id.reg_info_edit_phone_same_as).setOnClickListener(
				createSamePhoneListener());
		findViewById(R.id.reg_info_edit_password_out_of_order)
				.setOnClickListener(createOutOfOrderListener());

		loadingDialog = new LoadingDialog(this);

		loadSuggestions(usernameEdit, "username");
		loadSuggestions(phoneNumEdit, "phone_num");
		if (prePage != 1) {
			loadSuggestions(userGroupEdit, "userGroup");
		}
	}

	/**
	 * Cache key 0 holds usernames, 1 user groups and 2 phone numbers, matching the keys
	 * saveSuggestions writes. The shared suggestions list is cleared on every call, so each
	 * adapter gets its own copy in filterList.
	 */
	private void loadSuggestions(AutoCompleteTextView textView, String category) {
		suggestions.clear();
		if (category == "username") {
			for (String item : (List<String>) mailStore.getInputCache(0)) {
				suggestions.add(item);
			}

		} else if (category == "phone_num") {
			for (String item : (List<String>) mailStore.getInputCache(2)) {
				suggestions.add(item);
			}

		} else if (category == "userGroup") {
			// Account addresses come first, then cached groups, with no removal of duplicates.
			List emailList = ServerApi.getInstance().getAccounts();

			for (Account account : (List<Account>) emailList) {
				suggestions.add(account.getEmailAddress());
			}

			for (String item : (List<String>) mailStore.getInputCache(1)) {
				suggestions.add(item);
			}
		}

		List filterList = new ArrayList();
		filterList.addAll(suggestions);

		ArrayAdapter source = new ArrayAdapter(this,
				android.R.layout.simple_list_item_1, filterList);
		textView.setAdapter(source);
		// The dropdown filters after one typed character.
		textView.setThreshold(1);

		textView.setOnFocusChangeListener(new DropDownFocusListener(this));
	}

	// extract click listener
	private View.OnClickListener createCancelListener() {
		return new CancelEditClickListener(this);
	}

	private View.OnClickListener createSaveListener() {
		return new SaveEditClickListener(this);
	}

	private View.OnClickListener createSamePhoneListener() {
		return new CopyAddressClickListener(this);
	}

	private View.OnClickListener createOutOfOrderListener() {
		return new ShufflePasswordClickListener(this);
	}

	/**
	 * Stores each non-empty value under the same key loadSuggestions reads. A userGroup that is
	 * already an account is skipped, since account addresses are always offered anyway.
	 */
	private void saveSuggestions() {

		// save suggestions
		if (username.length() != 0) {
			mailStore.addInputCache(0, username.trim());
		}
		if (phoneNum.length() != 0) {
			mailStore.addInputCache(2, phoneNum.trim());
		}
		if (userGroup.length() != 0
				&& !ServerApi.getInstance().hasAccount(userGroup)) {
			mailStore.addInputCache(1, userGroup.trim());
		}
	}

	// Threads
	class AddAccountTask implements Runnable {
		final RegInfoEditActivity activity = RegInfoEditActivity.this;
		private Thread thread;

		public AddAccountTask() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			// A null record means failure: only the error runnable is posted, and neither the
			// store nor the result is touched.
			RegisterRecord register = ServerApi.getInstance().register2Create(
					userGroup, domain, username, password, phoneNum, remarks);
			if (register == null) {
				handler.post(new EditNetErrorRunnable(this));
			} else {
				mailStore.insertRegister2(register);
				// save suggestions
				saveSuggestions();

				// Requests a refresh after the local insert, then returns result 1.
				RefreshNotifier.requestRefresh();
				setResult(1);
				finish();
			}
		}
	}

	/**
	 * The server returns only a flag, so the local record is rebuilt from the form fields under
	 * the same registerId. Unlike creation, no refresh is requested.
	 */
	class UpdateAccountTask implements Runnable {
		final RegInfoEditActivity activity = RegInfoEditActivity.this;
		private Thread thread;

		public UpdateAccountTask() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			boolean success = ServerApi.getInstance().updateRegister2(
					registerId, userGroup, domain, username, password, phoneNum,
					remarks);
			if (!success) {
				handler.post(new UpdateNetErrorRunnable(this));
			} else {

				RegisterRecord register = new RegisterRecord();
				
				register.setId(registerId);
				register.setRegisterName(domain);
				register.setAccountName(username);
				register.setAccountPhone(phoneNum);
				register.setAccountPassword(password);
				register.setAccountMemo(remarks);
				register.setAccountEmail(userGroup);
				mailStore.updateRegister2(register);

				// save suggestions
				saveSuggestions();
				
				// return result
				setResult(1);
				finish();
			}
		}
	}

	class AddForwardTask implements Runnable {
		final RegInfoEditActivity activity = RegInfoEditActivity.this;
		private Thread thread;

		public AddForwardTask() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			RegisterAccount regAcct = ServerApi.getInstance().registerCreate(
					fromEmailAddress, domain, username, userGroup, password,
					phoneNum, remarks);
			if (regAcct == null) {
				handler.post(new CreateNetErrorRunnable(this));
			} else {
				// The new account is stored under the currently selected account's id.
				mailStore.insertRegister(ServerApi.getInstance()
						.getSelectedAccount().getId(), regAcct);

				// save suggestions
				saveSuggestions();

				RefreshNotifier.requestRefresh();
				setResult(1);
				finish();
			}
		}
	}

	class UpdateForwardTask implements Runnable {
		final RegInfoEditActivity activity = RegInfoEditActivity.this;
		private Thread thread;

		public UpdateForwardTask() {
			thread = new Thread(this);
		}

		public void start() {
			thread.start();
		}

		@Override
		public void run() {
			boolean success = ServerApi.getInstance().updateRegister(
					registerId, domain, username, userGroup, password, phoneNum,
					remarks);
			if (!success) {
				handler.post(new UpdateForwardNetErrorRunnable(this));
			} else {

				RegisterAccount regAcct = new RegisterAccount();
				regAcct.setId(registerId);
				regAcct.setRegisterName(domain);
				regAcct.setAccountName(username);
				regAcct.setAccountPhone(phoneNum);
				regAcct.setAccountPassword(password);
				regAcct.setAccountMemo(remarks);
				regAcct.setAccountEmail(userGroup);
				mailStore.updateRegister(regAcct);

				// save suggestions
				saveSuggestions();

				// Returns 2, not the 1 the other three tasks set, so the caller can tell a
				// forwarding update apart.
				setResult(2);
				finish();
			}
		}
	}
}
