/*
 * Holds one registration made under an account: the sender address, the registered site name, the
 * stored credentials and memo, the mail counters and the last update time as formatted text. The
 * constructor reads the string keys in one try, then Total, Unread and LastUpdateTime each in its
 * own try. A missing string key cuts off only the strings after it, not the counters or the time.
 * Each failure prints a stack trace instead of throwing.
 */
package com.fenvavio.keyone.model;

import com.fenvavio.keyone.accounts.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAccount {
	private String id;
	/**
	 * The owning account id is never filled from JSON, only through setAccountId.
	 */
	private String accountId;
	private String emailAddress;
	private String registerName;
	private String accountName;
	private String accountEmail;
	private String accountPassword;
	private String accountPhone;
	private String accountMemo;
	/**
	 * total starts at 1, unread at 0 and lastUpdateTime at "", and these remain when the matching
	 * JSON keys are absent.
	 */
	private int total = 1;
	private int unread;
	private String lastUpdateTime = "";

	public RegisterAccount() {

	}

	public RegisterAccount(JSONObject jsonObject) {
		try {
			id = jsonObject.getString("Id");
			emailAddress = jsonObject.getString("EmailAddress");
			registerName = jsonObject.getString("RegisterName");
			accountName = jsonObject.getString("AccountName");
			accountEmail = jsonObject.getString("AccountEmail");
			accountPassword = jsonObject.getString("AccountPassword");
			accountPhone = jsonObject.getString("AccountPhone");
			accountMemo = jsonObject.getString("AccountMemo");
			// Formatted here only when every string key before it was present; the separate read
			// below covers the case where an earlier key failed.
			lastUpdateTime = ServerApi.formatTime(jsonObject.getLong("LastUpdateTime"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Example: JSON without "AccountPhone" leaves phone and memo null and skips the time
			// read inside the first try, yet total, unread and lastUpdateTime are still filled by
			// the later blocks.
			total = jsonObject.getInt("Total");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			unread = jsonObject.getInt("Unread");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		try {
			// Repeats the time read on its own so the timestamp survives a failure among the
			// string keys; when both reads succeed the value is simply written twice.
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
	
	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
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

	public String getAccountEmail() {
		return accountEmail;
	}

	public void setAccountEmail(String accountEmail) {
		this.accountEmail = accountEmail;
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

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUnread() {
		return unread;
	}

	public void setUnread(int unread) {
		this.unread = unread;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * Stores the text as given; unlike the constructor, it does not pass the value through
	 * ServerApi.formatTime.
	 */
	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
