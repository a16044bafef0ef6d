package app.config;

import android.content.Context;
import android.content.RestrictionEntry;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Handy utilities class for restrictions.
 */
public abstract class RestrictionUtils {

    /**
     * Slots of the list passed to writeConfigsToFile. Each slot holds a Set<String> of keys.
     */
    private final static Integer IDX_EXCLUDED = 0;  // index to excluded fields in the writeConfigsToFile array
    private final static Integer IDX_STRING = 1;    // index to string fields in the writeConfigsToFile array
    private final static Integer IDX_BOOLEAN = 2;   // index to boolean fields in the writeConfigsToFile array
    private final static Integer IDX_INT = 3;   // index to integer fields in the writeConfigsToFile array
    private final static Integer IDX_LONG = 4;  // index to long fields in the writeConfigsToFile array

    /**
     * Get the restrictions for this user
     * @param context caller
     * @return a bundle with current restrictions
     */
    public static Bundle getApplicationRestrictions(Context context) {
        RestrictionsManager mgr = getRestrictionsManager(context);
        return mgr.getApplicationRestrictions();
    }

    /**
     * Get just the field name from a multi-nested index name
     * @param key inbound key
     * @return field name
     */
    public static String getLastSegment(String key) {
        // Example: "servers+0+host" gives "host". A key with no '+' gives "", not the key itself.
        // split drops trailing empty parts, so "a+" also gives "".
        int idx;
        String [] keys = key.split("\\+");
        if ((idx = keys.length) > 1) {
            return keys[idx-1];
        }

        return "";
    }

    /**
     * Get string array as a comma separated list
     * @param entry which contains the list of strings
     * @return comma separated list as a string
     */
    public static String joinSelectedStrings(RestrictionEntry entry) {
        // Example: selected "a" and "b" give "a,b", and no selection gives "". A selected value
        // containing a comma cannot be told apart after joining.
        if (entry.getAllSelectedStrings() != null) {
            return String.join(",", entry.getAllSelectedStrings());
        }

        return "";
    }

    /**
     * Get the list of restrictions from the manifest
     * @return the list of restrictions
     */
    public static List getManifestRestrictionList(Context context) {
        return RestrictionUtils.getRestrictionsManager(context)
                .getManifestRestrictions(context.getApplicationContext().getPackageName());
    }

    /**
     * Get the manifest restrictions as an array
     * @return the array of restrictions
     */
    public static RestrictionEntry[] getManifestRestrictionArray(Context context) {
        List<RestrictionEntry> list;
        // Returns an empty array, never null, when the manifest has no restrictions, so callers
        // can iterate directly.
        RestrictionEntry[] restrictionsArray = new RestrictionEntry[0];

        list = RestrictionUtils.getRestrictionsManager(context)
                .getManifestRestrictions(context.getApplicationContext().getPackageName());

        if (list != null) {
            restrictionsArray = list.toArray(restrictionsArray);
        }

        return restrictionsArray;
    }

    /**
     * Get the key prefix: every segment but the last, each followed by the delimiter
     * @param key to deal with
     * @return the prefix, or an empty string if the key has a single segment
     */
    public static String getParentPrefix(String key) {
        // Example: "servers+0+net" gives "servers+0+", and a single-segment key gives "".
        int idx;
        String [] keys = key.split("\\+");
        String ret = "";
        String last = "";

        idx = keys.length;
        if (idx > 1) {
            last = keys[idx - 1];
        }

        if (!last.isEmpty()) {
            for (int i = 0; i < (idx-1); i++) {
                if (!ret.isEmpty()) {
                    ret += (keys[i] + "+");
                }
                else {
                    ret = (keys[i] + "+");
                }
            }
        }

        return ret;
    }

