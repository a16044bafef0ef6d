/*
 * Process-wide settings access backed by a RestrictionProviderClient, created once on the
 * application context. It offers typed reads with and without caller defaults, typed writes, and
 * lookups driven by a URI whose name, read back through RestrictionProviderClient, selects the
 * value type. It also handles the QR-setup and first-boot flags under fixed keys taken from
 * SlnkStrings resources.
 */
package settings;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import app.config.RestrictionProviderClient;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

public class PreferenceStore extends ContextWrapper {

    private static volatile PreferenceStore instance = null;
    /**
     * lookupClass yields the enclosing class, so the tag is "PreferenceStore".
     */
    private static final String TAG = MethodHandles.lookup().lookupClass().getSimpleName();
    private final RestrictionProviderClient preferences;

    private final BootState bootState;

    private PreferenceStore(Context context) {
        super(context);
        preferences = new RestrictionProviderClient(context);
        bootState = new BootState();
    }

    /**
     * Double-checked locking on the volatile field. Only the first caller's application context is
     * kept and later contexts are ignored.
     */
    public static PreferenceStore getInstance(Context context) {
        if (null == instance) {
            synchronized (PreferenceStore.class) {
                if (null == instance) {
                    instance = new PreferenceStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    class BootState {
        private String bootSection = "FirstBoot";
        private String flagKey = "post_qr2_first_boot_flag";
        List pending = new ArrayList<>();
    }

    /**
     * The boolean read through getDefaultBoolean. hasKey is the presence test.
     */
    public boolean getBoolean(String key) {
        return preferences.getDefaultBoolean(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.queryBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        // Keys ending in "_string" hold ints as text and are parsed, so a stored "7" gives 7; null
        // or non-numeric text makes Integer.parseInt throw NumberFormatException.
        return key.endsWith("_string") ? Integer.parseInt(getStringValue(key)) : preferences.getDefaultInt(key);
    }

    public int getIntValue(String key, int defaultValue) {
        return preferences.queryInt(key, defaultValue);
    }

    public Object getValueFromUri(Uri uri) {
        // Type names match case-insensitively, and the value is read through the getters that take
        // no default; any type other than boolean, integer or string gives null.
        String type = getUriType(uri);
        if (type.equalsIgnoreCase("boolean")) {
            return getBoolean(getUriKey(uri));
        }
        if (type.equalsIgnoreCase("integer")) {
            return getInt(getUriKey(uri));
        }
        return type.equalsIgnoreCase("string") ? getStringValue(getUriKey(uri)) : null;
    }

    public String getStringValue(String key) {
        return preferences.getDefaultString(key);
    }

    public String getStringOrDefault(String key, String defaultValue) {
        String value = preferences.queryString(key, defaultValue);
        return value;
    }

    public Uri buildUri(String tableName, String key) {
        return RestrictionProviderClient.buildUri(this, tableName, key);
    }

    public String getUriKey(Uri uri) {
        return RestrictionProviderClient.getKeyFromUri(uri);
    }

    public String getUriType(Uri uri) {
        return RestrictionProviderClient.getNameFromUri(uri);
    }

    public boolean hasKey(String key) {
        return preferences.hasField(key);
    }

    public boolean isQrSetupDone() {
        // A missing QR-setup flag counts as done, since true is passed as the default.
        return preferences.queryBoolean(getResources().getString(SlnkStrings.prefKeyQrSetupDone), true);
    }

    public boolean isFirstBoot() {
        // A missing first-boot flag counts as not first boot.
        return preferences.queryBoolean(getResources().getString(SlnkStrings.prefKeyFirstBoot), false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.setBoolean(key, value);
    }

    public void setInt(String key, int value) {
        preferences.setInt(key, value);
    }

    public void setFirstBoot(boolean isFirstBoot) {
        // Writes the same resource key that isFirstBoot reads.
        preferences.setBoolean(getResources().getString(SlnkStrings.prefKeyFirstBoot), isFirstBoot);
    }

    public void setString(String key, String value) {
        preferences.setString(key, value);
    }
}
