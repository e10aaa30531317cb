/*
 * Wraps one SQLite database holding cached mail, favorite mail summaries, two kinds of
 * registration records and an input history, and exposes each read or write as one method. A
 * process-wide instance is created by init and fetched with getInstance, and every method works
 * through the same database handle, which reopenDatabase can refresh. Reads walk a Cursor into
 * model objects, arrays or maps and close it before returning. Positional INSERTs depend on each
 * table's column order. Several inserts first load the existing ids and skip duplicates, and
 * deleteRegister also clears favorite flags in the mail table.
 */
package com.fenvavio.keyone.accounts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenvavio.keyone.model.MailSummary;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.RegisterRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailDatabase {
    /**
     * Handle used by every query; only reopenDatabase replaces it.
     */
    private SQLiteDatabase database;
    private DatabaseHelper dbHelper;

    /**
     * Stays null until init runs, and getInstance returns it as is, so a caller that runs before
     * init gets null.
     */
    private static MailDatabase instance = null;
    /**
     * Only the first call creates the instance; later calls, even with a different Context, change
     * nothing.
     */
    public static void init(Context context) {
       if (instance == null) {
           instance = new MailDatabase(context);
        }
    }

    public static MailDatabase getInstance() {
        return instance;
    }

    /**
     * Takes a writable handle at construction, so every method can read and write without opening
     * it again.
     */
    private MailDatabase(Context context) {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Asks the helper for a writable handle again and returns this, so a call can be chained, as
     * in getInstance().reopenDatabase().
     */
    public MailDatabase reopenDatabase() {
        database = dbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Positional insert: the six values must follow the mail table's column order, with the
     * account id first and the content last; favorite is stored as 1 or 0.
     */
    public void insertMail(String accountId, String id, long date, boolean favorite, String address, String content) {
        int favor = 0;
        if (favorite) {
            favor = 1;
        }
        database.execSQL("INSERT INTO mail VALUES(?, ?, ?, ?, ?, ?)", new Object[] {
            accountId, id, date, favor, address, content
        });
    }

    /**
     * Returns {content, favorite}, with favorite read back as text such as "1", or null when no
     * row has this id; if several rows share the id, only the first is read.
     */
    public String[] getMailContent(String id) {
        String[] result = null;
        Cursor cursor = database.rawQuery("SELECT mail_content,mail_favorite FROM mail WHERE mail_id = ?",
                new String[] {id});
        // The count is checked first, so an empty result returns null instead of reading a row
        // that is not there.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            String content = cursor.getString(cursor.getColumnIndex("mail_content"));
            String favor = cursor.getString(cursor.getColumnIndex("mail_favorite"));
            result = new String[] {content, favor};
        }
        cursor.close();
        return result;
    }

    /**
     * Matches on sender address alone, so rows of every account with that address get the new
     * flag.
     */
    public void updateFavoriteByAddress(String address, int isFavorite) {
        ContentValues cv = new ContentValues();
        cv.put("mail_favorite", isFavorite);
        database.update("mail", cv, "mail_address = ?", new String[] {address});
    }

    public void updateFavoriteById(String id, int isFavorite) {
        ContentValues cv = new ContentValues();
        cv.put("mail_favorite", isFavorite);
        database.update("mail", cv, "mail_id = ?", new String[] {id});
    }

    public void deleteMailByAccount(String accountId) {
        database.delete("mail", "mail_account_id = ?", new String[] {accountId});
    }

    /**
     * Adds summaries to favorite_mail for one account and skips any whose id is already stored for
     * that account. The stored ids are read once, before the loop, so two entries with the same id
     * in one list are both inserted.
     */
    public void insertFavoriteMails(String accountId, List favorites) {
        boolean exist;
        List oldFavoriteIds = queryFavoriteMailIds(accountId);
        for (int i = 0; i < favorites.size(); i++) {
            MailSummary ms = (MailSummary) favorites.get(i);
            exist = false;
            String id = ms.getId();
            for (int j = 0; j < oldFavoriteIds.size(); j++) {
                if (((String) oldFavoriteIds.get(j)).equals(id)) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                int read = 0;
                if (ms.isRead()) {
                    read = 1;
                }
                // Nine positional values. The last, getDate(), is the column that getFavoriteMails
                // sorts and formats as fm_date_second, and read is stored as 1 or 0.
                database.execSQL("INSERT INTO favorite_mail VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                    accountId, ms.getId(), ms.getFrom(), ms.getFromAddress(), read, ms.getSubject(), ms.getDateText(), ms.getAbstract(), ms.getDate()
                });
            }
        }
    }

    /**
     * Returns at most the 30 newest favorites of the account, newest first, as MailSummary
     * objects.
     */
    public ArrayList getFavoriteMails(String accountId) {
        ArrayList al = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM favorite_mail WHERE f_id = ? ORDER BY fm_date_second DESC LIMIT 30",
                new String[] {accountId});
        while (cursor.moveToNext()) {
            // Only the value 1 counts as read; any other number leaves isRead false.
            int read = cursor.getInt(cursor.getColumnIndex("fm_read"));
            boolean isRead = false;
            if (read == 1) {
                isRead = true;
            }
            MailSummary ms = new MailSummary();
            ms.setId(cursor.getString(cursor.getColumnIndex("fm_id")));
            ms.setFrom(cursor.getString(cursor.getColumnIndex("fm_from")));
            ms.setFromAddress(cursor.getString(cursor.getColumnIndex("fm_from_email_address")));
            ms.setRead(isRead);
            ms.setSubject(cursor.getString(cursor.getColumnIndex("fm_subject")));
            // The date text is rebuilt from the stored seconds rather than taken from the stored
            // date text, so its format follows ServerApi.formatTime.
            ms.setDateText(ServerApi.formatTime(cursor.getLong(cursor.getColumnIndex("fm_date_second"))));
            ms.setAbstract(cursor.getString(cursor.getColumnIndex("fm_abstract")));
            al.add(ms);
        }
        cursor.close();
        return al;
    }

    /**
     * Updates by fm_id alone, so the row is marked in every account that holds this id.
     */
    public void markFavoriteRead(String id) {
        ContentValues cv = new ContentValues();
        cv.put("fm_read", 1);
        database.update("favorite_mail", cv, "fm_id = ?", new String[] {id});
    }

    public void deleteFavoriteMail(String id) {
        database.delete("favorite_mail", "fm_id = ?", new String[] {id});
    }

    /**
     * Removes rows only; the tables themselves stay, so later inserts still work.
     */
    public void clearAllTables() {
        database.delete("mail", null, null);
        database.delete("favorite", null, null);
        database.delete("favorite_mail", null, null);
        database.delete("register", null, null);
        database.delete("register2", null, null);
        database.delete("input_cache", null, null);
    }

    /**
     * Feeds the duplicate check in insertFavoriteMails; ids stored under other accounts are not
     * included.
     */
    private ArrayList queryFavoriteMailIds(String accountId) {
        ArrayList fmIds = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT fm_id FROM favorite_mail WHERE f_id = ?",
                new String[] {accountId});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("fm_id"));
            fmIds.add(id);
        }
        cursor.close();
        return fmIds;
    }

    /**
     * Adds the record unless its id is already stored for this same account; an id present only
     * under another account is still inserted. The insert takes twelve positional values, with the
     * account id first.
     */
    public void insertRegister(String accountId, RegisterAccount ra) {
        boolean exist = false;
        List oldRegisterIds = queryRegisterIds(accountId);
        for (int i = 0; i < oldRegisterIds.size(); i++) {
            String oldId = (String) oldRegisterIds.get(i);
            if (oldId.equals(ra.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            database.execSQL("INSERT INTO register VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                accountId, ra.getId(), ra.getEmailAddress(), ra.getRegisterName(), ra.getAccountName(), ra.getAccountEmail(),
                    ra.getAccountPassword(), ra.getAccountPhone(), ra.getAccountMemo(), ra.getTotal(), ra.getUnread(),
                    ra.getLastUpdateTime()
            });
        }
    }

    /**
     * Lists the ids stored under one account, for the duplicate check in insertRegister.
     */
    private ArrayList queryRegisterIds(String accountId) {
        ArrayList registerIds = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT register_id FROM register WHERE a_id = ?",
                new String[] {accountId});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("register_id"));
            registerIds.add(id);
        }
        cursor.close();
        return registerIds;
    }

    /**
     * Unlike insertRegister, the id check spans the whole register2 table, whose rows carry an
     * account email rather than an account id.
     */
    public void insertRegister2(RegisterRecord record) {
        boolean exist = false;
        List old = queryRegister2Ids();
        for (int i = 0; i < old.size(); i++) {
            String oldId = (String) old.get(i);
            if (oldId.equals(record.getId())) {
                exist = true;
                break;
            }
        }
        if (!exist) {
            database.execSQL("INSERT INTO register2 VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                record.getId(), record.getAccountEmail(), record.getRegisterName(), record.getAccountName(), record.getAccountPassword(),
                    record.getAccountPhone(), record.getAccountMemo(), record.getLastUpdateTime()
            });
        }
    }

    private ArrayList queryRegister2Ids() {
        ArrayList ids = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT register2_id FROM register2", new String[] {});
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex("register2_id"));
            ids.add(id);
        }
        cursor.close();
        return ids;
    }

    /**
     * Maps each email to {count, unread, total}. The count adds up the register rows and register2
     * rows with that account_email, while unread and total are summed from register rows only. For
     * example, two register rows with totals 10 and 5 and unread 1 and 0, plus three register2
     * rows, give {5, 1, 15}. A repeated email just overwrites its own key with the same array.
     */
    public Map getAccountCounts(String[] emails) {
        Map<String, int[]> accountCounts = new HashMap();
        for (int i = 0; i < emails.length; i++) {
            Cursor cursor = database.rawQuery("SELECT total,unread FROM register WHERE account_email = ?",
                    new String[] {emails[i]});
            int count = 0, unread = 0, total = 0;
            while (cursor.moveToNext()) {
                count++;
                total += cursor.getInt(cursor.getColumnIndex("total"));
                unread += cursor.getInt(cursor.getColumnIndex("unread"));
            }
            cursor.close();
            cursor = database.rawQuery("SELECT register2_id FROM register2 WHERE account_email = ?",
                    new String[] {emails[i]});
            // Register2 rows only raise the count; none of their columns add to unread or total.
            while (cursor.moveToNext()) {
                count++;
            }
            accountCounts.put(emails[i], new int[] {count, unread, total});
            cursor.close();
        }
        return accountCounts;
    }

    /**
     * Counts register2 rows whose account_email differs from every entry of excludes, which also
     * serve as the bind arguments. The first != sits in the base query and the loop adds one for
     * each further entry. With three emails the clause becomes account_email != ? AND
     * account_email != ? AND account_email != ?, which is three placeholders for three arguments.
     */
    public int countRegister2Excluding(String[] excludes) {
        String where = "";
        for (int i = 1; i < excludes.length; i++) {
            where += " AND account_email != ?";
        }
        Cursor cursor = database.rawQuery("SELECT register2_id FROM register2 WHERE account_email != ?" + where, excludes);
        int count = 0;
        while (cursor.moveToNext()) {
            count++;
        }
        cursor.close();
        return count;
    }

    /**
     * Returns every register row across all accounts, ordered by name with Android's LOCALIZED
     * collation; password, phone, memo and update time are not filled in.
     */
    public List getAllRegisters() {
        List registers = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM register ORDER BY register_name COLLATE LOCALIZED asc",
                new String[] {});
        while (cursor.moveToNext()) {
            RegisterAccount ra = new RegisterAccount();
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setId(cursor.getString(cursor.getColumnIndex("register_id")));
            ra.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
            ra.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
            ra.setAccountEmail(cursor.getString(cursor.getColumnIndex("account_email")));
            ra.setEmailAddress(cursor.getString(cursor.getColumnIndex("from_email_address")));
            ra.setAccountId(cursor.getString(cursor.getColumnIndex("a_id")));
            registers.add(ra);
        }
        cursor.close();
        return registers;
    }

    /**
     * Only the name, account name and id are filled in; other fields stay at their defaults.
     */
    public List getAllRegister2s() {
        List registers = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM register2 ORDER BY register_name COLLATE LOCALIZED asc",
                new String[] {});
        while (cursor.moveToNext()) {
            RegisterRecord ra = new RegisterRecord();
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setId(cursor.getString(cursor.getColumnIndex("register2_id")));
            registers.add(ra);
        }
        cursor.close();
        return registers;
    }

    /**
     * Returns null when no row has this id; if more than one row matched, the loop keeps the last
     * one.
     */
    public RegisterRecord getRegister2ById(String id) {
        RegisterRecord rr = null;
        Cursor cursor = database.rawQuery("SELECT * FROM register2 WHERE register2_id = ?", new String[] {id});
        while (cursor.moveToNext()) {
            rr = new RegisterRecord();
            rr.setId(id);
            rr.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            rr.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            rr.setAccountEmail(cursor.getString(cursor.getColumnIndex("account_email")));
            rr.setAccountPassword(cursor.getString(cursor.getColumnIndex("account_password")));
            rr.setAccountPhone(cursor.getString(cursor.getColumnIndex("account_phone")));
            rr.setAccountMemo(cursor.getString(cursor.getColumnIndex("account_memo")));
            rr.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("last_update_time")));
        }
        cursor.close();
        return rr;
    }
    
    /**
     * Same pattern as getRegister2ById, but also fills in the counts and the sender address.
     */
    public RegisterAccount getRegisterById(String id) {
        RegisterAccount ra = null;
        Cursor cursor = database.rawQuery("SELECT * FROM register WHERE register_id = ?", new String[] {id});
        while (cursor.moveToNext()) {
            ra = new RegisterAccount();
            ra.setId(id);
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setAccountEmail(cursor.getString(cursor.getColumnIndex("account_email")));
            ra.setAccountPhone(cursor.getString(cursor.getColumnIndex("account_phone")));
            ra.setAccountPassword(cursor.getString(cursor.getColumnIndex("account_password")));
            ra.setAccountMemo(cursor.getString(cursor.getColumnIndex("account_memo")));
            ra.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
            ra.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
            ra.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("last_update_time")));
            ra.setEmailAddress(cursor.getString(cursor.getColumnIndex("from_email_address")));
        }
        cursor.close();
        return ra;
    }

    /**
     * Same fields as getAllRegisters, limited to one account's rows.
     */
    public List getRegistersByAccount(String accountId) {
        List registers = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM register where a_id = ? ORDER BY register_name COLLATE LOCALIZED asc",
                new String[] {accountId});
        while (cursor.moveToNext()) {
            RegisterAccount ra = new RegisterAccount();
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setId(cursor.getString(cursor.getColumnIndex("register_id")));
            ra.setUnread(cursor.getInt(cursor.getColumnIndex("unread")));
            ra.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
            ra.setAccountEmail(cursor.getString(cursor.getColumnIndex("account_email")));
            ra.setEmailAddress(cursor.getString(cursor.getColumnIndex("from_email_address")));
            ra.setAccountId(cursor.getString(cursor.getColumnIndex("a_id")));
            registers.add(ra);
        }
        cursor.close();
        return registers;
    }

    /**
     * Returns the first register id of the account whose from address matches, or null when none
     * does.
     */
    public String findRegisterId(String accountId, String from) {
        String registerId = null;
        Cursor cursor = database.rawQuery("SELECT register_id FROM register WHERE a_id = ? AND from_email_address = ?",
                new String[] {accountId, from});
        if (cursor.moveToNext()) {
            registerId = cursor.getString(cursor.getColumnIndex("register_id"));
            cursor.close();
            return registerId;
        }
        cursor.close();
        return null;
    }

    public String getAccountIdByRegister(String registerId) {
        String accountId = null;
        Cursor cursor = database.rawQuery("SELECT a_id FROM register WHERE register_id = ?",
                new String[] {registerId});
        if (cursor.moveToNext()) {
            accountId = cursor.getString(cursor.getColumnIndex("a_id"));
            cursor.close();
            return accountId;
        }
        cursor.close();
        return null;
    }

    /**
     * Before deleting the record, resets mail_favorite to 0 on this account's mail from the
     * record's address. The lookup has to come first because the account id and address are read
     * from the row about to be deleted. When no row exists, only the delete runs, and it removes
     * nothing.
     */
    public void deleteRegister(String id) {
        Cursor cursor = database.rawQuery("SELECT a_id,from_email_address FROM register WHERE register_id = ?",
                new String[] {id});
        if (cursor.moveToNext()) {
            String accountId = cursor.getString(cursor.getColumnIndex("a_id"));
            String fromAddress = cursor.getString(cursor.getColumnIndex("from_email_address"));
            ContentValues cv = new ContentValues();
            cv.put("mail_favorite", 0);
            database.update("mail", cv, "mail_account_id = ? AND mail_address = ?",
                    new String[] {accountId, fromAddress});
        }
        cursor.close();
        database.delete("register", "register_id = ?", new String[] {id});
    }

    public void deleteRegister2(String id) {
        database.delete("register2", "register2_id = ?", new String[] {id});
    }

    /**
     * Leaves mail favorite flags untouched, unlike deleteRegister.
     */
    public void deleteRegistersByAccount(String accountId) {
        database.delete("register", "a_id = ?", new String[] {accountId});
    }

    /**
     * Deletes every register row of the account and inserts the list in its place; unlike
     * insertRegister, there is no id check, so the list is stored as given.
     */
    public void replaceRegisters(String accountId, List registers) {
        database.delete("register", "a_id = ?", new String[] {accountId});
        for (int i = 0; i < registers.size(); i++) {
            RegisterAccount ra = (RegisterAccount) registers.get(i);
            database.execSQL("INSERT INTO register VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                accountId, ra.getId(), ra.getEmailAddress(), ra.getRegisterName(), ra.getAccountName(), ra.getAccountEmail(),
                    ra.getAccountPassword(), ra.getAccountPhone(), ra.getAccountMemo(), ra.getTotal(), ra.getUnread(),
                    ra.getLastUpdateTime()
            });
        }
    }

    /**
     * Empties the whole register2 table, not one account's rows, before inserting the list.
     */
    public void replaceRegister2s(List registers) {
        database.delete("register2", null, null);
        for (int i = 0; i < registers.size(); i++) {
            RegisterRecord ra = (RegisterRecord) registers.get(i);
            database.execSQL("INSERT INTO register2 VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
                ra.getId(), ra.getAccountEmail(), ra.getRegisterName(), ra.getAccountName(), ra.getAccountPassword(),
                    ra.getAccountPhone(), ra.getAccountMemo(), ra.getLastUpdateTime()
            });
        }
    }

    /**
     * Uses the same placeholder scheme as countRegister2Excluding and returns the name, account
     * name and id of each match, ordered by localized name.
     */
    public List getRegister2sExcludingAccounts(String[] excludes) {
        String where = "";
        for (int i = 1; i < excludes.length; i++) {
            where += " AND account_email != ?";
        }
        List registers = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM register2 WHERE account_email != ?" + where + " ORDER BY register_name COLLATE LOCALIZED asc",
                excludes);
        while (cursor.moveToNext()) {
            RegisterRecord ra = new RegisterRecord();
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setId(cursor.getString(cursor.getColumnIndex("register2_id")));
            registers.add(ra);
        }
        cursor.close();
        return registers;
    }

    public List getRegister2sByAccount(String accountEmail) {
        List registers = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT * FROM register2 WHERE account_email = ? ORDER BY register_name COLLATE LOCALIZED asc",
                new String[] {accountEmail});
        while (cursor.moveToNext()) {
            RegisterRecord ra = new RegisterRecord();
            ra.setRegisterName(cursor.getString(cursor.getColumnIndex("register_name")));
            ra.setAccountName(cursor.getString(cursor.getColumnIndex("account_name")));
            ra.setId(cursor.getString(cursor.getColumnIndex("register2_id")));
            registers.add(ra);
        }
        cursor.close();
        return registers;
    }

    /**
     * Writes six editable fields by register id; the counts, sender address, update time and
     * account id keep their stored values.
     */
    public void updateRegister(RegisterAccount ra) {
        ContentValues cv = new ContentValues();
        cv.put("register_name", ra.getRegisterName());
        cv.put("account_name", ra.getAccountName());
        cv.put("account_password", ra.getAccountPassword());
        cv.put("account_phone", ra.getAccountPhone());
        cv.put("account_memo", ra.getAccountMemo());
        cv.put("account_email", ra.getAccountEmail());
        database.update("register", cv, "register_id = ?", new String[] {ra.getId()});
    }

    /**
     * Writes the same six fields as updateRegister, keyed on register2_id.
     */
    public void updateRegister2(RegisterRecord ra) {
        ContentValues cv = new ContentValues();
        cv.put("register_name", ra.getRegisterName());
        cv.put("account_name", ra.getAccountName());
        cv.put("account_password", ra.getAccountPassword());
        cv.put("account_phone", ra.getAccountPhone());
        cv.put("account_memo", ra.getAccountMemo());
        cv.put("account_email", ra.getAccountEmail());
        database.update("register2", cv, "register2_id = ?", new String[] {ra.getId()});
    }

    /**
     * Stores a non-empty input value under the given cache type unless it is already cached.
     */
    public void addInputCache(int type, String value) {
        // An empty string is skipped, and a null value throws NullPointerException here.
        if (value.length() != 0) {
            Cursor cursor = database.rawQuery("SELECT * FROM input_cache WHERE cache_type = ? AND cache_value1 = ?",
                    new String[] {String.valueOf(type), value});
            // An existing row with this type and value ends the call, so each pair is stored once.
            if (cursor.moveToNext()) {
                cursor.close();
                return;
            }
            cursor.close();
            // The third column is always written as an empty string.
            database.execSQL("INSERT INTO input_cache VALUES(?, ?, ?)", new Object[] {type, value, ""});
        }
    }

    /**
     * Returns the values of one cache type in whatever order SQLite yields them, since the query
     * has no ORDER BY.
     */
    public List getInputCache(int type) {
        List cache = new ArrayList();
        Cursor cursor = database.rawQuery("SELECT cache_value1 FROM input_cache WHERE cache_type = ?",
                new String[] {String.valueOf(type)});
        while (cursor.moveToNext()) {
            cache.add(cursor.getString(cursor.getColumnIndex("cache_value1")));
        }
        cursor.close();
        return cache;
    }

    /**
     * Returns null rather than an empty array when the account has no register rows;
     * countFavoriteMailsIn treats null as zero.
     */
    public String[] getFromEmailAddresses(String accountId) {
        Cursor cursor = database.rawQuery("SELECT from_email_address FROM register WHERE a_id = ?",
                new String[] {accountId});
        List addressList = new ArrayList();
        while (cursor.moveToNext()) {
            addressList.add(cursor.getString(cursor.getColumnIndex("from_email_address")));
        }
        cursor.close();
        if (addressList.size() != 0) {
            String[] addresses = new String[addressList.size()];
            for (int i = 0; i < addressList.size(); i++) {
                addresses[i] = (String) addressList.get(i);
            }
            return addresses;
        }
        return null;
    }

    /**
     * Counts the favorite mail of one account sent from any of the given addresses. For {a, b},
     * the params become {accountId, a, b} and the clause becomes mail_address == ? OR mail_address
     * == ?, and the parentheses keep the ORs inside the account filter. A null or empty address
     * array returns 0 without a query.
     */
    public int countFavoriteMailsIn(String accountId, String[] addresses) {
        int totalFavorite = 0;
        if (addresses != null && addresses.length != 0) {
            String whereExp = "";
            String[] params = new String[1 + addresses.length];
            params[0] = accountId;
            for (int i = 0; i < addresses.length; i++) {
                params[i + 1] = addresses[i];
                if (i == 0) {
                    whereExp += "mail_address == ?";
                } else {
                    whereExp += " OR mail_address == ?";
                }
            }
            Cursor cursor = database.rawQuery("SELECT COUNT(1) AS num FROM mail WHERE mail_favorite=1 AND mail_account_id == ? AND (" +
                    whereExp + ")", params);
            if (cursor.moveToNext()) {
                totalFavorite = cursor.getInt(cursor.getColumnIndex("num"));
            }
            cursor.close();
            return totalFavorite;
        }
        return 0;
    }

    /**
     * Returns an empty string, not null, when no register row has this id.
     */
    public String getFromEmailAddressById(String id) {
        String address = "";
        Cursor cursor = database.rawQuery("SELECT from_email_address FROM register WHERE register_id = ?",
                new String[] {id});
        if (cursor.moveToNext()) {
            address = cursor.getString(cursor.getColumnIndex("from_email_address"));
        }
        cursor.close();
        return address;
    }
}
