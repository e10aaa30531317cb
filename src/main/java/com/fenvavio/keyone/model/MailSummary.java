/*
 * Holds a lighter message summary than Mail, decoded from the same JSON keys except Favorite.
 * Setters let most fields be filled by hand as well. The constructor reads every key in one try,
 * so the first missing key prints a stack trace and leaves the later fields unset. date has no
 * setter, so it stays 0 unless the object is built from JSON.
 */
package com.fenvavio.keyone.model;

import com.fenvavio.keyone.accounts.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class MailSummary {
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	private String id;
	private String from;
	private String fromAddress; 
	private boolean read;
	private String subject;
	private String dateText;
	private long date;
	private String abstractText;
	
	public String getDateText() {
		return dateText;
	}

	public void setDateText(String dateText) {
		this.dateText = dateText;
	}
	
	public long getDate() {
		return date;
	}

	public String getAbstract() {
		return abstractText;
	}

	public void setAbstract(String abstractText) {
		this.abstractText = abstractText;
	}

	public MailSummary() {	
		
	}
	
	public MailSummary(JSONObject jsonObject) {
		try {
			id = jsonObject.getString("Id");
			from = jsonObject.getString("From");
			fromAddress = jsonObject.getString("FromMailAddress");
			read = jsonObject.getBoolean("Read");
			// The subject is kept exactly as received, including any surrounding whitespace.
			subject = jsonObject.getString("Subject");
			// The text is formatted before date is stored, so a missing "Date" leaves dateText
			// null, date 0 and the abstract null.
			dateText = ServerApi.formatTime(jsonObject.getLong("Date"));
			date = jsonObject.getLong("Date");
			abstractText = jsonObject.getString("Abstract");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
}
