/*
 * Keeps per-account mail lists in a private SharedPreferences file, keyed by account id. saveList
 * joins each element's toString between brackets and commas, so the text parses back only if every
 * toString yields a JSON object. loadList rebuilds Mail objects from that text, and clearList
 * deletes the key. Saves and clears use commit, so they finish writing before they return.
 */
package com.fenvavio.keyone.accounts;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvavio.keyone.model.Mail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps each account's inbox list between runs, as a JSON array of Mail.toString() under the
 * account id.
 */
public class MailListCache {

    private static final String PREF_NAME = "mailListCache";

    public static void saveList(Context context, String accountId, List mails) {
        // An empty list is stored as "[]", which loadList turns into an empty list rather than
        // null. Two mails give "[m1,m2]", where each part is that mail's own text.
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (int i = 0; i < mails.size(); i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(mails.get(i).toString());
        }
        sb.append("]");
        Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(accountId, sb.toString());
        editor.commit();
    }

    /**
     * Returns null when nothing is saved for the account or the saved text cannot be read.
     */
    public static ArrayList loadList(Context context, String accountId) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String str = sp.getString(accountId, null);
        if (str == null) {
            return null;
        }
        ArrayList mails = new ArrayList();
        try {
            JSONArray array = new JSONArray(str);
            // Any element that is not an object makes getJSONObject throw. The whole list is then
            // dropped and null is returned, never a partial list.
            for (int i = 0; i < array.length(); i++) {
                mails.add(new Mail(array.getJSONObject(i)));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return mails;
    }

    public static void clearList(Context context, String accountId) {
        Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(accountId);
        editor.commit();
    }
}
