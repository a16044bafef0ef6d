/*
 * Wraps the private SharedPreferences file named preferences in device-protected storage, giving
 * typed reads with fallbacks and writes that always store. Unlike the getters that take a default,
 * getBooleanOrNull lets a caller tell a missing key from a stored false. Every write goes through
 * apply(), so it shows in memory at once and reaches disk later.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LocalPreferences {
    private String prefsName = "preferences";
    private SharedPreferences prefs;
    private Context appContext;

    public LocalPreferences(Context context) {
        appContext = context.createDeviceProtectedStorageContext();
        prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    /**
     * Returns null both when the key is absent and when it holds a non-boolean value. Because
     * contains() is checked first, the false passed to getBoolean is never what a missing key
     * yields.
     */
    public Boolean getBooleanOrNull(String key) {
        try {
            if (prefs.contains(key)) {
                return prefs.getBoolean(key, false);
            }
        }
        catch(ClassCastException e) {
            Log.w("SlnkSharedPreferences", "wrong data type for: " + key + " returning " + null);
        }

        return null;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            // A value stored under another type throws ClassCastException, which is logged and
            // answered with the default.
            return prefs.getBoolean(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkSharedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkSharedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return prefs.getLong(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkSharedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            // When defaultValue is null and the key is absent, the result is null.
            return prefs.getString(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkSharedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void setBoolean(String key, boolean value) {
        // Writing a key under a new type replaces the old value, so a later read with the old
        // type's getter falls back to its default.
        prefs.edit().putBoolean(key, value).apply();
    }

    public void setInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void setString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
