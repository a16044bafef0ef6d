package com.welviro.slnkcontentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Typed settings provider. URIs take the form content://<authority>/<type>/preferences/<key>,
 * with the type codes 1 string, 2 integer, 3 long and 4 boolean. Values live in the
 * device-protected "preferences" file, the one LocalPreferences reads, so they are there before
 * the user first unlocks the device.
 */
public class MultiProvider extends ContentProvider {
    private static final String[] TYPE_NAMES = {null, "string", "integer", "long", "boolean"};
    private UriMatcher matcher;
    private SharedPreferences prefs;

    public static Uri getContentUri(String authority, String key, int typeCode) {
        return Uri.parse("content://" + authority + "/" + TYPE_NAMES[typeCode] + "/preferences/" + key);
    }

    public static Uri buildUri(String packageName, String key, int typeCode) {
        return getContentUri(packageName, key, typeCode);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext().createDeviceProtectedStorageContext();
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        matcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (int code = 1; code < TYPE_NAMES.length; code++) {
            matcher.addURI(getContext().getPackageName(), TYPE_NAMES[code] + "/*/*", code);
        }
        return true;
    }

    /**
     * One row with column "value" when the key is stored, else null. A boolean reads as 1 or 0.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = matcher.match(uri);
        String key = uri.getLastPathSegment();
        if (code == UriMatcher.NO_MATCH || !prefs.contains(key)) {
            return null;
        }
        Object value;
        switch (code) {
            case 1:
                value = prefs.getString(key, null);
                break;
            case 2:
                value = prefs.getInt(key, 0);
                break;
            case 3:
                value = prefs.getLong(key, 0L);
                break;
            default:
                value = prefs.getBoolean(key, false) ? 1 : 0;
                break;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"}, 1);
        cursor.addRow(new Object[]{value});
        return cursor;
    }

    /**
     * Stores "value" under the key of the uri, creating the key, and notifies that uri.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = matcher.match(uri);
        if (code == UriMatcher.NO_MATCH) {
            return 0;
        }
        String key = uri.getLastPathSegment();
        SharedPreferences.Editor editor = prefs.edit();
        switch (code) {
            case 1:
                editor.putString(key, values.getAsString("value"));
                break;
            case 2:
                editor.putInt(key, values.getAsInteger("value"));
                break;
            case 3:
                editor.putLong(key, values.getAsLong("value"));
                break;
            default:
                editor.putBoolean(key, values.getAsBoolean("value"));
                break;
        }
        editor.apply();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (matcher.match(uri) == UriMatcher.NO_MATCH || !prefs.contains(key)) {
            return 0;
        }
        prefs.edit().remove(key).apply();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    /**
     * Values are written through update, which creates missing keys.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
