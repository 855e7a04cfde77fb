/*
 * Typed string, int and boolean getters and setters over a single private preference file. Each
 * setter writes with apply, which updates the in-memory copy at once and saves to disk in the
 * background.
 */
package com.quasarix.androidpeiyin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesSettings {
    private final SharedPreferences sp;

    public SharedPreferencesSettings(Context context) {
        // Every instance opens the same "settings" file, so a value written through one instance
        // is visible through all the others.
        sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public void setPreferenceValue(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public void setPreferenceValue(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void setPreferenceValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public String getPreferenceValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getPreferenceValue(String key, int defValue) {
        // Reading a key with a different type from the one it was stored with throws
        // ClassCastException; the default is not returned in that case.
        return sp.getInt(key, defValue);
    }

    public boolean getPreferenceValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
