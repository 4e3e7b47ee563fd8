/*
 * Wraps the default SharedPreferences in static getters and setters keyed by caller strings.
 * Objects go through Gson as JSON text, so the object and string methods share a key's string
 * slot. Every write uses apply, which updates the in-memory copy at once and writes to disk in the
 * background, so a read right after a save already sees the new value.
 */
package com.ralretra.weatherwidget.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's settings in the default SharedPreferences: booleans, strings, objects stored as JSON
 * and the key of the IP lookup. A key written with another type than the one read gives the
 * getter's default: false, "" or null.
 */
public class PreferenceHelper {
    private static final String KEY_API_FIND_LOCATION = "KEY_API_FIND_LOCATION";

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSPR(String key, Context context) {
        try {
            // When the key holds another type, such as the string "true" written by saveStringSPR,
            // getBoolean throws ClassCastException, and the catch turns that into false.
            return getPreferences(context).getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void saveStringSPR(String key, String value, Context context) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getStringKey(String key, Context context) {
        try {
            // A missing key also gives "", so callers cannot tell an unset key from an empty one.
            return getPreferences(context).getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    /**
     * Value comes first and key second here, the reverse of saveBooleanSPR and saveStringSPR.
     */
    public static void saveObjectSPR(Object value, String key, Context context) {
        saveStringSPR(key, new Gson().toJson(value), context);
    }

    public static Object getObjectSPR(String key, Type type, Context context) {
        String json = getStringKey(key, context);
        // An unset key skips Gson and gives null; otherwise Gson builds a new object of the given
        // type from the stored text.
        return json.isEmpty() ? null : new Gson().fromJson(json, type);
    }

    public static void saveApiKeyFindLocation(Context context, String apiKey) {
        saveStringSPR(KEY_API_FIND_LOCATION, apiKey, context);
    }

    public static String getApiKeyFindLocation(Context context) {
        return getStringKey(KEY_API_FIND_LOCATION, context);
    }
}
