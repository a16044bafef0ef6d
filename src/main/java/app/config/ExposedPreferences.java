/*
 * Wraps one private SharedPreferences file kept in device-protected storage, so its values can be
 * read before the user first unlocks the device. The typed getters return the caller's default
 * when a key holds a value of another type. The set methods only overwrite keys that already
 * exist, so entries can be changed or removed here but never created.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ExposedPreferences {
    private final String prefsName = "preferences_exposed";
    private final Context appContext;
    private final SharedPreferences prefs;


    public ExposedPreferences(Context context) {
        // A device-protected context places the file apart from credential-protected storage, so a
        // file of the same name there is a different file.
        appContext = context.createDeviceProtectedStorageContext();
        prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public void clear() {
        // apply() changes the in-memory map at once and writes to disk later, so this call returns
        // before the file is saved.
        prefs.edit().clear().apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        }
        catch(ClassCastException e) {
            // A key stored under another type makes the platform throw ClassCastException; the
            // stored value is left as it is and only this read falls back to the default.
            Log.w("SlnkExposedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkExposedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public long getLong(String key, long defaultValue) {
        try {
            return prefs.getLong(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkExposedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public String getString(String key, String defaultValue) {
        try {
            // A null defaultValue gives null for a missing key.
            return prefs.getString(key, defaultValue);
        }
        catch(ClassCastException e) {
            Log.w("SlnkExposedPreferences", "wrong data type for: " + key + " setting to default " + defaultValue);
            return defaultValue;
        }
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public void setBooleanIfPresent(String key, boolean value) {
        // A key absent from the file is silently ignored, so this can never add a new entry; e.g.
        // setting "x" on an empty file leaves it empty.
        if (prefs.contains(key)) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }

    public void setIntIfPresent(String key, int value) {
        if (prefs.contains(key)) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void setLongIfPresent(String key, long value) {
        if (prefs.contains(key)) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public void setStringIfPresent(String key, String value) {
        if (prefs.contains(key)) {
            prefs.edit().putString(key, value).apply();
        }
    }
}
