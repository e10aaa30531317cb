/*
 * Holds one account's id, email address, password and three counters. The constructor fills them
 * from a JSON object, and toString renders them back as a JSON-like string. The strings and each
 * counter are read in separate try blocks, so a missing counter keeps its default while the others
 * still load. toString treats -1 as "unset" for the counters and null as "unset" for the strings.
 */
package com.fenvavio.keyone.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {
	private String id;
	private String emailAddress;
	private String password;
	private int total = -1;
	/**
	 * Starts at 1, not -1, so toString prints Unread even for an account built with the empty
	 * constructor.
	 */
	private int unread = 1;
	private int lastUpdateTime = -1;
	
	public Account() {
		
	}
	
	public Account(JSONObject jsonObject) {
		// getString throws on a missing key, so the three strings stop at the first absent one:
		// without "Id", emailAddress is set but id and password stay null.
		try {
			emailAddress = jsonObject.getString("EmailAddress");
			id = jsonObject.getString("Id");
			password = jsonObject.getString("Password");
		} catch (JSONException e1) {
			// 不处理
		}
		
		try {
			// Each counter has its own try, so an absent "Unread" keeps 1 while Total and
			// LastUpdateTime can still load.
			unread = jsonObject.getInt("Unread");
		} catch (JSONException e) {
			// 不处理
		}
		
		try {
			total = jsonObject.getInt("Total");
		} catch (JSONException e) {
			// 不处理
		}
		
		try {
			lastUpdateTime = jsonObject.getInt("LastUpdateTime");
		} catch (JSONException e) {
			// 不处理
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getEmailAddress() {
		return emailAddress;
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

	public int getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(int lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	public String getPassword() {
		return password;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Example: id "7" and total 3, with the other fields default, produce
		// {"Id":"7","Total":"3","Unread":"1"}; the counters are written as quoted strings.
		sb.append("{");
		if (null != id) {
			sb.append("\"Id\":\"");
			sb.append(id);
			sb.append("\",");
		}
		
		if (null != emailAddress) {
			sb.append("\"EmailAddress\":\"");
			sb.append(emailAddress);
			sb.append("\",");
		}
		
		if (null != password) {
			sb.append("\"Password\":\"");
			sb.append(password);
			sb.append("\",");
		}
		
		if (-1 != total) {
			sb.append("\"Total\":\"");
			sb.append(total);
			sb.append("\",");
		}
		
		if (-1 != unread) {
			sb.append("\"Unread\":\"");
			sb.append(unread);
			sb.append("\",");
		}
		
		if (-1 != lastUpdateTime) {
			sb.append("\"LastUpdateTime\":\"");
			sb.append(lastUpdateTime);
			sb.append("\"");
		}
		String string = sb.toString();
		// Drops the comma left by the last written field when lastUpdateTime is -1; with nothing
		// written the result is "{}".
		if (string.endsWith(",")) {
			string = string.substring(0, string.length()-1);
		}
		string += "}";
		return string;
	}
}
