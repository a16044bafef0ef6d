package app.config;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.welviro.slnkcontentprovider.MultiProvider;

import java.io.Closeable;
import java.util.List;

/**
 * Reads and writes preference values through a {@link ContentProviderClient},
 * using the manifest restrictions as defaults.
 */
public class RestrictionProviderClient extends Throwable implements Closeable {
    private static final String TAG = RestrictionProviderClient.class.getSimpleName();
    private ContentProviderClient providerClient;
    private String authority;

    /**
     * Manifest defaults, keyed by each entry's bare key. Bundle children are stored here without a
     * prefix. Bundle arrays get no entry, so their defaults read as false, 0 or null.
     */
    private Bundle defaults = new Bundle();
    /**
     * Rebuilt on every getAllValues call. Array element keys take the form array+index+child.
     */
    private Bundle values = new Bundle();

    private Context deviceContext;

    /**
     * Default constructor
     *
     * @param context The context for this request.
     */
    public RestrictionProviderClient(Context context) {
        // The authority is the caller's own package name, so ensureOwnAuthority passes for this
        // client.
        this(context, context.getPackageName());


        // Defaults are loaded only here. A client made with the two-argument constructor keeps an
        // empty defaults bundle, so its getDefault* calls, when allowed, fall back to false, 0 or
        // null.
        loadManifestDefaults(deviceContext);

    }

    /**
     * Constructor that lets you specify a target authority.
     *
     * @param context   The context for this request.
     * @param authority to use.
     */
    public RestrictionProviderClient(Context context, String authority) {

        // Device-protected storage is readable before the user first unlocks the device, so
        // lookups can work during direct boot.
        deviceContext = context.createDeviceProtectedStorageContext();


        this.authority = authority;
        // Null when no provider serves the authority. Each later call then throws inside its try,
        // is logged and reconnects.
        providerClient = deviceContext.getContentResolver().acquireContentProviderClient(this.authority);
    }

    /**
     * Ensures that the authority belongs to the calling package.
     *
     * @throws RuntimeException if the authority belongs to another package
     */
    private void ensureOwnAuthority() {
        // A device-protected context keeps the package name, so this passes only when the
        // authority equals the caller's package. The getDefault* methods, hasField and, through
        // getDefaultBoolean, getAllValues depend on it.
        if (!deviceContext.getPackageName().equals(authority)) {
            Log.e("SlnkContentProvider", TAG + "If the context is not the authority , you cannot call this method");

            throw new RuntimeException("Cannot access these APIs from other applications");
        }
    }

    /**
     * Iterate the fields looking for complex types to unpack
     *
     * @param key   is the name of the preference
     * @param entry is the entry form the manifest
     */
    private void storeRestriction(String key, RestrictionEntry entry) {
        boolean selectedState;

        // Empty when the key has no '+' segment, so a top-level array is looked up by its full key
        // and a nested one by its last segment.
        String theKey = RestrictionUtils.getLastSegment(key);
        RestrictionEntry entry2;

        // Scalars are read from the provider with the manifest value as fallback and cached in
        // values under key. Unknown types are dropped.
        switch (entry.getType()) {
            /** All boolean values stored here */
            case RestrictionEntry.TYPE_BOOLEAN:
                selectedState = entry.getSelectedState();
                values.putBoolean(key, queryBoolean(key, selectedState));
                break;

            /** All integer values stored here */
            case RestrictionEntry.TYPE_INTEGER:
                values.putInt(key, queryInt(key, entry.getIntValue()));
                break;

            /** All multi select values stored here */
            case RestrictionEntry.TYPE_MULTI_SELECT:
                values.putString(key, queryString(key, RestrictionUtils.joinSelectedStrings(entry)));
                break;

            case RestrictionEntry.TYPE_BUNDLE:
                storeBundleEntries(key, entry.getRestrictions());
                break;

            case RestrictionEntry.TYPE_BUNDLE_ARRAY:
                // process array entries
                RestrictionEntry[] entries1 = RestrictionUtils.getManifestRestrictionArray(deviceContext);
                if (theKey.isEmpty()) {
                    entry2 = RestrictionUtils.findEntry(key, entries1);
                } else {
                    entry2 = RestrictionUtils.findEntry(theKey, entries1);
                }

                // The element count is stored under key_length and defaults to 0, so an array with
                // no stored length adds only this count. Example: key "servers" caches
                // "servers_length".
                values.putInt(key.concat("_length"), queryInt(key.concat("_length"), 0));
                // entry2 is the array found anywhere in the manifest, searched only among
                // bundle-type entries. When none matches, only the length is cached.
                if (entry2 != null) {
                    storeNestedEntries(key, entry2);
                }
                break;

            /** All string type values stored here */
            case RestrictionEntry.TYPE_CHOICE:     /** Intentional fall through - single select*/
            case RestrictionEntry.TYPE_STRING:     /** Intentional fall through - regular string */
            case RestrictionEntry.TYPE_NULL:
                values.putString(key, queryString(key, entry.getSelectedString()));
                break;

            default:
                break;
        }
    }

