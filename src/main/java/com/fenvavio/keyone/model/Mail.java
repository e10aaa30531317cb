/*
 * Holds one message as decoded from server JSON: sender name and address, subject, abstract, the
 * date as a raw long plus display text from ServerApi.formatTime, and read and favorite flags. The
 * constructor reads every key in a single try. The first missing or mistyped key therefore prints
 * a stack trace and leaves every later field at null, false or 0. Only the read and favorite flags
 * can change after construction. toString writes the fields back out under the same JSON keys.
 */
package com.fenvavio.keyone.model;

import com.fenvavio.keyone.accounts.ServerApi;

import org.json.JSONException;
import org.json.JSONObject;

public class Mail {
	public String getId() {
		return id;
	}

	public String getFrom() {
		return from;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public boolean isRead() {
		return read;
	}

	public String getDateText() {
		return dateText;
	}

	public String getSubject() {
		return subject;
	}

	public String getAbstract() {
		return abstractText;
	}
	
	public boolean isFavorite() {
		return favorite;
	}
	
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	
	public void setRead(boolean read) {
		this.read = read;
	}
	
	public long getDate() {
		return date;
	}

	private String id;
	private String from;
	private String fromAddress; 
	private boolean read;
	private boolean favorite;
	private long date;
	private String dateText;
	private String subject;
	private String abstractText;
	
	public Mail() {	
		
	}
	
	public Mail(JSONObject jsonObject) {
		// Order matters: if "Read" is absent, id, from and fromAddress are set, but date stays 0,
		// subject and abstract stay null, and favorite stays false.
		try {
			id = jsonObject.getString("Id");
			from = jsonObject.getString("From");
			fromAddress = jsonObject.getString("FromMailAddress");
			read = jsonObject.getBoolean("Read");
			date = jsonObject.getLong("Date");
			// Reads "Date" a second time to derive the display text, so date and dateText always
			// come from the same value.
			dateText = ServerApi.formatTime(jsonObject.getLong("Date"));
			// The subject is trimmed of surrounding whitespace here; the abstract is stored as
			// received.
			subject = jsonObject.getString("Subject").trim();
			abstractText = jsonObject.getString("Abstract");
			favorite = jsonObject.getBoolean("Favorite");
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("{");
		if (null != id) {
			builder.append("\"Id\":\"");
			builder.append(id);
			builder.append("\",");
		}
		if (null != from) {
			builder.append("\"From\":\"");
			builder.append(from);
			builder.append("\",");
		}
		if (null != fromAddress) {
			builder.append("\"FromMailAddress\":\"");
			builder.append(fromAddress);
			builder.append("\",");
		}
		if (null != subject) {
			builder.append("\"Subject\":\"");
			// Double quotes inside subject and abstract are written as \" so the output stays a
			// single JSON string value.
			builder.append(subject.replace("\"", "\\\""));
			builder.append("\",");
		}
		if (null != abstractText) {
			builder.append("\"Abstract\":\"");
			builder.append(abstractText.replace("\"", "\\\""));
			builder.append("\",");
		}
		// Date, Read and Favorite are always written, unquoted; an empty Mail gives
		// {"Date":0,"Read":false,"Favorite":false}.
		builder.append("\"Date\":");
		builder.append(date);
		builder.append(",");
		builder.append("\"Read\":");
		builder.append(read);
		builder.append(",");
		builder.append("\"Favorite\":");
		builder.append(favorite);
		builder.append("}");
		
		return builder.toString();
	}
}
