/*
 * Sends a tag and a message to Android's debug-level log.
 */
package com.fenvavio.keyone.accounts;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
