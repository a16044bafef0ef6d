/*
 * Mirrors the app's managed configuration (application restrictions) into a
 * content-provider-backed store and decides whether the app's own UI may edit that configuration.
 * start() registers a receiver for restriction-change broadcasts and an observer on the
 * sam_enabled field, seeds the store from the manifest restriction entries, then works out who the
 * configurer is. Each restrictions broadcast walks the manifest entries again through applyEntry,
 * which recurses into bundles and bundle arrays, writes only changed values and records their keys
 * in updatedKeys. broadcastUpdates then sends those keys in one intent and empties the set. Bundle
 * arrays keep their element count under a "_length" key, and lengthCache holds the last known
 * count so that a shrinking array can have its orphaned elements deleted.
 */
package app.config;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionEntry;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.welviro.slnkcontentprovider.MultiProvider;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagedConfigHelper {
    private static final String CLASS_NAME = MethodHandles.lookup().lookupClass().getSimpleName();
    private static String TAG = "SlnkContentProvider";
    /**
     * Action of the broadcast, limited to this package, that determineConfigurer sends after each
     * recomputation of uiEditable.
     */
    public static String UPDATE_UI_ACTION = "com.welviro.intent.action.UPDATE_UI_EDITABLE";
    /**
     * Keys that the log helpers replace with a "not logging" line instead of printing their
     * values.
     */
    private final Set hiddenKeys;
    /**
     * Maps "<array key>_length" to the element count last seen for that bundle array.
     * initializeEntry fills it and trimArray rewrites it; a missing entry makes trimArray return
     * without deleting anything.
     */
    private final Map lengthCache;
    /**
     * Name-matching rules read by isConfigurationValid; while the list is empty, every
     * configuration counts as valid.
     */
    private final List<ValidationKey> validationKeys;
    /**
     * Device-protected storage context made in the constructor; the store, receiver registration,
     * content resolver and restriction reads all go through it.
     */
    private final Context context;
    private final RestrictionProviderClient store;
    private final String packageName;
    /**
     * Keys written since the last broadcast; updateInt, updateString and updateBoolean add to it
     * and broadcastUpdates empties it.
     */
    private final Set updatedKeys;
    /**
     * Set by start() and registerSamObserver(); they stay null until start() runs.
     */
    private BroadcastReceiver receiver;
    private SamContentObserver samObserver;
    private ContentResolver resolver;

    /* SamContentObserver instance receives notifications of changes to sam_enabled in the content provider. */
    class SamContentObserver extends ContentObserver {
        public SamContentObserver(Handler handler) {
            super(handler);
        }

        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        // Called when a notification of changes to sam_enabled occurs
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // The value is read here only for the log line; determineConfigurer queries the store
            // again on its own.
            boolean updatedValue = store.queryBoolean("sam_enabled", false);
            Log.d(TAG, "SamContentObserver.onChange" + " Key:" + "sam_enabled" + " , Updated value:" + updatedValue);
            // Change of SAM state can affect the configurer of the UI - this method determines who
            determineConfigurer();
        }
    }

    /**
     * How a ValidationKey's text is compared with a boolean restriction's key in validateEntry:
     * substring, exact match, prefix or suffix.
     */
    public enum MatchType {
        CONTAINS,
        EQUALS,
        STARTS_WITH,
        ENDS_WITH,
    }

    /**
     * One validation rule that pairs a match type with the text to match; for example STARTS_WITH
     * "enable_" matches the key "enable_wifi".
     */
    public static class ValidationKey {
        private final MatchType type;
        private final String value;

        public ValidationKey(MatchType type, String value) {
            this.type = type;
            this.value = value;
        }

        public String getValue() { return this.value; }

        public MatchType getType() { return type; }

    }

    /**
     * Binds the store and package name to the device-protected storage context; nothing is
     * registered or read from restrictions until start().
     */
    public ManagedConfigHelper(Context context) {
        this.hiddenKeys = new HashSet<>();
        this.updatedKeys = new HashSet<>();
        this.lengthCache = new HashMap<>();
        this.validationKeys = new ArrayList<>();
        this.context = context.createDeviceProtectedStorageContext();
        this.store = new RestrictionProviderClient(this.context);
        this.packageName = this.context.getPackageName();
        Log.d(TAG, CLASS_NAME + ".ManagedConfigHelper Constructor invoked");
    }

    /**
     * Package-level static bridges to private members; runUpdate and updateConfigurer are what the
     * receiver created in start() calls.
     */
    static RestrictionProviderClient getStore(ManagedConfigHelper managedConfigHelper) {
        return managedConfigHelper.store;
    }

    static void updateConfigurer(ManagedConfigHelper managedConfigHelper) {
        managedConfigHelper.determineConfigurer();
    }

    static void runUpdate(ManagedConfigHelper managedConfigHelper) {
        managedConfigHelper.updateContentProvider();
    }

    static String getTag() {
        return TAG;
    }

    /**
     * Applies each child of a nested bundle under a key built from
     * RestrictionUtils.getParentPrefix(prefix) followed by the child's key, so every nested
     * setting gets its own store key.
     */
    private void applyEntries(String prefix, Bundle bundle, RestrictionEntry[] entries) {
        prefix = RestrictionUtils.getParentPrefix(prefix);

        for (RestrictionEntry entry : entries) {
            applyEntry(prefix + entry.getKey(), bundle, entry);
        }
    }

    /**
     * Finds one restriction's value in bundle and writes it through the update method for its
     * type, recursing for bundles and bundle arrays. The lookup uses the last segment of key when
     * that segment is non-empty, otherwise the whole key.
     */
    private void applyEntry(String key, Bundle bundle, RestrictionEntry entry) {
        Object value = null;
        String restrictionName = RestrictionUtils.getLastSegment(key);
        if (bundle != null) {
            if (restrictionName.isEmpty()) {
                if (bundle.containsKey(key)) {
                    value = bundle.get(key);
                }

                // Only a string entry whose full key is missing turns into "", so its stored
                // string is overwritten with empty; every other type stays null.
                if (value == null) {
                    switch (entry.getType()) {
                        case RestrictionEntry.TYPE_STRING -> value = "";
                    }
                }
            } else {
                if (bundle.containsKey(restrictionName)) {
                    value = bundle.get(restrictionName);
                }
            }
        }

        // A missing bundle array is emptied through trimArray(key, true), which deletes every
        // cached element; missing values of other types leave the store untouched.
        if (value == null) {
            if (entry.getType() == RestrictionEntry.TYPE_BUNDLE_ARRAY) {
                this.trimArray(key, true);
            }
            Log.d(TAG, key + " does not exist or has not been configured or has been unconfigured");
        }

        if (value != null) {
            switch (entry.getType()) {
                // TYPE_NULL falls through to the string case, so its value is cast to String.
                case RestrictionEntry.TYPE_NULL:
                case RestrictionEntry.TYPE_STRING:
                    this.updateString(key, (String) value, entry.getSelectedString());
                    break;
                case RestrictionEntry.TYPE_BOOLEAN:
                    this.updateBoolean(key, (Boolean) value, entry.getSelectedState());
                    return;
                case RestrictionEntry.TYPE_CHOICE:
                    // A choice value can arrive as a String[]; only its first element is stored.
                    if (value instanceof String[]) {
                        this.updateString(key, ((String[]) value)[0], entry.getSelectedString());
                    } else {
                        this.updateString(key, (String) value, entry.getSelectedString());
                    }

                    return;
                case RestrictionEntry.TYPE_CHOICE_LEVEL:
                default:
                    break;
                case RestrictionEntry.TYPE_MULTI_SELECT:
                    // A multi-select is stored as one comma-joined string, so {"a","b"} becomes
                    // "a,b". The comparison default is the entry's selections joined the same way.
                    this.updateString(key, String.join(",", (String[]) value), RestrictionUtils.joinSelectedStrings(entry));
                    return;
                case RestrictionEntry.TYPE_INTEGER:
                    int intValue;
                    // A value that is not an Integer falls back to the manifest int value instead
                    // of failing the update.
                    try {
                        intValue = (Integer) value;
                    } catch (ClassCastException e) {
                        intValue = entry.getIntValue();
                    }

                    this.updateInt(key, intValue, entry.getIntValue());
                    break;
                case RestrictionEntry.TYPE_BUNDLE:
                    if (bundle != null) {
                        Bundle nested;
                        // Same key rule as the value lookup above; when no nested bundle is found,
                        // nothing is written for it.
                        if (restrictionName.isEmpty()) {
                            nested = bundle.getBundle(key);
                        } else {
                            nested = bundle.getBundle(restrictionName);
                        }

                        if (nested != null) {
                            this.applyEntries(key, nested, entry.getRestrictions());
                            return;
                        }
                    }
                    break;
                case RestrictionEntry.TYPE_BUNDLE_ARRAY:
                    if (bundle != null) {
                        Parcelable[] parcelables;
                        if (restrictionName.isEmpty()) {
                            parcelables = bundle.getParcelableArray(key);
                        } else {
                            parcelables = bundle.getParcelableArray(restrictionName);
                        }

                        // A found array is handed to applyBundleArray with key as the element
                        // prefix; otherwise nothing is stored.
                        if (parcelables != null) {
                            this.applyBundleArray(key, parcelables, entry.getRestrictions());
                            return;
                        }
                        break;
                    }
            }
        }
    }

    /**
     * Reads the stored int with the manifest default as fallback, writes only on change and marks
     * the key as updated.
     */
    private void updateInt(String key, Integer updatedValue, Integer defaultValue) {
        int curValue = this.store.queryInt(key, defaultValue);
        logUpdate(key, curValue, updatedValue);
        if (curValue != updatedValue) {
            this.store.setInt(key, updatedValue);
            this.updatedKeys.add(key);
        }

        // When an array's "_length" key shrinks, for example "servers_length" from 3 to 1,
        // trimArray("servers", false) removes the elements that are no longer covered.
        if (key.endsWith("_length") && updatedValue < curValue) {
            trimArray(key.substring(0, key.length() - "_length".length()), false);
        }

    }

    private void updateString(String key, String updatedValue, String defaultValue) {
        String curValue = this.store.queryString(key, defaultValue);
        Log.d(TAG, "updateString: key:" + key + ",updatedValue:" + updatedValue);

        // The comparison uses the normalized form, so an incoming "0x10" matches a stored "16" and
        // is not treated as a change.
        updatedValue = normalizeValue(updatedValue);
        logUpdate(key, curValue, updatedValue);
        if (!curValue.equals(updatedValue)) {
            this.store.setString(key, updatedValue);
            this.updatedKeys.add(key);
        }

    }

    /**
     * Returns true as soon as any boolean restriction whose key matches a validation key is true,
     * searching nested bundles depth-first. Entries of any other type give false.
     */
    private boolean validateEntry(RestrictionEntry entry, Bundle bundle) {
        boolean value = false;
        if (entry.getType() == RestrictionEntry.TYPE_BUNDLE) {
            RestrictionEntry[] restrictions = entry.getRestrictions();

            for (RestrictionEntry restriction : restrictions) {
                // The nested bundle is looked up under this entry's own key; a missing or empty
                // nested bundle skips the child.
                Bundle nestedBundle = bundle.getBundle(entry.getKey());
                if (nestedBundle != null && !nestedBundle.isEmpty()) {
                    value = this.validateEntry(restriction, nestedBundle);
                    if (value) {
                        return true;
                    }
                }
            }
        } else if (entry.getType() == RestrictionEntry.TYPE_BOOLEAN) {
            String finalKey = entry.getKey();
            boolean anyMatchedKey = validationKeys.stream().anyMatch(validationKey -> {
                if (validationKey.getType() == MatchType.CONTAINS) {
                    return finalKey.contains(validationKey.getValue());
                }
                if (validationKey.getType() == MatchType.STARTS_WITH) {
                    return finalKey.startsWith(validationKey.getValue());
                }
                if (validationKey.getType() == MatchType.ENDS_WITH) {
                    return finalKey.endsWith(validationKey.getValue());
                }
                if (validationKey.getType() == MatchType.EQUALS) {
                    return finalKey.equals(validationKey.getValue());
                }
                return false;
            });
            // A matching key that is absent from the bundle falls back to the store's default
            // boolean; a non-Boolean value leaves the result false.
            if (anyMatchedKey) {
                Object curValue = bundle.get(finalKey);
                if (curValue == null) {
                    value = this.store.getDefaultBoolean(finalKey);
                } else if (curValue instanceof  Boolean) {
                    value = (Boolean)curValue;
                }

                logValidatedValue(finalKey, value);
            }
        }
        return value;
    }

    /**
     * The order matters: listeners are registered, then the store is seeded, then uiEditable is
     * computed from the seeded state. Each broadcast runs the update before the configurer for the
     * same reason.
     */
    public void start() {
        Log.d(TAG, CLASS_NAME + ".initializeManagedConfiguration Initializing managed Configuration " );
        IntentFilter filter = new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
        // An update from Managed Configurations or one of its simulators will invoke this
        BroadcastReceiver receiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                runUpdate(ManagedConfigHelper.this);
                updateConfigurer(ManagedConfigHelper.this);
            }
        };
        this.receiver = receiver;
        context.registerReceiver(receiver, filter);
        registerSamObserver();
        initializeContentProvider();
        determineConfigurer();
    }

    /**
     * Keys are added before start(), so validation already gates the first initialization.
     */
    public void registerValidationKeys(List<ValidationKey> validationKeys) {
        this.validationKeys.addAll(validationKeys);
        this.start();
    }

    /**
     * Only top-level TYPE_BUNDLE entries are examined, and the result starts as true, so a
     * manifest without bundle entries passes. With keys [EQUALS "enabled"] and restrictions
     * {"cfg": {"enabled": false}}, validateEntry returns false and neither initialization nor
     * update applies anything. A null or empty bundle counts as valid.
     */
    public boolean isConfigurationValid(List<RestrictionEntry> defaults, Bundle bundle) {
        if (validationKeys.isEmpty()) {
            Log.d(TAG, "isEMMConfigurationValid" + ": App don't configure validation keys, so do not validate app restriction data.");
            return true;
        }
        boolean value = true;
        if (bundle != null && !bundle.isEmpty()) {
            Iterator iterator = defaults.iterator();

            while(iterator.hasNext()) {
                RestrictionEntry entry = (RestrictionEntry)iterator.next();
                if (entry.getType() == RestrictionEntry.TYPE_BUNDLE) {
                    value = this.validateEntry(entry, bundle);
                    if (value) {
                        Log.d(TAG, "isEMMConfigurationValid" + ": returning true");
                        return true;
                    }
                }
            }
            Log.d(TAG, "isEMMConfigurationValid" + ": " + value);
        } else {
            Log.d(TAG, "isEMMConfigurationValid" + ": App is not configured with EMM, so do not validate app restriction data.");
        }
        return value;
    }

    /**
     * Empties the restrictions bundle after it has been read; a null bundle is ignored.
     */
    private void clearBundle(Bundle bundle) {
        Log.d(TAG, CLASS_NAME + " clearBundle");
        if (bundle != null) {
            bundle.clear();
        }
    }

    /**
     * Deletes the stored value of element index under an array prefix, using the key
     * "prefix+index+childKey" and the provider URI number that this switch pairs with each value
     * type. Nested bundles delete each child under the same prefix and index.
     */
    private void deleteEntry(String prefix, RestrictionEntry entry, int index) {
        String  key = prefix + "+" + index + "+" + entry.getKey();
        Log.d(TAG, key + " is being deleted");
        switch (entry.getType()) {
            case RestrictionEntry.TYPE_NULL:
            case RestrictionEntry.TYPE_CHOICE:
            case RestrictionEntry.TYPE_MULTI_SELECT:
            case RestrictionEntry.TYPE_STRING:
                this.store.deleteValue(key, MultiProvider.buildUri(this.packageName, key, 1));
                break;
            case RestrictionEntry.TYPE_BOOLEAN:
                this.store.deleteValue(key, MultiProvider.buildUri(this.packageName, key, 4));
                break;
            case RestrictionEntry.TYPE_CHOICE_LEVEL:
            default:
                break;
            case RestrictionEntry.TYPE_INTEGER:
                this.store.deleteValue(key, MultiProvider.buildUri(this.packageName, key, 2));
                break;
            case RestrictionEntry.TYPE_BUNDLE:
                RestrictionEntry[] restrictions = entry.getRestrictions();

                for (RestrictionEntry restriction : restrictions) {
                    this.deleteEntry(prefix, restriction, index);
                }
                break;
            case RestrictionEntry.TYPE_BUNDLE_ARRAY:
                // The nested array's length key is derived from this element's key, for example
                // "servers+0+ports_length".
                String arrayKey = key + "_length";
                int length = this.store.queryInt(arrayKey, 0);
                // With no stored length, the children are deleted under the outer prefix and index
                // instead.
                if (length > 0) {
                    for (int i = 0; i < length; ++i) {
                        restrictions = entry.getRestrictions();
                        for (RestrictionEntry restriction : restrictions) {
                            this.deleteEntry(key, restriction, i);
                        }
                        this.store.setInt(arrayKey, 0);
                    }
                } else {
                    restrictions = entry.getRestrictions();
                    for (RestrictionEntry restriction : restrictions) {
                        this.deleteEntry(prefix, restriction, index);
                    }
                }
        }

    }

    /* An editable Content Provider field, "uiEditable" is set to either true or false according to
    who the configurer is (ME - whatever app this is configured in, SAM, or none)
    The logic for this is as follows:
    1. If there is a restriction (Managed Configurations) set, that takes precedence and the configuration will
    be disabled (READONLY mode)
    2. Otherwise, if SAM is enabled, then SAM will control the configuration, and the configuration will be
    disabled (READONLY mode)
    3. Otherwise, this application will control its own configuration, and it will be enabled. (READWRITE mode)*/
    private void determineConfigurer() {
        Boolean uiEditable;
        // The restrictions bundle takes precedence over sam_enabled; any non-empty bundle makes
        // the UI read-only.
        Bundle bundle = RestrictionUtils.getApplicationRestrictions(this.context);
        Intent intent;

        if (bundle != null && !bundle.isEmpty()) {
            uiEditable = false;
            Log.d(TAG, CLASS_NAME + ".determineConfigurer" + " Disable UI: Managed Configurations will control configuration");
        } else {
            if(this.store.queryBoolean("sam_enabled",false)) {
                uiEditable = false;
                Log.d(TAG, CLASS_NAME + ".determineConfigurer" + " Disable UI: SAM will control configuration");

            } else {
                uiEditable = true;
                Log.d(TAG, CLASS_NAME+ ".determineConfigurer"  + " Enable UI: Application will control its own configuration");


            }
        }

        // The flag is written before the broadcast, so anything receiving UPDATE_UI_ACTION reads
        // the new value.
        this.store.setBoolean("uiEditable", uiEditable);
        clearBundle(bundle);
        intent = new Intent(UPDATE_UI_ACTION);
        intent.setPackage(this.context.getPackageName());
        context.sendBroadcast(intent);
    }

    private String normalizeValue(String key) {
        // A lowercase "0x" prefix is decoded to decimal, so "0x1F" becomes "31". "0X1F", and an
        // invalid or out-of-range hex value such as "0xZZ", are kept as they are.
        try {
            return key != null && key.startsWith("0x") ? String.valueOf(Integer.decode(key)) : key;
        } catch (NumberFormatException e) {
            return key;
        }
    }

    /**
     * A restriction value always overwrites the store. Without one, the default is written back
     * only when the stored value already equals it, so with default true and stored false the
     * false is kept. initInt and initString follow the same rule.
     */
    private void initBoolean(String key, Boolean restrictionValue, boolean defaultValue) {
        boolean storedValue = this.store.queryBoolean(key, defaultValue);
        if (restrictionValue != null) {
            logInitialValue(key, restrictionValue);
            this.store.setBoolean(key, restrictionValue);
        } else {
            logInitialValues(key, defaultValue, storedValue);
            if (defaultValue == storedValue) {
                this.store.setBoolean(key, defaultValue);
            }
        }

    }

    /**
     * Seeds the store from the manifest entries when the configuration is valid. Unlike
     * updateContentProvider it records no updated keys and sends no broadcast, and the
     * restrictions bundle is cleared whether or not validation passed.
     */
    private void initializeContentProvider() {

        Bundle bundle;
        List defaults = RestrictionUtils.getManifestRestrictionList(this.context);
        if (defaults != null) {
            bundle = RestrictionUtils.getApplicationRestrictions(this.context);
            if (isConfigurationValid(defaults, bundle)) {
                Iterator iterator = defaults.iterator();

                while (iterator.hasNext()) {
                    RestrictionEntry entry = (RestrictionEntry) iterator.next();
                    this.initializeEntry(entry, bundle);
                }
            }

            this.clearBundle(bundle);
        } else {
            Log.e(TAG, CLASS_NAME + ".initializeContentProvider" + ": Could not get defaults!");
        }
    }

    private void initInt(String key, Integer restrictionValue, int defaultValue) {
        int storedValue = this.store.queryInt(key, defaultValue);
        if (restrictionValue != null) {
            logInitialValue(key, restrictionValue);
            this.store.setInt(key, restrictionValue);
        } else {
            logInitialValues(key, defaultValue, storedValue);
            if (defaultValue == storedValue) {
                this.store.setInt(key, defaultValue);
            }
        }

    }

    /**
     * Observes the boolean preference URI for sam_enabled under this package's authority,
     * including URIs beneath it. new Handler() binds to the calling thread's Looper, so start()
     * has to run on a thread that has one.
     */
    private void registerSamObserver() {
        String samEnabledUri = "content://" + this.packageName + "/boolean/preferences/" + "sam_enabled";
        Uri samEnabled = Uri.parse(samEnabledUri);
        this.resolver = this.context.getContentResolver();
        this.samObserver = new SamContentObserver(new Handler());
        this.resolver.registerContentObserver(samEnabled, true, this.samObserver);
    }

    /**
     * Same rule as initBoolean; a given value is hex-normalized before it is written.
     */
    private void initString(String key, String restrictionValue, String defaultValue) {
        String storedValue = this.store.queryString(key, defaultValue);
        if (restrictionValue != null) {
            storedValue = normalizeValue(restrictionValue);
            logInitialValue(key, storedValue);
            this.store.setString(key, storedValue);
        } else {
            logInitialValues(key, defaultValue, storedValue);
            if (defaultValue.equals(storedValue)) {
                this.store.setString(key, defaultValue);
            }
        }

    }

    /**
     * Each log helper checks hiddenKeys first, so values of hidden keys are replaced by a
     * placeholder line.
     */
    private void logUpdate(String key, Object curValue, Object updatedValue) {
        if (this.hiddenKeys.contains(key)) {
            Log.d(TAG, CLASS_NAME + ".updateContentProvider" + " not logging hidden Key: " + key);
        } else {
            Log.d(TAG, CLASS_NAME + ".updateContentProvider" + " Key:" + key + " , Current value:" + curValue + " , Updated value:" + updatedValue);
        }

    }

    private void logInitialValue(Object key, Object restrictionValue) {
        if (this.hiddenKeys.contains(key)) {
            Log.d(TAG, CLASS_NAME + ".initializeContentProvider" + " not logging value for hidden Key: " + key);
        } else {
            Log.d(TAG, CLASS_NAME + ".initializeContentProvider" + " Key:" + key + " , App Restriction value:" + restrictionValue);
        }

    }

    private void logInitialValues(Object key, Object defaultValue, Object storedValue) {
        if (this.hiddenKeys.contains(key)) {
            Log.d(TAG, CLASS_NAME + ".initializeContentProvider" + " not logging value for hidden Key: " + key);
        } else {
            Log.d(TAG, CLASS_NAME + ".initializeContentProvider" + " Key:" + key + " , Default Value:" + defaultValue);
            Log.d(TAG, CLASS_NAME + ".initializeContentProvider" + " Key:" + key + " , Current value:" + storedValue);
        }

    }

    private void logValidatedValue(String key, Object curValue) {
        if (this.hiddenKeys.contains(key)) {
            Log.d(TAG, CLASS_NAME + ".logValidatedKey" + " not logging hidden Key: " + key);
        } else {
            Log.d(TAG, CLASS_NAME + ".logValidatedKey" + " Key:" + key + " , Current value:" + curValue);
        }

    }

    /**
     * Each value comes from the bundle when its key exists, otherwise from the store's getDefault*
     * result, and is passed as the restriction value, with the manifest default as the default.
     */
    private void initializeEntry(RestrictionEntry entry, Bundle bundle) {
        String key = entry.getKey();
        String[] selectedValues;
        String strValue;
        Bundle nested;
        // A null bundle makes every key count as absent, so children of a missing nested bundle
        // fall back to store defaults.
        boolean exists = bundle != null && bundle.containsKey(key);

        switch (entry.getType()) {
            case RestrictionEntry.TYPE_NULL:
            case RestrictionEntry.TYPE_CHOICE:
            case RestrictionEntry.TYPE_STRING:
                this.initString(key, exists ? bundle.getString(key) : this.store.getDefaultString(key), entry.getSelectedString());
                break;
            case RestrictionEntry.TYPE_BOOLEAN:
                this.initBoolean(key, exists ? bundle.getBoolean(key) : this.store.getDefaultBoolean(key), entry.getSelectedState());
                break;
            case RestrictionEntry.TYPE_CHOICE_LEVEL:
            default:
                break;
            case RestrictionEntry.TYPE_MULTI_SELECT:
                if (exists) {
                    selectedValues = bundle.getStringArray(key);
                    // A key that is present but holds a null array is initialized to "".
                    strValue = selectedValues == null ? "" : String.join(",", selectedValues);
                } else {
                    strValue = this.store.getDefaultString(key);
                }

                selectedValues = entry.getAllSelectedStrings();
                this.initString(key, strValue, selectedValues != null && selectedValues.length != 0 ? String.join(",", selectedValues) : "");
                break;
            case RestrictionEntry.TYPE_INTEGER:
                this.initInt(key, exists ? bundle.getInt(key) : this.store.getDefaultInt(key), entry.getIntValue());
                break;
            case RestrictionEntry.TYPE_BUNDLE:
                nested = null;
                if (exists) {
                    nested = bundle.getBundle(key);
                }

                RestrictionEntry[] children = entry.getRestrictions();

                for (RestrictionEntry child : children) {
                    this.initializeEntry(child, nested);
                }
                break;
            case RestrictionEntry.TYPE_BUNDLE_ARRAY:
                // Bundle-array elements are not seeded here; only the stored length is cached, and
                // 0 is written when no length is stored yet.
                int storedUpperLimit = this.store.queryInt(key + "_length", 0);
                this.lengthCache.put(key + "_length", storedUpperLimit);
                if (storedUpperLimit == 0) {
                    this.store.setInt(key + "_length", storedUpperLimit);
                }
        }

    }

    /**
     * Sends one package-limited UPDATED_DATA intent whose "keys" extra holds every updated key,
     * then clears the set so the next update starts empty.
     */
    private void broadcastUpdates() {
        if (this.updatedKeys != null && !this.updatedKeys.isEmpty()) {
            Intent intent = new Intent("com.welviro.intent.action.UPDATED_DATA");
            intent.setPackage(this.context.getPackageName());
            // toArray returns a new array of full size when the array passed in is too small, so
            // every key is included.
            intent.putExtra("keys", (String[]) this.updatedKeys.toArray(new String[this.updatedKeys.size() - 1]));
            this.context.sendBroadcast(intent);
            this.updatedKeys.clear();
        }

    }

    /**
     * Deletes array elements from the new count up to the cached count. With empty true the new
     * count is 0, so every cached element goes; otherwise it is read through store.getDefaultInt.
     * With cached 3 and new 1, indexes 1 and 2 are deleted and 1 is cached.
     */
    private void trimArray(String parentKey, boolean empty) {
        String arrayKey = parentKey + "_length";
        int containerLimit = 0;
        //query the current array size stored in content provider
        if (!empty) {
            containerLimit = this.store.getDefaultInt(arrayKey);
        }


        int cachedLimit = -1;
        if (this.lengthCache.containsKey(arrayKey)) {
            cachedLimit = (Integer) this.lengthCache.get(arrayKey);
        }

        if (cachedLimit < 0) {//nothing ever set, so return
            return;
        }

        //indicates an array size reduction
        if (cachedLimit - containerLimit > 0) {
            // The manifest entry supplies the child definitions that deleteEntry needs in order to
            // know which keys to remove.
            RestrictionEntry entry = RestrictionUtils.findEntry(parentKey, RestrictionUtils.getManifestRestrictionArray(this.context));
            if (entry != null) {
                //clear out the orphaned values of the array prior to shrinking it
                for (int i = containerLimit; i < cachedLimit; ++i) {
                    this.deleteEntry(parentKey, entry, i);
                }
            } else {
                Log.d(TAG, parentKey + ": This Bundle array does not exist in your apps restrictions.xml");
            }
        }

        // The length key is written here only when the new count is 0.
        if (containerLimit == 0) {
            this.store.setInt(arrayKey, containerLimit);
        }

        //update the locally cached array size
        this.lengthCache.put(arrayKey, containerLimit);
    }

    /**
     * Runs on each restrictions broadcast and applies every top-level manifest entry under its own
     * key. broadcastUpdates runs even when defaults are missing or validation fails, and then
     * sends whatever keys were already collected.
     */
    private void updateContentProvider() {
        String methodName = ".updateContentProvider";
        Log.d(TAG, CLASS_NAME + methodName);
        List defaults = RestrictionUtils.getManifestRestrictionList(this.context);
        if (defaults != null) {
            Bundle bundle = RestrictionUtils.getApplicationRestrictions(this.context);
            if (isConfigurationValid(defaults, bundle)) {
                // Go through each entry in the manifest defaults, retrieve the corresponding value
                // from the application restrictions and update that in the provider.
                Iterator iterator = defaults.iterator();

                while (iterator.hasNext()) {
                    RestrictionEntry entry = (RestrictionEntry) iterator.next();
                    this.applyEntry(entry.getKey(), bundle, entry);
                }
            }

            // Clear the application restrictions bundle before broadcasting the updated keys
            this.clearBundle(bundle);
        } else {
            Log.e(TAG, CLASS_NAME  + methodName + ": Unable to get default entries!");
        }

        this.broadcastUpdates();
    }

    /**
     * Each element i and child entry produce a key such as "servers+1+host". The element bundle is
     * wrapped in a new bundle under the child's key, so applyEntry can find it through the key's
     * last segment.
     */
    private void applyBundleArray(String prefix, Parcelable[] bundleArray, RestrictionEntry[] entries) {
        for (int i = 0; i < bundleArray.length; ++i) {
            for (RestrictionEntry entry : entries) {
                String array_key = prefix + "+" + i + "+" + entry.getKey();
                Bundle fakeBundle = new Bundle();
                fakeBundle.putBundle(entry.getKey(), (Bundle) bundleArray[i]);
                this.applyEntry(array_key, fakeBundle, entries[0]);
            }
        }
        // The new length is stored before trimArray compares it with lengthCache and deletes the
        // surplus elements.
        this.store.setInt(prefix + "_length", bundleArray.length);
        this.trimArray(prefix, false);
    }

    /**
     * Unlike the int and string updates, this also writes when the field does not yet exist, so a
     * value equal to the default is still saved and reported.
     */
    private void updateBoolean(String key, Boolean updatedBoolean, Boolean defaultValue) {
        boolean curBoolean = this.store.queryBoolean(key, defaultValue);
        boolean exists = this.store.hasField(key);
        this.logUpdate(key, exists ? String.valueOf(curBoolean) : "Not exist", updatedBoolean);
        if (!exists || curBoolean != updatedBoolean) {
            this.store.setBoolean(key, updatedBoolean);
            this.updatedKeys.add(key);
        }

    }

}
