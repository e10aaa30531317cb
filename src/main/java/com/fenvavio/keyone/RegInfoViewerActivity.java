/*
 * Shows one stored registration in read-only text fields. onCreate turns the prePage extra into
 * the table to read, and loadRegInfo fetches the record from MailDatabase by registerId into a
 * fresh RegInfo, which it then copies to the views. When an activity launched with request code 1
 * returns, the record is reloaded from the database. If that activity did not cancel, the
 * registrations tab is also told to refresh.
 */
package com.fenvavio.keyone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenvavio.keyone.accounts.MailDatabase;
import com.fenvavio.keyone.accounts.RefreshNotifier;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;

/**
 * Shows one registration. Extra prePage 1 opens a register2 record, 2 a register record (from the
 * detail screen); extra registerId names it.
 */
public class RegInfoViewerActivity extends Activity {

	/**
	 * Snapshot of the record currently shown. It is replaced on every load, not updated in place.
	 */
	RegInfo regInfo;
	/**
	 * The RegInfoEditActivity case for the shown record: 3 updates a register2 record, 1 a register.
	 */
	int prePage;
	/**
	 * onActivityResult acts only on results that carry this request code.
	 */
	int requestCode = 1;

	private String registerId;
	private TextView domainView;
	private TextView usernameView;
	private TextView userGroupView;
	private TextView phoneNumView;
	private TextView passwordView;
	private TextView remarksView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		setContentView(R.layout.activity_reg_info_viewer);

		registerId = getIntent().getStringExtra("registerId");
		// Extra 1, or no extra, maps to 3 and reads the register2 table. Any other value maps to 1
		// and reads the register table. For example, 2 becomes 1.
		prePage = getIntent().getIntExtra("prePage", 1) == 1 ? 3 : 1;

		findViewById(R.id.reg_info_viewer_close_btn).setOnClickListener(new RegInfoViewerCloseListener(this));
		findViewById(R.id.reg_info_viewer_edit_btn).setOnClickListener(new RegInfoViewerEditListener(this));
		domainView = (TextView) findViewById(R.id.reg_info_viewer_domain);
		usernameView = (TextView) findViewById(R.id.reg_info_viewer_username);
		userGroupView = (TextView) findViewById(R.id.reg_info_viewer_user_group);
		phoneNumView = (TextView) findViewById(R.id.reg_info_viewer_phone_num);
		passwordView = (TextView) findViewById(R.id.reg_info_viewer_password);
		remarksView = (TextView) findViewById(R.id.reg_info_viewer_remarks);
		loadRegInfo();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The edit screen has returned: show the record as it is stored now, and have the
		// registrations tab reload when it saved (result 1 or 2).
		if (requestCode == this.requestCode) {
			if (resultCode != RESULT_CANCELED) {
				RefreshNotifier.requestRefresh();
			}
			loadRegInfo();
		}
	}

	/**
	 * Called from onCreate and again after each returning edit, so the view always shows what is
	 * stored now rather than what was first loaded.
	 */
	private void loadRegInfo() {
		regInfo = new RegInfo();
		regInfo.registerId = registerId;
		// The two branches read the same six fields, from RegisterRecord or from RegisterAccount,
		// depending on the mapped prePage.
		if (prePage == 3) {
			RegisterRecord record = MailDatabase.getInstance().getRegister2ById(registerId);
			regInfo.domain = record.getRegisterName();
			regInfo.username = record.getAccountName();
			regInfo.userGroup = record.getAccountEmail();
			regInfo.phoneNum = record.getAccountPhone();
			regInfo.password = record.getAccountPassword();
			regInfo.remarks = record.getAccountMemo();
		} else {
			RegisterAccount register = MailDatabase.getInstance().getRegisterById(registerId);
			regInfo.domain = register.getRegisterName();
			regInfo.username = register.getAccountName();
			regInfo.userGroup = register.getAccountEmail();
			regInfo.phoneNum = register.getAccountPhone();
			regInfo.password = register.getAccountPassword();
			regInfo.remarks = register.getAccountMemo();
		}
		domainView.setText(regInfo.domain);
		usernameView.setText(regInfo.username);
		userGroupView.setText(regInfo.userGroup);
		phoneNumView.setText(regInfo.phoneNum);
		passwordView.setText(regInfo.password);
		remarksView.setText(regInfo.remarks);
	}

	/**
	 * Plain holder of the shown field values plus the record id.
	 */
	class RegInfo {
		String domain;
		String username;
		String userGroup;
		String phoneNum;
		String password;
		String remarks;
		String registerId;
	}
}
