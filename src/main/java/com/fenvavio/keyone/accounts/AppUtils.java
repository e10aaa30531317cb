package com.fenvavio.keyone.accounts;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUtils {

    /**
     * Compares dotted numeric versions part by part; a missing part counts as 0. Returns 1 when a
     * is newer, -1 when b is newer and 0 when they are equal.
     */
    public static int compareVersions(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        int length = Math.max(partsA.length, partsB.length);
        for (int i = 0; i < length; i++) {
            int numA = i < partsA.length ? Integer.parseInt(partsA[i].trim()) : 0;
            int numB = i < partsB.length ? Integer.parseInt(partsB[i].trim()) : 0;
            if (numA > numB) {
                return 1;
            }
            if (numA < numB) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns the application's manifest meta-data value for the key, or null when it is absent.
     */
    public static String readMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the same characters in a random order.
     */
    public static String shuffleString(String s) {
        List chars = new ArrayList();
        for (int i = 0; i < s.length(); i++) {
            chars.add(s.charAt(i));
        }
        Collections.shuffle(chars);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.size(); i++) {
            sb.append(chars.get(i));
        }
        return sb.toString();
    }
}
