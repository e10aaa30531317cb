/*
 * Creates and rebuilds the local SQLite database "regmail", which holds six tables: mail,
 * favorite, favorite_mail, register, register2 and input_cache. SQLiteOpenHelper calls onCreate
 * when the database file does not exist yet. It calls onUpgrade when an existing file carries a
 * lower version than the one passed in. onUpgrade drops every table and then issues the same six
 * CREATE statements as onCreate, so an upgrade discards all stored rows. Both methods must keep
 * their CREATE text identical, or a fresh install and an upgraded install would end up with
 * different schemas.
 */
package com.fenvavio.keyone.accounts;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Schema version passed by the one-argument constructor; raising it makes existing installs
	 * run onUpgrade and lose every row in all six tables.
	 */
	private static final int VERSION = 5;
	
	/**
	 * Passes everything straight to SQLiteOpenHelper: name is the database file name, a null
	 * factory means default cursors, and version decides whether onCreate or onUpgrade runs on
	 * first open.
	 */
	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, 
	        int version) { 
	    super(context, name, factory, version); 
	} 
	
	public DatabaseHelper(Context context) { 
	    // Pins the file name "regmail" and the current VERSION, so every caller using this
	    // constructor shares one database.
	    this(context, "regmail", null, VERSION); 
	} 
	
	@Override 
	public void onCreate(SQLiteDatabase db) { 
		// One builder is reused by reassignment, giving each CREATE statement its own fresh text.
		StringBuilder sb;
		
	    // 发件邮箱数据表
	    sb = new StringBuilder();
	    // Each message row carries its time and favorite flag as INTEGER columns; the text columns
	    // hold ids, address and body.
	    sb.append("CREATE TABLE mail(");
	    sb.append("mail_account_id VARCHAR(32),");
	    sb.append("mail_id VARCHAR(32),");
	    sb.append("mail_time INTEGER,");
	    sb.append("mail_favorite INTEGER,");
	    sb.append("mail_address VARCHAR(128),");
	    sb.append("mail_content TEXT)");
	    db.execSQL(sb.toString());
	    
	    // 存储收藏列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE favorite(");
	    // SQLite gives TEXT affinity to any declared type containing "CHAR", so this column
	    // behaves like the VARCHAR columns; SQLite also does not enforce the length in
	    // parentheses.
	    sb.append("a_id VACHAR(32),");
	    sb.append("favorite_id VARCHAR(32),");
	    sb.append("favorite_name VARCHAR(256),");
	    sb.append("favorite_email_address VARCHAR(128),");
	    sb.append("favorite_total INTEGER,");
	    sb.append("favorite_unread INTEGER,");
	    // The update time is stored as text, so comparing it orders by string rather than by
	    // number.
	    sb.append("favorite_last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 存储收藏邮箱特定的发件人列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE favorite_mail(");
	    sb.append("f_id VARCHAR(32),");
	    sb.append("fm_id VARCHAR(32),");
	    sb.append("fm_from VARCHAR(256),");
	    sb.append("fm_from_email_address VARCHAR(64),");
	    sb.append("fm_read INTEGER,");
	    sb.append("fm_subject VARCHAR(512),");
	    sb.append("fm_date VARCHAR(32),");
	    sb.append("fm_abstract VARCHAR(512),");
	    // Each row keeps both a text date (fm_date) and an INTEGER seconds value, so sorting by
	    // time can use fm_date_second.
	    sb.append("fm_date_second INTEGER)");
	    db.execSQL(sb.toString());
	    
	    // 注册邮件列表
	    sb = new StringBuilder();
	    // A row links an account (a_id) to a registration, with its credentials, counts and update
	    // time.
	    sb.append("CREATE TABLE register(");
	    sb.append("a_id VARCHAR(32),");
	    sb.append("register_id VARCHAR(32),");
	    sb.append("from_email_address VARCHAR(128),");
	    sb.append("register_name VARCHAR(128),");
	    sb.append("account_name VARCHAR(64),");
	    sb.append("account_email VARCHAR(32),");
	    sb.append("account_password VARCHAR(32),");
	    sb.append("account_phone VARCHAR(32),");
	    sb.append("account_memo VARCHAR(512),");
	    sb.append("total INTEGER,");
	    sb.append("unread INTEGER,");
	    sb.append("last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 邮箱记录列表
	    sb = new StringBuilder();
	    // Has the same columns as register except a_id, from_email_address, total and unread, and
	    // uses its own id column.
	    sb.append("CREATE TABLE register2(");
	    sb.append("register2_id VARCHAR(32),");
	    sb.append("account_email VARCHAR(32),");
	    sb.append("register_name VARCHAR(128),");
	    sb.append("account_name VARCHAR(64),");
	    // The trailing space inside the string is ignored by the SQL parser.
	    sb.append("account_password VARCHAR(32), ");
	    sb.append("account_phone VARCHAR(32),");
	    sb.append("account_memo VARCHAR(512),");
	    sb.append("last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 历史输入数据表
	    sb = new StringBuilder();
	    // cache_type is an INTEGER tag that separates kinds of remembered input sharing this one
	    // table.
	    sb.append("CREATE TABLE input_cache(");
	    sb.append("cache_type INTEGER,");
	    sb.append("cache_value1 VARCHAR(64),");
	    sb.append("cache_value2 VARCHAR(64))");
	    db.execSQL(sb.toString());
	} 
	
	@Override 
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { 
		StringBuilder sb;
		
		// 删除所有表
		db.execSQL("DROP TABLE IF EXISTS mail");
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS favorite_mail");
		db.execSQL("DROP TABLE IF EXISTS register");
		db.execSQL("DROP TABLE IF EXISTS register2");
		db.execSQL("DROP TABLE IF EXISTS input_cache");
		
		// 创建所有表
		
	    // 发件邮箱数据表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE mail(");
	    sb.append("mail_account_id VARCHAR(32),");
	    sb.append("mail_id VARCHAR(32),");
	    sb.append("mail_time INTEGER,");
	    sb.append("mail_favorite INTEGER,");
	    sb.append("mail_address VARCHAR(128),");
	    sb.append("mail_content TEXT)");
	    db.execSQL(sb.toString());
	    
	    // 存储收藏列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE favorite(");
	    sb.append("a_id VACHAR(32),");
	    sb.append("favorite_id VARCHAR(32),");
	    sb.append("favorite_name VARCHAR(256),");
	    sb.append("favorite_email_address VARCHAR(128),");
	    sb.append("favorite_total INTEGER,");
	    sb.append("favorite_unread INTEGER,");
	    sb.append("favorite_last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 存储收藏邮箱特定的发件人列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE favorite_mail(");
	    sb.append("f_id VARCHAR(32),");
	    sb.append("fm_id VARCHAR(32),");
	    sb.append("fm_from VARCHAR(256),");
	    sb.append("fm_from_email_address VARCHAR(64),");
	    sb.append("fm_read INTEGER,");
	    sb.append("fm_subject VARCHAR(512),");
	    sb.append("fm_date VARCHAR(32),");
	    sb.append("fm_abstract VARCHAR(512),");
	    sb.append("fm_date_second INTEGER)");
	    db.execSQL(sb.toString());
	    
	    // 注册邮件列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE register(");
	    sb.append("a_id VARCHAR(32),");
	    sb.append("register_id VARCHAR(32),");
	    sb.append("from_email_address VARCHAR(128),");
	    sb.append("register_name VARCHAR(128),");
	    sb.append("account_name VARCHAR(64),");
	    sb.append("account_email VARCHAR(32),");
	    sb.append("account_password VARCHAR(32),");
	    sb.append("account_phone VARCHAR(32),");
	    sb.append("account_memo VARCHAR(512),");
	    sb.append("total INTEGER,");
	    sb.append("unread INTEGER,");
	    sb.append("last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 邮箱记录列表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE register2(");
	    sb.append("register2_id VARCHAR(32),");
	    sb.append("account_email VARCHAR(32),");
	    sb.append("register_name VARCHAR(128),");
	    sb.append("account_name VARCHAR(64),");
	    sb.append("account_password VARCHAR(32), ");
	    sb.append("account_phone VARCHAR(32),");
	    sb.append("account_memo VARCHAR(512),");
	    sb.append("last_update_time VARCHAR(32))");
	    db.execSQL(sb.toString());
	    
	    // 历史输入数据表
	    sb = new StringBuilder();
	    sb.append("CREATE TABLE input_cache(");
	    sb.append("cache_type INTEGER,");
	    sb.append("cache_value1 VARCHAR(64),");
	    sb.append("cache_value2 VARCHAR(64))");
	    db.execSQL(sb.toString());
	} 
}
