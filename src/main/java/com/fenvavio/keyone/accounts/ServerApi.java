/*
 * Keeps the device's list of mail accounts and turns most backend operations into URLs on the
 * configured app domain, with ids, passwords and parameters as path segments, fetched through
 * HttpFetcher and parsed as JSON. The single instance must be set up through init first. init
 * loads config.json from assets, then restores the saved account list from the "phoneInfo"
 * preferences or registers the device to get its first account, and finally marks itself loaded.
 * Later calls share the in-memory account list, the phoneId, the index chosen by selectAccount and
 * the validation state. Account changes are written back through savePhoneInfo, and most failures
 * come back as null, false, -1 or NET_ERROR rather than as exceptions.
 */
package com.fenvavio.keyone.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings;

import com.fenvavio.keyone.R;
import com.fenvavio.keyone.model.Account;
import com.fenvavio.keyone.model.Mail;
import com.fenvavio.keyone.model.MailSummary;
import com.fenvavio.keyone.model.RegisterAccount;
import com.fenvavio.keyone.model.AppConfig;
import com.fenvavio.keyone.model.RegisterRecord;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance exists as soon as the class loads, so getInstance does not return null, but its
 * fields stay unset until init runs with a Context.
 */
public class ServerApi {

    /**
     * context is first set by init or loadConfig, so this reports true until one of them has run;
     * every method that reads or writes preferences through this.context needs it set.
     */
    public boolean isDetached() {
        return (context == null);
    }

    private static ServerApi instance;

    public static ServerApi getInstance() {
        return instance;
    }

    static {
        // Created eagerly in the static initializer, so no locking is needed around getInstance.
        instance = new ServerApi();
    }

    /**
     * Raw list of Account objects whose order matters: getLastAccount reads the end, selectedIndex
     * points into it, and deleteAccount shifts selectedIndex when an earlier entry is removed.
     */
    private ArrayList accounts;
    /**
     * Android ID read in loadPhoneInfo; it is sent when registering and in findBackPhone, and
     * compared against the server's copy in checkDeviceId.
     */
    private String deviceId;
    private Context context;
    /**
     * -1 means nothing is selected, and getSelectedAccount returns null for it; any other value is
     * used directly as an index into accounts.
     */
    private int selectedIndex;
    /**
     * Server-side id of this phone, taken from saved preferences or from the registration
     * response; fetchAccounts and getVersionInfo poll until it is non-null.
     */
    private String phoneId;
    /**
     * Starts at UNKNOW and changes only through checkDeviceId and findBackPhone, via setState.
     */
    private ValidationState state;
    /**
     * Set to true only after accounts were restored from preferences or a registration succeeded,
     * so init repeats its work after a failed attempt.
     */
    private boolean loaded;

    private ServerApi() {
        accounts = new ArrayList();
        loaded = false;
        selectedIndex = -1;
        state = ValidationState.UNKNOW;
    }

    /**
     * Stays null until loadConfig parses the asset, and most URL builders dereference it, so init
     * has to run before any request method.
     */
    private AppConfig config;

    /**
     * Synchronized so that two threads calling init at once cannot both register the device.
     * loadConfig runs first because the registration URL in loadPhoneInfo reads the app domain,
     * market and version from config. Once loaded is true, a later call ignores the Context it is
     * given.
     */
    public void init(Context context) {
        synchronized (this) {
            if (!this.loaded) {
                this.context = context;
                loadConfig(context);
                loadPhoneInfo(context);
            }
        }
    }

    public boolean isLoaded() {
        synchronized (this) {
            // Read under the same lock as init, so a thread polling this sees the value set by the
            // thread that ran init.
            return this.loaded;
        }
    }

    /**
     * Localized "today " and "yesterday " prefixes, each with a trailing space, filled from string
     * resources by loadConfig; formatTime relies on loadConfig having run.
     */
    private static String todayPrefix;
    private static String yesterdayPrefix;