    /**
     * Caches the default values declared in the manifest restrictions.
     *
     * @param context used to look up the restrictions manager
     */
    private void loadManifestDefaults(Context context) {
        RestrictionsManager mgr = (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);

        if (mgr != null) {
            List<RestrictionEntry> restrictions = mgr.getManifestRestrictions(context.getApplicationContext().getPackageName());
            if (restrictions != null) {
                // troll through the manifest restrictions and cache them
                for (RestrictionEntry entry : restrictions) {
                    // look for stuff we recognize
                    putDefaultEntry(entry.getKey(), entry);
                }
            } else {
                Log.e("SlnkContentProvider", TAG + ".getDefaultValues List<RestrictionEntry> null!");
            }
        } else {
            Log.e("SlnkContentProvider", TAG + ".getDefaultValues RestrictionsManager null!");
        }
    }

    /**
     * Expands each array element into flattened keys. With key "servers", length 2 and children
     * "host" and "port", it stores servers+0+host, servers+0+port, servers+1+host and
     * servers+1+port. Each child goes back through storeRestriction, so nested bundles and arrays
     * expand further.
     */
    private void storeNestedEntries(String key, RestrictionEntry entry) {
        String newKey;
        String newKeyName;
        RestrictionEntry[] subEntry;
        // The count comes from the provider. When nothing is stored the result is 0 and the loop
        // does not run.
        int length = queryInt(key.concat("_length"), queryInt(key.concat("_length"), 0));

        for (int idx = 0; idx < length; idx++) {
            subEntry = entry.getRestrictions();
            for (RestrictionEntry subE : subEntry) {
                newKeyName = key.concat("+").concat(Integer.toString(idx));
                newKey = newKeyName.concat("+").concat(subE.getKey());
                storeRestriction(newKey, subE);
            }
        }
    }

    /**
     * Bundle children are stored under the parent's prefix without the bundle's own name. Key
     * "servers+0+net" with child "ip" gives "servers+0+ip", and a top-level bundle puts its
     * children at the top level.
     */
    private void storeBundleEntries(String key, RestrictionEntry[] entries) {
        String entryPrefix = RestrictionUtils.getParentPrefix(key);
        for (RestrictionEntry module : entries) {
            storeRestriction(entryPrefix + module.getKey(), module);
        }
    }

    /**
     * Process the defaults from the manifest
     *
     * @param entry the restrictions to cache as defaults
     */
    private void loadDefaults(RestrictionEntry[] entry) {
        // process restrictions individually
        for (RestrictionEntry restriction : entry) {
            putDefaultEntry(restriction.getKey(), restriction);
        }
    }

    /**
     * Unlike storeRestriction, bundle children are keyed by their bare names, so a key repeated in
     * two bundles keeps the last one read. Bundle arrays fall to default and get no defaults.
     */
    private void putDefaultEntry(String key, RestrictionEntry entry) {
        switch (entry.getType()) {
            /** All boolean values stored here */
            case RestrictionEntry.TYPE_BOOLEAN:
                defaults.putBoolean(key, entry.getSelectedState());
                break;

            /** All multi select values stored here */
            case RestrictionEntry.TYPE_MULTI_SELECT:
                defaults.putString(key, RestrictionUtils.joinSelectedStrings(entry));
                break;

            /** All integer values stored here */
            case RestrictionEntry.TYPE_INTEGER:
                defaults.putInt(key, entry.getIntValue());
                break;

            /** All string type values stored here */
            case RestrictionEntry.TYPE_CHOICE:     /** Intentional fall through - single select*/
            case RestrictionEntry.TYPE_STRING:     /** Intentional fall through - regular string */
            case RestrictionEntry.TYPE_NULL:
                defaults.putString(key, entry.getSelectedString());
                break;

            case RestrictionEntry.TYPE_BUNDLE:
                loadDefaults(entry.getRestrictions());
                break;

            default:
                break;
        }
    }

    /**
     * Static method to build the appropriate content URI for a specific preference.
     *
     * @param context Context used to get the package name.
     * @param name    First path segment of the URI.
     * @param key     Name of the value to store.
     * @return A URI for the preference.
     */
    public static Uri buildUri(Context context, String name, String key) {
        return Uri.parse("content://" + context.getPackageName() + "/" + name + "/preferences/" + key);
    }

