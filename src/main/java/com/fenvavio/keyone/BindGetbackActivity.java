/*
 * Screen with two modes, BIND and GETBACK, switched by two tabs, where the user types a phone or
 * email address and a captcha. onCreate reads a bound phone number from the launching intent and
 * picks the view to show from it. The buttons get listener objects built with this activity, which
 * use its package-visible views, dialogs, Handler and validation helpers. startCountdown shows the
 * captcha button's waiting text and posts a countdown runnable through the Handler one second
 * later.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvavio.keyone.ui.ActionBarTabItem;
import com.fenvavio.keyone.ui.LoadingDialog;
import com.fenvavio.keyone.ui.MessageDialog;

public class BindGetbackActivity extends Activity {
	
	private TextView captchaButton;
	
	View unboundArea;
	View boundArea;
	EditText mailEdit;
	EditText captchaEdit;
	TextView tipsView;
	MessageDialog tipsDialog;
	LoadingDialog progressDialog;
	
	String boundPhone;
	
	ActionBarTabItem bindTab;
	ActionBarTabItem getbackTab;
	
	BindMode mode = BindMode.BIND;
	enum BindMode {
		BIND,
		GETBACK
	}
	Handler handler;
	TextView checkButton;
	private WebView tipsWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		
		setContentView(R.layout.bind_getback_activity);

		// Created before checkBoundPhone, which may start a background check.
		handler = new Handler();
		
		initViews();
		
		checkBoundPhone();
	}

	private void initViews() {
		
		unboundArea = findViewById(R.id.bind_getback_area);
		boundArea = findViewById(R.id.bound_area);
		
		findViewById(R.id.bind_getback_list_btn).setOnClickListener(createListListener());
		
		bindTab = (ActionBarTabItem) findViewById(R.id.bind_btn);
		getbackTab = (ActionBarTabItem) findViewById(R.id.getback_btn);
		bindTab.setOnCheckedListener(createModeListener());
		getbackTab.setOnCheckedListener(createModeListener());
		
		tipsView = (TextView) findViewById(R.id.bind_getback_tips_view);
		
		captchaButton = (TextView) findViewById(R.id.bind_getback_get_captcha_btn);
		captchaButton.setOnClickListener(createCaptchaListener());
		
		checkButton = (TextView) findViewById(R.id.bind_getback_check_btn);
		checkButton.setOnClickListener(createCheckListener());
		
		mailEdit = (EditText) findViewById(R.id.bind_getback_num_mail_edit_text);
		captchaEdit = (EditText) findViewById(R.id.bind_getback_captcha_edit_text);
		
		tipsDialog = new MessageDialog(this);
		
		progressDialog = new LoadingDialog(this);
		
		tipsWeb = (WebView) findViewById(R.id.bind_getback_web_tips);
		tipsWeb.setBackgroundColor(Color.TRANSPARENT);
		// The transparent background set just above lets the layout show behind the loaded page.
		tipsWeb.loadUrl("http://www.mailhelper.example/wap/bind_attention.html");
	}
	
	private void checkBoundPhone() {
		// The key must match, character for character, the one the launching screen uses.
		boundPhone = getIntent().getStringExtra("boundPhoneNunber");
		// A null value starts a check on a new thread; a non-empty value switches to the bound
		// view; an empty string matches neither branch and leaves the unbound view as laid out.
		if (boundPhone == null) {
			new Thread(new BindGetbackCheckRunnable(this)).start();
		} else if (boundPhone.length() > 0) {
			((TextView) boundArea.findViewById(R.id.current_bind_phone_num_view)).setText(boundPhone);
			// The bind-again button is looked up inside the bound area and is wired only on this
			// path.
			boundArea.findViewById(R.id.bind_again_btn).setOnClickListener(createBindAgainListener());
			boundArea.setVisibility(View.VISIBLE);
			unboundArea.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener createListListener() {
        return new BindGetbackCloseListener(this);
    }

	private ActionBarTabItem.OnCheckedChangeListener createModeListener() {
		return new BindGetbackTabListener(this);
	}
	
	private View.OnClickListener createCaptchaListener() {
        return new BindGetbackSendCaptchaListener(this);
    }
	
	final View.OnClickListener createBindAgainListener() {
		return new BindGetbackToggleListener(this);
	}

	private View.OnClickListener createCheckListener() {
        return new BindGetbackSubmitListener(this);
    }
	
	/**
	 * This method only re-enables the button, so the caller is expected to have disabled it. For
	 * example, startCountdown(60) shows 60 plus the wait text and schedules a runnable one second
	 * later, while 0 or a negative value restores the button's normal label and enables it.
	 */
	void startCountdown(int second) {
		if (second > 0) {
			captchaButton.setText(second + getString(R.string.bind_getback_get_captcha_wait));
			handler.postDelayed(new BindGetbackCountdownRunnable(this, second), 1000);
		} else {
			captchaButton.setEnabled(true);
			captchaButton.setText(R.string.bind_getback_get_captcha);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}
	
	/**
	 * Null returns false before matching, and otherwise the whole string must match Android's
	 * email pattern.
	 */
	boolean isValidEmail(String email) {
		if (email == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/**
	 * Only the length and the first character are checked: "13800000000" passes and "23800000000"
	 * fails.
	 */
	final boolean isValidPhone(String phone) {
		return phone != null && phone.length() == 11 && phone.startsWith("1");
	}
}