    /**
     * Finds an entry either based on key, or based on embedded objects
     * @param key based on the manifest entry key name
     * @param e is the array of restrictions to search
     * @return null if not found else the restriction entry
     */
    public static RestrictionEntry findEntry(String key, RestrictionEntry[] e) {
        RestrictionEntry entry = null;
        String tmp2;
        String tmpStr = getLastSegment(key);

        // Only the last segment is matched, so "servers+0+net" searches for "net".
        tmp2 = !tmpStr.isEmpty()?tmpStr:key;

        // Only bundle and bundle-array entries are compared or searched into. The first match in
        // depth-first order wins, and null means none.
        for (RestrictionEntry module : e) {
            if (module.getType() == RestrictionEntry.TYPE_BUNDLE || module.getType() == RestrictionEntry.TYPE_BUNDLE_ARRAY) {
                if (tmp2.equals(module.getKey())) {
                    return module;
                }
                if ((entry = findEntry(tmp2, module.getRestrictions())) != null) {
                    return entry;
                }
            }
        }
        return entry;
    }

    /**
     * Get the restrictions manager
     * @param context caller
     * @return which we need from our context
     */
    public static RestrictionsManager getRestrictionsManager(Context context) {
        return (RestrictionsManager) context.getSystemService(Context.RESTRICTIONS_SERVICE);
    }

    /**
     * listFieldExcludesArray needs at least five slots in IDX_ order and, when there are values, a
     * non-null excluded set. Any failure is caught after the old file is deleted, so no file is
     * left. This includes the RuntimeException from getDefault* when the client's authority is not
     * this package.
     */
    public static void writeConfigsToFile(Context context, RestrictionProviderClient restrictionProviderClient,
                                           ArrayList listFieldExcludesArray) {
        Log.d("SlnkUtility", "writeAppDiskConfigsToFile:getFilesDir: " + context.getFilesDir().getAbsolutePath());
        File filePath = new File(context.getFilesDir(),"configs");
        if(!filePath.exists()) {
            filePath.mkdir(); //Creating an internal dir;
        }

        try {
            String prefFile = "";
            // Example: package a.b.c writes configs/a_b_c_configs.txt under the files directory.
            String pckName = context.getPackageName().replaceAll("\\.", "_");
            File file = new File(filePath, pckName + "_configs.txt");
            if (file.exists()) {
                file.delete();
            }

            Bundle results = restrictionProviderClient.getAllValues();
            if (results != null && results.size() > 0) {
                Set<String> excludeSet = (Set<String>)listFieldExcludesArray.get(IDX_EXCLUDED);
                for (String key : results.keySet()) {
                    if (!excludeSet.contains(key)) {
                        // Each line is "key: value". Array entries appear with their '+' keys.
                        String data = key + ": " + results.get(key).toString();
                        prefFile += data + "\n";
                    }
                }
            }

            // The typed sets are appended after the dump, so a key listed there and not excluded
            // appears twice.
            Set<String> stringSet = (Set<String>)listFieldExcludesArray.get(IDX_STRING);
            if (stringSet != null && stringSet.size() > 0) {
                for (String key : stringSet) {
                    String data = restrictionProviderClient.getDefaultString(key);
                    if (data != null) {
                        // A null string is written as "key: " with an empty value.
                        prefFile += key + ": " + data;
                    }
                    else {
                        prefFile += key + ": ";
                    }
                    prefFile += "\n";
                }
            }

            Set<String> booleanSet = (Set<String>)listFieldExcludesArray.get(IDX_BOOLEAN);
            if (booleanSet != null && booleanSet.size() > 0) {
                for (String key : booleanSet) {
                    String data = key + ": " + ((Boolean) restrictionProviderClient.getDefaultBoolean(key)).toString();
                    prefFile += data + "\n";
                }
            }

            Set<String> intSet = (Set<String>)listFieldExcludesArray.get(IDX_INT);
            if (intSet != null && intSet.size() > 0) {
                for (String key : intSet) {
                    String data = key + ": " + ((Integer) restrictionProviderClient.getDefaultInt(key)).toString();
                    prefFile += data + "\n";
                }
            }

            Set<String> longSet = (Set<String>)listFieldExcludesArray.get(IDX_LONG);
            if (longSet != null && longSet.size() > 0) {
                for (String key : longSet) {
                    String data = key + ": " + ((Long) restrictionProviderClient.getDefaultLong(key)).toString();
                    prefFile += data + "\n";
                }
            }

            try (FileWriter writer = new FileWriter(file)) {
                writer.append(prefFile);
                writer.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
