/*
 * Holds one saved registration record: the email used, the registered name, the account name,
 * password, phone and memo, and the last update time as formatted text. Its fields line up one for
 * one with the register2 table's columns. The constructor reads the seven string keys in one try
 * and LastUpdateTime in a second try. A missing string key therefore nulls only the fields after
 * it, while the timestamp still loads.
 */
package com.fenvavio.keyone.model;

import com.fenvavio.keyone.accounts.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRecord {
	private String id;
	private String accountEmail;
	private String registerName;
	private String accountName;
	private String accountPassword;
	private String accountPhone;
	private String accountMemo;
	/**
	 * Stays "" when the JSON has no usable "LastUpdateTime".
	 */
	private String lastUpdateTime = "";

	public RegisterRecord() {

	}

	public RegisterRecord(JSONObject jsonObject) {
		try {
			// getString throws on a missing key: without "AccountName", id, accountEmail and
			// registerName are set, but the name, password, phone and memo stay null.
			id = jsonObject.getString("Id");
			accountEmail = jsonObject.getString("AccountEmail");
			registerName = jsonObject.getString("RegisterName");
			accountName = jsonObject.getString("AccountName");
			accountPassword = jsonObject.getString("AccountPassword");
			accountPhone = jsonObject.getString("AccountPhone");
			accountMemo = jsonObject.getString("AccountMemo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// The raw long is turned into display text by ServerApi.formatTime, so only the
			// formatted string is kept.
			lastUpdateTime = ServerApi.formatTime(jsonObject.getLong("LastUpdateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
	}

	public String getRegisterName() {
		return registerName;
	}

	public void setRegisterName(String registerName) {
		this.registerName = registerName;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountPassword() {
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword) {
		this.accountPassword = accountPassword;
	}

	public String getAccountPhone() {
		return accountPhone;
	}

	public void setAccountPhone(String accountPhone) {
		this.accountPhone = accountPhone;
	}

	public String getAccountMemo() {
		return accountMemo;
	}

	public void setAccountMemo(String accountMemo) {
		this.accountMemo = accountMemo;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Takes display text directly; no conversion from a numeric time is done here.
	 */
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