    /**
     * Static method to get a key value from a uri
     *
     * @param uri built by {@link #buildUri}
     * @return the key segment of the uri
     */
    public static String getKeyFromUri(Uri uri) {
        // Segment 2 matches the layout from buildUri. A key containing '/' spans several segments,
        // and only its first part is returned.
        return uri.getPathSegments().get(2);
    }

    public static String getNameFromUri(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * Implementation of a reconnect on failure for provider clients
     */
    private void reconnectClient() {
        // Closing first releases the old reference. The newly acquired client may be null again,
        // in which case the next call fails and reconnects again.
        if (providerClient != null) {
            providerClient.close();
        }
        providerClient = deviceContext.getContentResolver().acquireContentProviderClient(authority);
    }

    /**
     * key is used only in the log message. Failures are logged, never rethrown.
     */
    public void deleteValue(String key, Uri uri) {
        try {
            providerClient.delete(uri, null, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception removing key " + key, e);

            reconnectClient();
        }
    }

    public Bundle getAllValues() {
        // Cleared first so that keys dropped from the manifest, or from an array whose stored
        // length shrank, do not linger.
        values.clear();

        RestrictionsManager mgr = (RestrictionsManager) deviceContext.getSystemService(Context.RESTRICTIONS_SERVICE);
        List<RestrictionEntry> restrictions = mgr == null ? null : mgr.getManifestRestrictions(deviceContext.getApplicationContext().getPackageName());

        // troll through the manifest restrictions and cache them
        if (restrictions != null) {
            for (RestrictionEntry restriction : restrictions) {
                storeRestriction(restriction.getKey(), restriction);
            }
        }
        // This is read through getDefaultBoolean, so the call throws RuntimeException for a client
        // whose authority is not the caller's package. It also overrides any manifest entry of the
        // same name.
        values.putBoolean("sam_enabled", getDefaultBoolean("sam_enabled"));
        // A copy is returned because values is reused and cleared on the next call.
        return values.deepCopy();
    }

    /**
     * close the provider.
     */
    @Override
    public void close() {
        // After close, defaults and deviceContext are null, so getDefault* calls and reconnects
        // fail. The object must not be reused.
        if (providerClient != null) {
            providerClient.close();
            providerClient = null;
        }
        deviceContext = null;
        defaults = null;
    }

    /**
     * Get the value for a preference with a given key, falling back to the manifest default.
     *
     * @param key to lookup.
     * @return the value for the key
     */
    public boolean getDefaultBoolean(String key) {
        ensureOwnAuthority();

        return queryBoolean(key, defaults.getBoolean(key));
    }

    /**
     * Gets the value for a preference with a given key.
     *
     * @param key          to lookup.
     * @param defaultValue to lookup.
     * @return the value for the key
     */
    public boolean queryBoolean(String key, boolean defaultValue) {
        boolean result = defaultValue;

        // Each type has its own code in this class: 1 string, 2 int, 3 long, 4 boolean. Each
        // setter uses the same code as the matching query.
        Uri uri = MultiProvider.getContentUri(authority, key, 4);
        Bundle bundle = new Bundle();
        // The fallback is also sent to the provider as the defaultValue query argument, while
        // result keeps it locally.
        bundle.putBoolean("defaultValue", defaultValue);

        Cursor cursor;
        try {
            cursor = providerClient.query(uri, null, bundle, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type boolean", e);

            reconnectClient();

            /** return the defaultValue on failure */
            return result;
        }

        // The fallback is returned for a null cursor, an empty cursor, a missing value column or a
        // read error. Every cursor obtained is closed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    int ret = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
                    // only a stored 1 counts as true
                    result = ret == 1;
                } catch (Exception e) {
                    Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type boolean", e);
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get the value for an integer, falling back to the manifest default.
     *
     * @param key to lookup.
     * @return the value for the key
     */
    public int getDefaultInt(String key) {
        ensureOwnAuthority();

        return queryInt(key, defaults.getInt(key));
    }

    /**
     * Get a value for a key
     *
     * @param key          to lookup.
     * @param defaultValue returned when no value is found.
     * @return the value for the key
     */
    public int queryInt(String key, int defaultValue) {
        int result = defaultValue;

        Uri uri = MultiProvider.getContentUri(authority, key, 2);
        Bundle bundle = new Bundle();
        bundle.putInt("defaultValue", defaultValue);
        Cursor cursor;
        try {
            cursor = providerClient.query(uri, null, bundle, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type integer", e);

            reconnectClient();

            /** return the defaultValue on failure */
            return result;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    result = cursor.getInt(cursor.getColumnIndexOrThrow("value"));
                } catch (Exception e) {
                    Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type integer", e);
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get the value for a long, falling back to the manifest default.
     *
     * @param key to lookup.
     * @return the value for the key
     */
    public long getDefaultLong(String key) {
        ensureOwnAuthority();

        return queryLong(key, defaults.getLong(key));
    }

    /**
     * Get a value for a key
     *
     * @param key          to lookup.
     * @param defaultValue returned when no value is found.
     * @return the value for the key
     */
    public long queryLong(String key, long defaultValue) {
        long result = defaultValue;

        Uri uri = MultiProvider.getContentUri(authority, key, 3);
        Bundle bundle = new Bundle();
        bundle.putLong("defaultValue", defaultValue);
        Cursor cursor;
        try {
            cursor = providerClient.query(uri, null, bundle, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type long", e);

            reconnectClient();

            /** return the defaultValue on failure */
            return result;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    result = cursor.getLong(cursor.getColumnIndexOrThrow("value"));
                } catch (Exception e) {
                    Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type long", e);
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Get the value for a string, falling back to the manifest default.
     *
     * @param key to lookup.
     * @return the value for the key
     */
    public String getDefaultString(String key) {
        ensureOwnAuthority();

        return queryString(key, defaults.getString(key));
    }

    /**
     * Get a value for a key
     *
     * @param key          to lookup.
     * @param defaultValue returned when no value is found.
     * @return the value for the key
     */
    public String queryString(String key, String defaultValue) {
        String result = defaultValue;

        Uri uri = MultiProvider.getContentUri(authority, key, 1);
        Bundle bundle = new Bundle();
        bundle.putString("defaultValue", defaultValue);
        Cursor cursor;
        try {
            cursor = providerClient.query(uri, null, bundle, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type string", e);

            reconnectClient();

            /** return the defaultValue on failure */
            return result;
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    result = cursor.getString(cursor.getColumnIndexOrThrow("value"));
                    // A stored null reads back as defaultValue, so null cannot be told apart from
                    // an absent value.
                    if (result == null) {
                        result = defaultValue;
                    }
                } catch (Exception e) {
                    Log.e("SlnkContentProvider", TAG + "exception getting value for key " + key + " of type string", e);
                } finally {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * function checks if boolean field exists or not in content provider.
     *
     * @param key name of the field to check
     * @return true if field exist false otherwise
     */
    public boolean hasField(String key) {
        ensureOwnAuthority();
        // Only the boolean type code is checked.
        int type = 4;

        Uri uri = MultiProvider.getContentUri(authority, key, type);
        Bundle bundle = new Bundle();
        bundle.putString("defaultValue", "");
        Cursor cursor;
        try {
            cursor = providerClient.query(uri, null, bundle, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + ": isBooleanFieldExist: exception getting value for key " + key + " of type " + type, e);

            reconnectClient();

            return false;
        }

        // Present means the provider returned any cursor, even one with no rows. The row itself is
        // never read.
        boolean ret = (cursor != null);

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }

    /**
     * Set the value for a preference with a given key.
     *
     * @param key   to set.
     * @param value to use.
     */
    public void setBoolean(String key, boolean value) {
        Uri uri = MultiProvider.getContentUri(authority, key, 4);
        // This local shadows the values cache field, which the setters never update. A change
        // shows in the cache only after the next getAllValues.
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        try {
            // Failures are logged and trigger a reconnect. The caller is not told, and the write
            // is not retried.
            providerClient.update(uri, values, null, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception setting value for key " + key + " of type boolean", e);

            reconnectClient();
        }
    }

    /**
     * Set the value for an integer.
     *
     * @param key   to set.
     * @param value to use.
     */
    public void setInt(String key, int value) {
        Uri uri = MultiProvider.getContentUri(authority, key, 2);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        try {
            providerClient.update(uri, values, null, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception setting value for key " + key + " of type integer", e);

            reconnectClient();
        }
    }

    /**
     * Set the value for a preference with a given key.
     *
     * @param key   to set.
     * @param value to use.
     */
    public void setString(String key, String value) {
        Uri uri = MultiProvider.getContentUri(authority, key, 1);
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);

        try {
            providerClient.update(uri, values, null, null);
        } catch (Exception e) {
            Log.e("SlnkContentProvider", TAG + "exception setting value for key " + key + " of type string", e);

            reconnectClient();
        }
    }
}
