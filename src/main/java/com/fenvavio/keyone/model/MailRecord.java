/*
 * Plain record with public fields and no methods, so its values start as null, false and 0 until
 * assigned.
 */
package com.fenvavio.keyone.model;

public class MailRecord {
	public String id;
	public String from;
	public String fromAddress;
	public boolean read;
	public String note;
	public int total;
	public int unread;
}
