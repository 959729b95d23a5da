/*
 * Reads and writes string values in the app's default SharedPreferences. getInstance returns a
 * fresh wrapper on every call, but every wrapper reads the same default preference file, so values
 * written through one are seen by any other.
 */
package com.telletor.solarbattreycharge.gcm_notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default SharedPreferences.
 */
public class PreferencesUtils {

    private final SharedPreferences prefs;

    private PreferencesUtils(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferencesUtils getInstance(Context context) {
        // No instance is kept; callers get a new wrapper each time.
        return new PreferencesUtils(context);
    }

    /** Returns "" when the key is unset. */
    public String getPrefString(String key) {
        return prefs.getString(key, "");
    }

    public void setPrefString(String key, String value) {
        // commit writes synchronously on the calling thread before returning.
        prefs.edit().putString(key, value).commit();
    }
}