    /**
     * Reads the whole asset into memory, parses it as one JSON object and copies eight string keys
     * into a fresh AppConfig. I/O and JSON errors are only printed. config is assigned before its
     * keys are read, so a missing key leaves a partly filled config rather than null.
     */
    public void loadConfig(Context context) {
        this.context = context;
        todayPrefix = context.getString(R.string.today) + " ";
        yesterdayPrefix = context.getString(R.string.yesterday) + " ";
        try {
            InputStream inputStream = context.getAssets()
                    .open("config.json");
            // The buffer is sized from available() and filled by a single read call before the
            // stream is closed.
            int availableLength = inputStream.available();
            byte[] data = new byte[availableLength];
            inputStream.read(data);
            inputStream.close();
            // EncodingUtils decodes the raw bytes as UTF-8 before parsing.
            JSONObject json = new JSONObject(EncodingUtils.getString(data, "UTF-8"));
            config = new AppConfig();
            config.setPlatform(json.getString("platform"));
            config.setLang(json.getString("lang"));
            config.setVersion(json.getString("version"));
            config.setVersionUrl(json.getString("versionUrl"));
            config.setMarket(json.getString("market"));
            config.setDomain(json.getString("domain"));
            config.setAppDomain(json.getString("appDomain"));
            config.setLocale(json.getString("locale"));
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // The null check only logs; callers still receive a null config and will fail when they
        // build a URL from it.
        if (config == null) {
            DebugLog.log("ServerApi", "load config file error");
        }
    }

    /**
     * Takes one of two paths. With a saved "PhoneInfo" JSON that has a non-empty AccountList, it
     * restores phoneId and the accounts locally. Otherwise it registers the device with the server
     * and stores the single account returned. loaded becomes true only when one of these paths
     * completes without a JSON error.
     */
    private void loadPhoneInfo(Context context) {
        deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        JSONObject pref = readPrefJson("PhoneInfo");
        JSONArray accountArray = null;
        if (pref != null) {
            try {
                accountArray = pref.getJSONArray("AccountList");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // An empty saved list is treated like no saved state, so the device registers again
        // instead of starting with zero accounts.
        if ((pref != null) && (accountArray != null)
                && (accountArray.length() > 0)) {
            try {
                phoneId = pref.getString("PhoneId");
                // parseAccounts skips entries that fail to parse, so the restored list can be
                // shorter than the saved array.
                accounts = parseAccounts(pref.getJSONArray("AccountList"));
                loaded = true;
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // No stored accounts: register this device and get its first account
            String url = "http://" + config.getAppDomain()
                    + "/Phone/Create/"
                    + deviceId
                    + "/" + config.getMarket() + "/"
                    + config.getVersion();
            // A null result means no response; loaded then stays false, so init can run the
            // registration again.
            String jsonAccount = HttpFetcher.getInstance().fetch(url);
            if (jsonAccount != null) {
                try {
                    JSONObject json = new JSONObject(jsonAccount);
                    phoneId = json.getString("Id");
                    Account account = new Account(
                            json.getJSONObject("Account"));
                    accounts.add(account);
                    // Saving right away means the next start takes the restore branch instead of
                    // creating another phone record.
                    savePhoneInfo();
                    // Recording the current version at registration means upgradeIfNeeded finds
                    // nothing to report on a fresh install.
                    saveLastVersion();
                    loaded = true;
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null both when the key was never stored and when the stored text is not a valid JSON
     * object.
     */
    private JSONObject readPrefJson(String key) {
        JSONObject json = null;
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        String str = sp.getString(key, null);
        if (str != null) {
            try {
                json = new JSONObject(str);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Builds a new list rather than changing accounts; an element that is not an object or that
     * Account rejects is skipped. For example, three elements with a bad middle one yield two
     * accounts.
     */
    private ArrayList parseAccounts(JSONArray array) {
        ArrayList results = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject json = array.getJSONObject(i);
                Account account = new Account(json);
                results.add(account);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return results;
    }

    /**
     * Writes {"PhoneId": ..., "AccountList": [...]}, the exact shape loadPhoneInfo reads back,
     * under the "PhoneInfo" key.
     */
    private void savePhoneInfo() {
        JSONObject json = new JSONObject();
        try {
            json.put("PhoneId", phoneId);
            json.put("AccountList", accountsToJson(accounts));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        putPref("PhoneInfo", json.toString());
    }

    private JSONArray accountsToJson(ArrayList list) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            try {
                // Each Account is serialized by parsing its toString output as a JSON object, so
                // that output has to be JSON text; an entry that fails is left out of the array.
                array.put(i, new JSONObject(list.get(i).toString()));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    // Stores the value and keeps the previous one under "<key>.bak"
    private void putPref(String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        String bakKey = key + ".bak";
        // The backup is taken from the stored value just before this write, so only one previous
        // version is kept.
        editor.putString(bakKey, sp.getString(key, null));
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the preferences file is
        // updated.
        editor.commit();
    }

    private void saveLastVersion() {
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString("lastVersion", config.getVersion());
        editor.commit();
    }

    /**
     * Returns the live list, not a copy, so changes by the caller affect this object; an empty
     * list comes back as null, so callers must check for null.
     */
    public ArrayList getAccounts() {
        if (accounts.size() != 0) {
            return accounts;
        }
        return null;
    }

    /**
     * Returns the most recently appended account, which is the newest one added by registration or
     * createAccount, or null when there are none.
     */
    public Account getLastAccount() {
        Account account = null;
        int last = accounts.size();
        if (last != 0) {
            account = (Account) accounts.get(last - 1);
        }
        return account;
    }

    /**
     * Refreshes the unread, total and last-update counters of local accounts from the server's
     * account list for this phone. If init has not supplied config and phoneId in time, or the
     * request or parsing fails, it returns the stored list unchanged (null when empty).
     */
    public ArrayList fetchAccounts() {
        int count = 0;
        // Wait for init to finish, giving up after 11 tries
        while ((config == null) || (phoneId == null)) {
            if (config == null) {
                DebugLog.log("ServerApi", "accountList:regmailConfig:null");
            }
            else {
                DebugLog.log("ServerApi", "accountList:phoneId:null");
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            // count reaches 11 after the eleventh 500 ms sleep, so the wait lasts about 5.5
            // seconds before falling back to getAccounts.
            if (count > 10) {
                return getAccounts();
            }
        }
        String url = "http://" + config.getAppDomain()
                + "/Account/List/" + phoneId;
        String jsonAccount = HttpFetcher.getInstance().fetch(url);
        if (jsonAccount != null) {
            ArrayList newAccounts = new ArrayList();
            try {
                JSONArray array = new JSONArray(jsonAccount);
                newAccounts = parseAccounts(array);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return getAccounts();
            }
            // Matches by id only and copies just the three counters. Server accounts with no local
            // match are ignored, and local accounts missing from the server are kept.
            for (int i = 0; i < newAccounts.size(); i++) {
                Account account = (Account) newAccounts.get(i);
                for (int j = 0; j < accounts.size(); j++) {
                    if (account.getId().equals(
                            ((Account) accounts.get(j)).getId())) {
                        Account localAccount = (Account) accounts.get(j);
                        localAccount.setUnread(account.getUnread());
                        localAccount.setTotal(account.getTotal());
                        localAccount
                                .setLastUpdateTime(account.getLastUpdateTime());
                        break;
                    }
                }
            }
            // Saves even when no id matched, which rewrites the backup key as well.
            savePhoneInfo();
            return accounts;
        }
        return getAccounts();
    }

    /**
     * Only asks the server to propose an address; nothing is added locally. Returns null on no
     * response or when the reply lacks EmailAddress.
     */
    public String generateEmail() {
        String email = null;
        String url = "http://" + config.getAppDomain() + "/Account/Gen";
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                email = json.getString("EmailAddress");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return email;
    }

    /**
     * The address is appended to the path as given, without URL encoding. An Account built from a
     * reply without an address is still returned to the caller, but only one that has an address
     * is added to the list and saved.
     */
    public Account createAccount(String emailAddress) {
        Account account = null;
        String url = "http://" + config.getAppDomain()
                + "/Account/Create/" + phoneId + "/" + emailAddress;
        String jsonAccount = HttpFetcher.getInstance().fetch(url);
        if (jsonAccount != null) {
            try {
                JSONObject json = new JSONObject(jsonAccount);
                account = new Account(json);
            }
            catch (JSONException e) {
                e.printStackTrace();
                return account;
            }
            if (account.getEmailAddress() != null) {
                accounts.add(account);
                savePhoneInfo();
            }
        }
        return account;
    }

    /**
     * Finds the account by id, asks the server to delete it with that account's password, and
     * removes it locally only when a response arrives. The response body is not checked, so any
     * non-null reply counts as success.
     */
    public boolean deleteAccount(String accountId) {
        boolean ret = false;
        Account account = null;
        for (int i = 0; i < accounts.size(); i++) {
            account = (Account) accounts.get(i);
            if (accountId.equals(account.getId())) {
                break;
            }
            // Reset on each miss so that account ends up null when no id matches and the loop runs
            // to the end.
            account = null;
        }
        if (account != null) {
            String url = "http://" + config.getAppDomain()
                    + "/Account/Delete/" + account.getId() + "/"
                    + account.getPassword();
            if (HttpFetcher.getInstance().fetch(url) != null) {
                ret = true;
                int index = accounts.indexOf(account);
                accounts.remove(account);
                // Keeps the selection consistent after removal. With four accounts and
                // selectedIndex 2, deleting index 0 moves it to 1, which is the same account. With
                // selectedIndex 3, deleting index 3 leaves size 3, so it moves to 2, the new last
                // entry. Deleting index 2 itself keeps 2, which now holds the account that came
                // after it.
                if ((index < selectedIndex) || (selectedIndex == accounts.size())) {
                    selectedIndex--;
                }
                savePhoneInfo();
            }
        }
        return ret;
    }

    public Account getSelectedAccount() {
        if (selectedIndex != -1) {
            // The index is used without a bounds check, so it must still be valid for the current
            // list.
            return (Account) accounts.get(selectedIndex);
        }
        return null;
    }

    /**
     * Matches by exact address and falls back to the first account when nothing matches; the
     * result is always true.
     */
    public boolean selectAccount(String email) {
        int index = -1;
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.get(i)).getEmailAddress().equals(
                    email)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            selectedIndex = index;
        }
        else {
            selectedIndex = 0;
        }
        return true;
    }

    /**
     * Returns the server's Total for the selected account, or a marker value. -1 means no response
     * or an unparsable reply. -2 means the reply parsed but had no Total and its Code was 1. For
     * example, {"Code":1} gives -2, and plain text gives -1 because json stays null.
     */
    public int getMailCount() {
        int count = -1;
        Account account = getSelectedAccount();
        String url = "http://" + config.getAppDomain()
                + "/Mail/Count/" + account.getId()
                + "/" + account.getPassword();
        String jsonAccount = HttpFetcher.getInstance().fetch(url);
        if (jsonAccount != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(jsonAccount);
                count = json.getInt("Total");
            }
            catch (JSONException e) {
                try {
                    if ((json != null) && (json.getInt("Code") == 1)) {
                        count = -2;
                    }
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Fetches one page of the selected account's mail. It returns null only when there is no
     * response; if an element fails to parse, the mails read before it are returned.
     */
    public ArrayList listMails(int page, int pageSize) {
        Account account = getSelectedAccount();
        String url = "http://" + config.getAppDomain()
                + "/Mail/List/" + account.getId()
                + "/" + account.getPassword() + "/" + page + "/" + pageSize;
        String jsonResult = HttpFetcher.getInstance().fetch(url);
        if (jsonResult == null) {
            return null;
        }
        ArrayList mails = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(jsonResult);
            for (int i = 0; i < jsonArray.length(); i++) {
                Mail mail = new Mail(jsonArray.getJSONObject(i));
                mails.add(mail);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return mails;
    }

    /**
     * Uses the id and password passed in rather than the local list, requesting page 0 with a page
     * size of 1; returns null when the page is empty or unreadable.
     */
    public Mail getLatestMail(String accountId, String password) {
        Mail mail = null;
        String url = "http://" + config.getAppDomain()
                + "/Mail/List/" + accountId + "/" + password
                + "/0/1";
        String jsonResult = HttpFetcher.getInstance().fetch(url);
        if (jsonResult != null) {
            try {
                JSONArray array = new JSONArray(jsonResult);
                if (0 < array.length()) {
                    mail = new Mail(array.getJSONObject(0));
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mail;
    }

    /**
     * A null address means the selected account; otherwise the account is looked up by address.
     * The raw response text is returned unparsed, and null means no response.
     */
    public String getMailContent(String email, String mailId) {
        Account account;
        if (email == null) {
            account = getSelectedAccount();
        }
        else {
            account = findAccountByName(email);
        }
        String url = "http://" + config.getAppDomain() + "/Mail/Get/"
                + account.getId() + "/" + account.getPassword() + "/"
                + mailId;
        return HttpFetcher.getInstance().fetch(url);
    }

    /**
     * Any non-null response counts as deleted; the body is not inspected.
     */
    public boolean deleteFavoriteMail(String email, String mailId) {
        Account account = findAccountByName(email);
        String url = "http://" + config.getAppDomain()
                + "/FavoriteMail/Delete/" + account.getId() + "/"
                + account.getPassword() + "/" + mailId;
        return HttpFetcher.getInstance().fetch(url) != null;
    }

    /**
     * JSON errors are swallowed, so a missing PhoneNumber and a network failure both return null.
     */
    public String getPhoneNumber() {
        String phoneNumber = null;
        String url = "http://" + config.getAppDomain()
                + "/Phone/GetNumber/" + phoneId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                phoneNumber = json.getString("PhoneNumber");
            }
            catch (JSONException e) {
            }
        }
        return phoneNumber;
    }

    /**
     * Asks the server to send a bind code to phoneNumber. The request is signed with the hex MD5
     * of the number followed by a fixed salt, and the server checks this signature. CLIENT_ERROR
     * means MD5 is unavailable. NET_ERROR covers both no response and a reply without a boolean
     * Success.
     */
    public ResultCode requestBindCode(String phoneNumber) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digester == null) {
            return ResultCode.CLIENT_ERROR;
        }
        // Request signature: MD5 of the phone number and a shared salt
        String secret = phoneNumber + "<signing-salt>";
        // getBytes uses the platform default charset, so the signature depends on it for non-ASCII
        // input.
        digester.update(secret.getBytes());
        byte[] bytes = digester.digest();
        // A 16-byte digest becomes 32 lowercase hex characters.
        String hash = toHex(bytes);
        String url = "http://" + config.getAppDomain()
                + "/Phone/BindCode/" + phoneId + "/" + phoneNumber + "/"
                + hash;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return ResultCode.NET_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("Success");
            return success ? ResultCode.SERVER_BACK_SUCCESS
                    : ResultCode.SERVER_BACK_FAIL;
        }
        catch (JSONException e) {
        }
        return ResultCode.NET_ERROR;
    }

    /**
     * Sends the code the user received. The result maps the reply's Success flag the same way as
     * requestBindCode, and an unparsable reply counts as NET_ERROR.
     */
    public ResultCode bindPhone(String bindCode) {
        String url = "http://" + config.getAppDomain()
                + "/Phone/Bind/" + phoneId + "/" + bindCode;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return ResultCode.NET_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("Success");
            return success ? ResultCode.SERVER_BACK_SUCCESS
                    : ResultCode.SERVER_BACK_FAIL;
        }
        catch (JSONException e) {
        }
        return ResultCode.NET_ERROR;
    }

    /**
     * Uses the same signing as requestBindCode but calls the GetCode path; the code it requests is
     * the one findBackPhone later submits.
     */
    public ResultCode requestCode(String phoneNumber) {
        MessageDigest digester = null;
        try {
            digester = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (digester == null) {
            return ResultCode.CLIENT_ERROR;
        }
        // Request signature: MD5 of the phone number and a shared salt
        String secret = phoneNumber + "<signing-salt>";
        digester.update(secret.getBytes());
        byte[] bytes = digester.digest();
        String hash = toHex(bytes);
        String url = "http://" + config.getAppDomain()
                + "/Phone/GetCode/" + phoneId + "/" + phoneNumber + "/"
                + hash;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return ResultCode.NET_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("Success");
            return success ? ResultCode.SERVER_BACK_SUCCESS
                    : ResultCode.SERVER_BACK_FAIL;
        }
        catch (JSONException e) {
        }
        return ResultCode.NET_ERROR;
    }

    /**
     * Submits the code together with this device's Android ID. On success it replaces phoneId and
     * the whole account list with the server's copy, saves them, starts a BackgroundSyncTask,
     * clears the push-id flag and marks the state as VALIDATION. SERVER_BACK_FAIL leaves local
     * data as it was.
     */
    public ResultCode findBackPhone(String code) {
        String url = "http://" + config.getAppDomain()
                + "/Phone/FindBack/" + phoneId + "/" + deviceId + "/" + code;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return ResultCode.NET_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            boolean success = json.getBoolean("Success");
            if (success) {
                phoneId = json.getString("PhoneId");
                accounts.clear();
                JSONArray array = json.getJSONArray("Accounts");
                int i = 0;
                while (i < array.length()) {
                    JSONObject account = array.getJSONObject(i);
                    Account localAccount = new Account(account);
                    accounts.add(localAccount);
                    i++;
                }
                savePhoneInfo();
                // The sync runs on its own thread, so this method returns without waiting for it.
                new Thread(new BackgroundSyncTask(this)).start();
                // The push id was bound to the previous phone id, so the flag is cleared until
                // bindPushId succeeds again.
                setServerPushIdComplete(false);
                setState(ValidationState.VALIDATION);
                return ResultCode.SERVER_BACK_SUCCESS;
            }
            return ResultCode.SERVER_BACK_FAIL;
        }
        catch (JSONException e) {
        }
        return ResultCode.NET_ERROR;
    }

    /**
     * Compares the device id the server holds for this phone with the local Android ID. A match
     * sets VALIDATION, a mismatch sets INVALIDATION, and no response or an unparsable reply sets
     * UNKNOW.
     */
    public ResultCode checkDeviceId() {
        String url = "http://" + config.getAppDomain()
                + "/Phone/GetDeviceId/" + phoneId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            setState(ValidationState.UNKNOW);
            return ResultCode.NET_ERROR;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (deviceId.equals(json.getString("DeviceId"))) {
                setState(ValidationState.VALIDATION);
                return ResultCode.SERVER_BACK_SUCCESS;
            }
            setState(ValidationState.INVALIDATION);
            return ResultCode.SERVER_BACK_FAIL;
        }
        catch (JSONException e) {
        }
        setState(ValidationState.UNKNOW);
        return ResultCode.NET_ERROR;
    }

    /**
     * NET_ERROR is also used when a response arrives but cannot be parsed, so it does not always
     * mean the network failed.
     */
    public static enum ResultCode {
        NET_ERROR, SERVER_BACK_SUCCESS, SERVER_BACK_FAIL, CLIENT_ERROR;

        private ResultCode() {
        }
    }

    private void setState(ValidationState state) {
        this.state = state;
    }

    public ValidationState getState() {
        return state;
    }

    /**
     * Written only through setState, by checkDeviceId and findBackPhone.
     */
    public static enum ValidationState {
        UNKNOW, INVALIDATION, VALIDATION;

        private ValidationState() {
        }
    }

    /**
     * Sends a problem report under the selected account, or the first account when none is
     * selected. An empty replyTo is replaced by that account's address. The subject gets "
     * --fromAndroid_v" plus the configured version appended. The result is the reply's Success
     * flag, and false on any failure.
     */
    public boolean reportProblem(String subject, String replyTo) {
        String reportSubject = null;

        Account account = getSelectedAccount();
        if (account == null) {
            account = (Account) accounts.get(0);
        }
        reportSubject = subject
                + " --fromAndroid_v" + config.getVersion();
        if (replyTo.length() == 0) {
            replyTo = account.getEmailAddress();
        }
        try {
            // URLEncoder produces form encoding, where a space becomes '+', but in a URL path '+'
            // is literal, so it is swapped for %20. For example, "a b" becomes "a+b" and then
            // "a%20b". A '+' typed by the user was already encoded as %2B and is not touched.
            reportSubject = URLEncoder.encode(reportSubject, "UTF-8").replace(
                    "+", "%20");
            replyTo = URLEncoder.encode(replyTo, "UTF-8").replace(
                    "+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://" + config.getAppDomain() + "/Report/"
                + account.getId() + "/" + account.getPassword() + "/"
                + reportSubject + "/" + replyTo;
        String result = HttpFetcher.getInstance().fetch(url);
        boolean success = false;
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                success = json.getBoolean("Success");
            }
            catch (JSONException e) {
            }
        }
        return success;
    }

    /**
     * Uses the same wait loop as fetchAccounts, but breaks out instead of returning.
     * currentVersion is filled whenever config loaded, even if phoneId never arrived. The server's
     * version, updated and upgradeUrl are fetched from versionUrl only when both are set.
     */
    public HashMap getVersionInfo() {
        HashMap info = new HashMap();
        int count = 0;
        // Wait for init to finish, giving up after 11 tries
        while ((config == null) || (phoneId == null)) {
            if (config == null) {
                DebugLog.log("ServerApi", "accountList:regmailConfig:null");
            }
            else {
                DebugLog.log("ServerApi", "accountList:phoneId:null");
            }
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
            count++;
            if (count > 10) {
                break;
            }
        }
        // read once init has had its time to load the configuration
        if (config != null) {
            info.put("currentVersion", config.getVersion());
        }
        if ((config == null) || (phoneId == null)) {
            return info;
        }
        String url = config.getVersionUrl();
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                // Keys are read in order, so a reply missing "updated" still leaves serverVersion
                // in the map, while upgradeUrl is never added.
                JSONObject json = new JSONObject(result);
                info.put("serverVersion",
                        json.getString("version"));
                info.put("updated", json.getString("updated"));
                info.put("upgradeUrl", json.getString("upgradeUrl"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * Compares the version stored at the last successful report with the configured one,
     * defaulting to "Unknow" when none is stored. When they differ, it reports the change as
     * platform_old/platform_new, for example P_1.0/P_1.1 for platform P. The new version is stored
     * only when the server answers Success, so a failed report is retried on the next call.
     */
    public void upgradeIfNeeded() {
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        String lastVersion = sp.getString("lastVersion", "Unknow");
        if (!lastVersion.equals(config.getVersion())) {
            String url = "http://" + config.getAppDomain()
                    + "/Software/Upgrade/" + phoneId + "/"
                    + config.getPlatform() + "_" + lastVersion + "/"
                    + config.getPlatform() + "_"
                    + config.getVersion();
            String result = HttpFetcher.getInstance().fetch(url);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("Success")) {
                        Editor editor = sp.edit();
                        editor.putString("lastVersion", config.getVersion());
                        editor.commit();
                    }
                }
                catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Registers the push channel id against this phone id; on a true Success it records the
     * completion flag that findBackPhone clears.
     */
    public boolean bindPushId(String channelId) {
        boolean success = false;
        String url = "http://" + config.getAppDomain()
                + "/Phone/PushId/baidu/" + phoneId + "/"
                + channelId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                success = json.getBoolean("Success");
                if (success) {
                    setServerPushIdComplete(true);
                }
            }
            catch (JSONException e) {
            }
        }
        return success;
    }

    /**
     * Has the same fallback as selectAccount: an address not in the list selects the first
     * account.
     */
    public void setCurrentAccountByPush(String account) {
        DebugLog.log("ServerApi", "setCurrentAccountByPush:" + account);
        selectAccount(account);
    }

    /**
     * Returns true only on the first call for this preferences file, storing the current version
     * as the marker; later calls return false whatever version is installed.
     */
    public boolean checkFirstRun() {
        boolean firstRun = false;
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        String lastRun = sp.getString("firstRun", null);
        if (lastRun == null) {
            Editor editor = sp.edit();
            editor.putString("firstRun", config.getVersion());
            editor.commit();
            firstRun = true;
        }
        return firstRun;
    }

    /**
     * Same marker scheme as checkFirstRun under a separate key, so the two first-run flags are
     * independent.
     */
    public boolean checkMailFirstRun() {
        boolean firstRun = false;
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        String lastRun = sp.getString("mailFirstRun", null);
        if (lastRun == null) {
            Editor editor = sp.edit();
            editor.putString("mailFirstRun", config.getVersion());
            editor.commit();
            firstRun = true;
        }
        return firstRun;
    }

    /**
     * Written as true by bindPushId and as false by findBackPhone.
     */
    public void setServerPushIdComplete(boolean flag) {
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean("serverPushIdComplete", flag);
        editor.commit();
    }

    /**
     * Reads through the Context passed in rather than the stored one, and defaults to false when
     * the flag was never written.
     */
    public boolean isServerPushIdComplete(Context context) {
        SharedPreferences sp = context.getSharedPreferences("phoneInfo",
                Context.MODE_PRIVATE);
        return sp.getBoolean("serverPushIdComplete", false);
    }

    /**
     * Creates a registration under the selected account's credentials, with every user-supplied
     * field URL-encoded and spaces as %20. If an encoding is unsupported, no request is made and
     * null is returned; otherwise null means no response or an unparsable reply.
     */
    public RegisterAccount registerCreate(String fromEmailAddress,
            String domain, String username,
            String userGroup, String password,
            String phoneNum, String remarks) {
        RegisterAccount account = null;
        Account selectedAccount = getSelectedAccount();
        try {
            String name = URLEncoder.encode(username,
                    "UTF-8").replace("+", "%20");
            String url = "http://" + config.getAppDomain()
                    + "/Register/Create/" + selectedAccount.getId() + "/"
                    + selectedAccount.getPassword() + "/"
                    + URLEncoder.encode(fromEmailAddress, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(domain, "UTF-8").replace("+", "%20")
                    + "/" + name + "/"
                    + URLEncoder.encode(userGroup, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(password, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(phoneNum, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(remarks, "UTF-8").replace("+", "%20");
            String result = HttpFetcher.getInstance().fetch(url);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    account = new RegisterAccount(json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return account;
    }

    /**
     * Keyed by phoneId instead of an account. The path order is domain, username, userGroup,
     * password, phoneNum, remarks, which differs from the parameter order, so take care when
     * adding fields.
     */
    public RegisterRecord register2Create(String userGroup,
            String domain, String username, String password, String phoneNum,
            String remarks) {
        RegisterRecord record = null;
        try {
            String url = "http://" + config.getAppDomain()
                    + "/Register2/Create/" + phoneId + "/"
                    + URLEncoder.encode(domain, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(username, "UTF-8")
                            .replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userGroup, "UTF-8")
                            .replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(password, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(phoneNum, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(remarks, "UTF-8").replace("+", "%20");
            String result = HttpFetcher.getInstance().fetch(url);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    record = new RegisterRecord(json);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        return record;
    }

    /**
     * id and pwd go into the path unencoded. Returns null only when there is no response; a parse
     * error returns the records read up to that point.
     */
    public List listRegisters(String id, String pwd) {
        String url = "http://" + config.getAppDomain()
                + "/Register/List/" + id + "/" + pwd;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return null;
        }
        List list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                RegisterAccount register = new RegisterAccount(
                        jsonArray.getJSONObject(i));
                list.add(register);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists the phone-level registrations made by register2Create and has the same null and
     * partial-list behavior as listRegisters.
     */
    public List listRegister2() {
        String url = "http://" + config.getAppDomain()
                + "/Register2/List/" + phoneId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return null;
        }
        List list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                RegisterRecord record = new RegisterRecord(
                        jsonArray.getJSONObject(i));
                list.add(record);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Looks up the password for accountId in the local list; the loop does not stop at the first
     * hit, so the last matching account's password is used. Without a local match it returns false
     * without contacting the server.
     */
    public boolean deleteRegister(String accountId,
            String registerId) {
        boolean success = false;
        String pwd = null;
        for (Account account : (ArrayList<Account>) accounts) {
            if (account.getId().equals(accountId)) {
                pwd = account.getPassword();
            }
        }
        if (pwd == null) {
            return success;
        }
        String url = "http://" + config.getAppDomain()
                + "/Register/Delete/" + accountId + "/"
                + pwd + "/" + registerId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return success;
        }
        try {
            JSONObject json = new JSONObject(result);
            success = json.getBoolean("Success");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The id goes into the path unencoded, and success requires Success to be true in a parsable
     * reply.
     */
    public boolean deleteRegister2(String id) {
        boolean success = false;
        String url = "http://" + config.getAppDomain()
                + "/Register2/Delete/" + phoneId + "/" + id;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("Success")) {
                    success = true;
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * userEmail serves both as the key to find the local account whose credentials sign the
     * request and as one of the encoded fields sent. The path order after registerId is name,
     * userName, userEmail, userPwd, userPhone, userNote.
     */
    public boolean updateRegister(String registerId,
            String name, String userName, String userEmail,
            String userPwd, String userPhone, String userNote) {
        boolean success = false;
        Account account = findAccountByName(userEmail);
        try {
            String encodedName = URLEncoder.encode(name, "UTF-8").replace(
                    "+", "%20");
            String url = "http://" + config.getAppDomain()
                    + "/Register/Update/" + account.getId() + "/"
                    + account.getPassword() + "/" + registerId
                    + "/" + encodedName + "/"
                    + URLEncoder.encode(userName, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userEmail, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userPwd, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userPhone, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userNote, "UTF-8").replace("+", "%20");
            String result = HttpFetcher.getInstance().fetch(url);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("Success")) {
                        success = true;
                    }
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * The id stays unencoded while the other fields are encoded. The path order is domain,
     * username, userGroup, password, phoneNum, remarks, matching register2Create rather than this
     * method's parameter order.
     */
    public boolean updateRegister2(String id, String userGroup,
            String domain, String username, String password,
            String phoneNum, String remarks) {
        boolean success = false;
        try {
            String url = "http://" + config.getAppDomain()
                    + "/Register2/Update/" + phoneId
                    + "/" + id
                    + "/"
                    + URLEncoder.encode(domain, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(username, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(userGroup, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(password, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(phoneNum, "UTF-8").replace("+", "%20")
                    + "/"
                    + URLEncoder.encode(remarks, "UTF-8").replace("+", "%20");
            String result = HttpFetcher.getInstance().fetch(url);
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("Success")) {
                        success = true;
                    }
                }
                catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Returns the server's JSON object as is, leaving field extraction to the caller; null means
     * no response or a reply that is not a JSON object.
     */
    public JSONObject getRegisterMailCount(String accountEmail,
            String registerId) {
        JSONObject json = null;
        Account account = findAccountByName(accountEmail);
        String url = "http://" + config.getAppDomain()
                + "/RegisterMail/Count/" + account.getId() + "/"
                + account.getPassword() + "/" + registerId;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result != null) {
            try {
                json = new JSONObject(result);
            }
            catch (JSONException e) {
                json = null;
                e.printStackTrace();
            }
        }
        return json;
    }

    public ArrayList listFavoriteMails(String accountEmail,
            String keyword, int page, int pageSize) {
        Account account = findAccountByName(accountEmail);
        try {
            // An empty keyword stays empty, so the path gets an empty segment between the password
            // and the page number.
            keyword = URLEncoder.encode(keyword, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "http://" + config.getAppDomain()
                + "/FavoriteMail/List/" + account.getId() + "/"
                + account.getPassword() + "/" + keyword + "/" + page + "/"
                + pageSize;
        String result = HttpFetcher.getInstance().fetch(url);
        if (result == null) {
            return null;
        }
        ArrayList list = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                MailSummary mail = new MailSummary(
                        jsonArray.getJSONObject(i));
                list.add(mail);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Counts any non-null response as deleted, like deleteFavoriteMail.
     */
    public boolean deleteRegisterMail(String accountEmail,
            String mailId) {
        Account account = findAccountByName(accountEmail);
        String url = "http://" + config.getAppDomain()
                + "/RegisterMail/Delete/" + account.getId()
                + "/" + account.getPassword() + "/" + mailId;
        return HttpFetcher.getInstance().fetch(url) != null;
    }

    public Account findAccountByName(String accountName) {
        // Uses an exact, case-sensitive comparison of addresses and returns the first match, or
        // null when none matches.
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.get(i)).getEmailAddress().equals(
                    accountName)) {
                return (Account) accounts.get(i);
            }
        }
        return null;
    }

    public boolean hasAccount(String accountName) {
        boolean has = false;
        // Uses the same exact address test as findAccountByName, without returning the account.
        for (int i = 0; i < accounts.size(); i++) {
            if (((Account) accounts.get(i)).getEmailAddress().equals(
                    accountName)) {
                has = true;
                break;
            }
        }
        return has;
    }

    // Takes seconds since the epoch
    public static String formatTime(long seconds) {
        // Both calendars use the default time zone and locale, so "today" and "yesterday" follow
        // the device's local calendar day.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(seconds * 1000L);

        SimpleDateFormat dateFormat;
        // Same year and same day of the year gives the today prefix plus HH:mm. For example, a
        // time earlier on the current day gives "today 09:30" in the localized form.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && (now.get(Calendar.DAY_OF_YEAR)
                - then.get(Calendar.DAY_OF_YEAR)) == 0) {
            dateFormat = new SimpleDateFormat("HH:mm");
            return todayPrefix
                    + dateFormat.format(then.getTime());
        }
        // A difference of exactly one day of the year gives the yesterday prefix. A time in the
        // future gives a negative difference and falls through to the full format.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && (now.get(Calendar.DAY_OF_YEAR)
                - then.get(Calendar.DAY_OF_YEAR)) == 1) {
            dateFormat = new SimpleDateFormat("HH:mm");
            return yesterdayPrefix
                    + dateFormat.format(then.getTime());
        }
        // Any other day is shown as a two-digit year, month and day followed by the time.
        dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
        return dateFormat.format(then.getTime());
    }

    /**
     * Lowercase lookup table indexed by a 4-bit value from 0 to 15.
     */
    private static char[] HEX_DIGITS =
    {
            '0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    private static String toHex(byte[] digest) {
        return toHex(digest, 0, digest.length);
    }

    private static String toHex(byte[] digest, int offset, int length) {
        // Each byte becomes two characters, so the buffer is sized at twice the length from the
        // start.
        StringBuffer sb = new StringBuffer(length * 2);
        int i = offset;
        for (int bound = offset + length; i < bound; i++) {
            appendHexByte(digest[i], sb);
        }
        return sb.toString();
    }

    private static void appendHexByte(byte b, StringBuffer sb) {
        // Java bytes are signed, so masking before the shift keeps the index in 0 to 15. For
        // example, -1 (0xFF) gives 15 for both halves and so "ff", while 0x0A gives "0a".
        char high = HEX_DIGITS[((b & 0xF0) >> 4)];
        char low = HEX_DIGITS[(b & 0xF)];
        sb.append(high);
        sb.append(low);
    }
}
