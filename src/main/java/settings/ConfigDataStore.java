/*
 * Backs preference screens with one of two storage modes, chosen at construction. When
 * persistToHost is false, reads and writes go straight to the shared PreferenceStore. When it is
 * true, values are staged in the host activity's pending map: each read seeds that map from the
 * store, and each write only updates the map, so the store stays untouched until the map is
 * flushed. In both modes every write is also pushed to the host with pushValueToFragment, and
 * string sets travel as comma-joined strings.
 */
package settings;

import android.content.Context;

import androidx.preference.PreferenceDataStore;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import preferences.BasePreferenceActivity;

import java.util.HashSet;
import java.util.Set;

public final class ConfigDataStore extends PreferenceDataStore {

    private final BasePreferenceActivity host;
    private final boolean persistToHost;
    private final PreferenceStore store;

    public ConfigDataStore(Context context, boolean pushToHost) {
        super();
        this.persistToHost = pushToHost;
        PreferenceStore preferenceStore = PreferenceStore.getInstance(context.getApplicationContext());
        this.store = preferenceStore;
        // The host is known only when the given context is itself a BasePreferenceActivity;
        // otherwise it stays null and every host step is skipped.
        this.host = context instanceof BasePreferenceActivity ? (BasePreferenceActivity) context : null;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        if (!this.persistToHost) {
            PreferenceStore preferenceStore = this.store;
            return preferenceStore.getBoolean(key, defaultValue);
        }
        BasePreferenceActivity basePreferenceActivity = this.host;
        Object pendingValue = basePreferenceActivity != null ? basePreferenceActivity.getPendingValue(key) : null;
        // A pending value of another type is ignored, so a key staged as the string "true" still
        // reads the stored boolean.
        boolean booleanValue = (pendingValue == null || !(pendingValue instanceof Boolean)) ? this.store.getBoolean(key, defaultValue) : ((Boolean) pendingValue).booleanValue();
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            // Because the result is written back, a key that has been read sits in the pending map
            // even if the user never changed it.
            basePreferenceActivity2.putPendingValue(key, Boolean.valueOf(booleanValue));
        }
        return booleanValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        if (!this.persistToHost) {
            PreferenceStore preferenceStore = this.store;
            return preferenceStore.getIntValue(key, defaultValue);
        }
        BasePreferenceActivity basePreferenceActivity = this.host;
        Object pendingValue = basePreferenceActivity != null ? basePreferenceActivity.getPendingValue(key) : null;
        int intValue = (pendingValue == null || !(pendingValue instanceof Integer)) ? this.store.getIntValue(key, defaultValue) : ((Integer) pendingValue).intValue();
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            basePreferenceActivity2.putPendingValue(key, Integer.valueOf(intValue));
        }
        return intValue;
    }

    @Override
    public String getString(String key, String defaultValue) {
        if (!this.persistToHost) {
            PreferenceStore preferenceStore = this.store;
            if (defaultValue == null) {
                defaultValue = "";
            }
            return preferenceStore.getStringOrDefault(key, defaultValue);
        }
        BasePreferenceActivity basePreferenceActivity = this.host;
        Object pendingValue = basePreferenceActivity != null ? basePreferenceActivity.getPendingValue(key) : null;
        // Any pending object is accepted and stringified, so a staged Integer 5 reads back as "5".
        String value = pendingValue != null ? pendingValue.toString() : null;
        if (value == null) {
            PreferenceStore preferenceStore = this.store;
            if (defaultValue == null) {
                defaultValue = "";
            }
            String stringOrDefault = preferenceStore.getStringOrDefault(key, defaultValue);
            value = stringOrDefault;
        }
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            basePreferenceActivity2.putPendingValue(key, value);
        }
        return value;
    }

    /**
     * Sets are stored comma-joined, so the text is split on ",". For example, "a,b" becomes
     * {a, b}, and "" an empty set.
     */
    private static Set splitJoined(String joined) {
        return joined.isEmpty() ? new HashSet() : CollectionsKt.toSet(StringsKt.split(joined, new String[]{","}, false, 0));
    }

    @Override
    public Set getStringSet(String key, Set set) {
        String value;
        if (!this.persistToHost) {
            // This path reads with getStringValue, which takes no default; the caller's set is
            // used only when that returns null, and null is returned when both are null.
            String stored = this.store.getStringValue(key);
            if (stored != null) {
                return splitJoined(stored);
            }
            if (set != null) {
                return set;
            }
        } else {
            BasePreferenceActivity basePreferenceActivity = this.host;
            Object pendingValue = basePreferenceActivity != null ? basePreferenceActivity.getPendingValue(key) : null;
            // Pending text wins over the store; the stored text is read only when nothing is
            // staged.
            if (pendingValue == null || (value = pendingValue.toString()) == null) {
                value = this.store.getStringValue(key);
            }
            if (value != null) {
                BasePreferenceActivity basePreferenceActivity2 = this.host;
                if (basePreferenceActivity2 != null) {
                    basePreferenceActivity2.putPendingValue(key, value);
                }
                return splitJoined(value);
            }
            if (set != null) {
                BasePreferenceActivity basePreferenceActivity3 = this.host;
                if (basePreferenceActivity3 != null) {
                    // A default set is staged in its joined form, so the next read splits it back;
                    // for example, {a, b} is staged as "a,b" in the set's iteration order.
                    basePreferenceActivity3.putPendingValue(key, CollectionsKt.joinToString(set, ",", "", "", -1, "...", null));
                    return set;
                }
                return set;
            }
        }
        return null;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        if (this.persistToHost) {
            BasePreferenceActivity basePreferenceActivity = this.host;
            if (basePreferenceActivity != null) {
                // In host mode the store is never written here; the value reaches the store only
                // once the pending map is flushed.
                basePreferenceActivity.putPendingValue(key, Boolean.valueOf(value));
            }
        } else {
            this.store.setBoolean(key, value);
        }
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            // Pushed in both modes, after the value has been staged or stored.
            basePreferenceActivity2.pushValueToFragment(key, Boolean.valueOf(value));
        }
    }

    @Override
    public void putInt(String key, int value) {
        if (this.persistToHost) {
            BasePreferenceActivity basePreferenceActivity = this.host;
            if (basePreferenceActivity != null) {
                basePreferenceActivity.putPendingValue(key, Integer.valueOf(value));
            }
        } else {
            this.store.setInt(key, value);
        }
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            basePreferenceActivity2.pushValueToFragment(key, Integer.valueOf(value));
        }
    }

    @Override
    public void putString(String key, String value) {
        if (this.persistToHost) {
            BasePreferenceActivity basePreferenceActivity = this.host;
            if (basePreferenceActivity != null) {
                basePreferenceActivity.putPendingValue(key, value);
            }
        } else {
            this.store.setString(key, value);
        }
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            basePreferenceActivity2.pushValueToFragment(key, value);
        }
    }

    @Override
    public void putStringSet(String key, Set set) {
        // Elements are joined with "," and no limit (-1), so an element containing a comma comes
        // back as several elements on the next read; a null set is passed on as null.
        String joined = set != null ? CollectionsKt.joinToString(set, ",", "", "", -1, "...", null) : null;
        if (this.persistToHost) {
            BasePreferenceActivity basePreferenceActivity = this.host;
            if (basePreferenceActivity != null) {
                basePreferenceActivity.putPendingValue(key, joined);
            }
        } else {
            this.store.setString(key, joined);
        }
        BasePreferenceActivity basePreferenceActivity2 = this.host;
        if (basePreferenceActivity2 != null) {
            basePreferenceActivity2.pushValueToFragment(key, joined);
        }
    }
}
