/*
 * Wraps one private SharedPreferences file, opened by name in the constructor. Every setter writes
 * through edit().apply(), so a later read sees the value at once while the disk write finishes in
 * the background. Gson converts string lists in both directions.
 */
package net.ralsadex.telegramwatch.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed access to the app's settings file. Missing strings read as "", string lists are stored as
 * JSON and read back as a new mutable list.
 */
public class SharedPreferencesHelper {
    private static final String PREFERENCES_NAME = "APP_SETTINGS";
    private final SharedPreferences preferences;

    public SharedPreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getCustomValue(String key) {
        String value = preferences.getString(key, "");
        // The null check means callers never receive null, even though getString is declared as
        // possibly returning it.
        return value == null ? "" : value;
    }

    public void setCustomValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setCustomValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void setCustomValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getIntCustomValue(String key) {
        // An absent key reads as 0. getInt throws ClassCastException if the key holds a value that
        // is not an int.
        return getIntCustomValue(key, 0);
    }

    public int getIntCustomValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBooleanCustomValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public List<String> getSharedPreferenceStringList(String key) {
        // A missing key parses "[]" into an empty list. Gson returns null for stored JSON null,
        // and the next line turns that into a new empty list.
        List<String> list = new Gson().fromJson(preferences.getString(key, "[]"), new TypeToken<ArrayList<String>>() {}.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public void setSharedPreferenceStringList(String key, List<String> list) {
        // A null list is written as the JSON text null and later reads back as an empty list.
        preferences.edit().putString(key, new Gson().toJson(list)).apply();
    }
}
