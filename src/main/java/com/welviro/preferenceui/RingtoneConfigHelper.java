/*
 * Process-wide cache of the device's audio tones, built by querying the MediaStore internal and
 * external audio tables. Rows are grouped into lists keyed by RingtoneManager type constants: one
 * list each for ringtone, notification and alarm, chosen by the row's flags, plus an all-tones
 * list. Construction marks the cache as loading and hands a ContextCallRunnable to MainThreadTask.
 * A load replaces the map, reports the all-tones map to the callback, and then marks the cache
 * loaded. A failed load resets the static instance so the next getInstance builds a new one. Title
 * and URI lookups read the current map, so they see empty or missing lists until a load has run.
 */
package com.welviro.preferenceui;

import settings.SlnkStrings;
import settings.ContextCallRunnable;

import asynctask.MainThreadTask;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RingtoneConfigHelper {
    private static final String tag = MethodHandles.lookup().lookupClass().getSimpleName();
    private static volatile RingtoneConfigHelper instance = null;

    public interface TonesCallback {
        void onTonesLoaded(Map<String, String> defaultTones);
    }

    /**
     * Raw map from Integer type constant to ArrayList of ToneEntry. The whole map is replaced on
     * each load.
     */
    Map tonesByType = new HashMap<Integer, ArrayList<ToneEntry>>();

    /**
     * The media row id is narrowed from long to int. uri is the row's content URI string and is
     * the value matched against in lookups.
     */
    private class ToneEntry {
        int id;
        String title;
        String uri;
        protected ToneEntry(int id, String title, String uri) {
            this.id = id;
            this.title = title;
            this.uri = uri;
        }
    }

    private final int stateNone = 0;
    private final int stateLoading = 1;
    private final int stateLoaded = 2;
    /**
     * stateLoading after construction and stateLoaded once a load has finished.
     */
    private int loadState = stateNone;

    private class ToneLoader {

        /**
         * Internal audio is queried before external, so the all-tones list holds internal rows
         * first.
         */
        private Uri[] mediaUris = new Uri[]{
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        };

        static Map queryTones(ToneLoader tl, Context context) {
            return tl.buildTonesByType(context);
        }

        private Map buildTonesByType(Context context){
            // All four lists are created up front, so get() on these four keys never returns null
            // in a freshly built map, even when every query fails.
            Map tonesByType = new HashMap<Integer, ArrayList<ToneEntry>>();
            tonesByType.put(RingtoneManager.TYPE_RINGTONE, new ArrayList<ToneEntry>());
            tonesByType.put(RingtoneManager.TYPE_NOTIFICATION, new ArrayList<ToneEntry>());
            tonesByType.put(RingtoneManager.TYPE_ALARM, new ArrayList<ToneEntry>());
            tonesByType.put(RingtoneManager.TYPE_ALL, new ArrayList<ToneEntry>());

            String[] projection = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.IS_RINGTONE,
                    MediaStore.Audio.Media.IS_NOTIFICATION,
                    MediaStore.Audio.Media.IS_ALARM,
                    MediaStore.Audio.Media._ID
            };

            for (Uri mediaUri : mediaUris) {
                // Each URI is queried in its own try block, so a failure on one table is logged
                // and the other table's rows are still kept.
                try (Cursor cursor = context.getContentResolver().query(mediaUri, projection, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        int titleColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        int isRingtoneColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
                        int isNotificationColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
                        int isAlarmColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
                        int idColIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                        do {
                            String title = cursor.getString(titleColIndex);
                            int isRingtone = cursor.getInt(isRingtoneColIndex);
                            int isNotification = cursor.getInt(isNotificationColIndex);
                            int isAlarm = cursor.getInt(isAlarmColIndex);
                            long id = cursor.getLong(idColIndex);

                            // Example: row id 42 in the internal table gives the internal audio
                            // content URI followed by "/42".
                            Uri toneUri = Uri.withAppendedPath(mediaUri, String.valueOf(id));
                            ToneEntry toneEntry = new ToneEntry((int) id, title, toneUri.toString());

                            // A row can land in several type lists at once, and it is always added
                            // to TYPE_ALL exactly once.
                            if (isRingtone != 0) {
                                ((ArrayList<ToneEntry>) tonesByType.get(RingtoneManager.TYPE_RINGTONE)).add(toneEntry);
                            }
                            if (isNotification != 0) {
                                ((ArrayList<ToneEntry>) tonesByType.get(RingtoneManager.TYPE_NOTIFICATION)).add(toneEntry);
                            }
                            if (isAlarm != 0) {
                                ((ArrayList<ToneEntry>) tonesByType.get(RingtoneManager.TYPE_ALARM)).add(toneEntry);
                            }
                            ((ArrayList<ToneEntry>) tonesByType.get(RingtoneManager.TYPE_ALL)).add(toneEntry);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.e("SlnkPreferencesUI.SlnkConfigHelper", RingtoneConfigHelper.getLogTag() + ", " + "getCategorizedTones, Error querying MediaStore: " + e.getMessage());
                }
            }
            return tonesByType;
        }
    }

    public static void loadTones(RingtoneConfigHelper ec, Context context, TonesCallback callback, String callerContext){
        ec.loadTonesFromMediaStore(context, callback, callerContext);
    }

    static String getLogTag() {
        return tag;
    }

    /**
     * Double-checked locking on a volatile field creates at most one instance at a time. The
     * context is used only when a new instance is built and is ignored afterwards.
     */
    public static RingtoneConfigHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (RingtoneConfigHelper.class) {
                if (instance == null) {
                    instance = new RingtoneConfigHelper(context);
                }
            }
        }
        return instance;
    }

    public String defaultLabel;

    private void fetchAvailableTones(Context context, TonesCallback callback) {
        Log.d("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + "getSystemAvailableRingtones");

        try {
            // If building or scheduling the runnable throws, the tone map is emptied and the
            // singleton is dropped, so the next getInstance call starts a new load.
            ContextCallRunnable runnable = new ContextCallRunnable(this, context, callback, "getSystemAvailableRingtones");
            MainThreadTask.executeRunnable(runnable);
        } catch (Exception e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + "getSystemAvailableRingtones, Exception occurred while fetching system available ringtones. " + e.getMessage());
            this.tonesByType.clear();
            this.clearInstance();
        }
    }

    private RingtoneConfigHelper(Context context) {
        this.loadState = this.stateLoading;
        this.defaultLabel = context.getResources().getString(SlnkStrings.defaultRingtoneLabel);
        fetchAvailableTones(context, null);
    }

    /**
     * False when no instance exists, including after clearInstance has run.
     */
    public static boolean isLoaded() {
        if (instance == null) return false;
        return instance.loadState == instance.stateLoaded;
    }

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * The old map is cleared before being replaced, so code still holding the old map sees it
     * empty. If the callback throws, loadState is not set to loaded and the instance is cleared.
     */
    private void loadTonesFromMediaStore(Context context, TonesCallback callback, String callerContext) {
        try {
            this.tonesByType.clear();
            this.tonesByType = ToneLoader.queryTones(new ToneLoader(), context);
            if (callback != null) {
                // The callback runs before loadState becomes stateLoaded, so isLoaded() is still false
                // inside onTonesLoaded.
                callback.onTonesLoaded(getTonesByType(RingtoneManager.TYPE_ALL));
            }
            Log.d("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + callerContext + ", finished tones fetch");
            this.loadState = this.stateLoaded;
        } catch (Exception e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + callerContext + ", Exception occurred while fetching system available ringtones. " + e.getMessage());
            this.clearInstance();
        }
    }

    private String stripTitleQuery(String uri) {
        if (uri.contains("?title")) {
            String[] splitUri = uri.split("title=");
            if (splitUri.length > 0) {
                return splitUri[0].replace("?", "");
            }
        }
        return uri;
    }

    /**
     * Only the static reference is cleared; existing references keep this object and its map.
     */
    public void clearInstance() {
        instance = null;
    }

    /**
     * Any type other than notification or alarm, including TYPE_ALL, maps to the default ringtone
     * URI.
     */
    protected Uri getDefaultUri(int type){
        switch (type){
            case RingtoneManager.TYPE_NOTIFICATION:
                return Settings.System.DEFAULT_NOTIFICATION_URI;
            case RingtoneManager.TYPE_ALARM:
                return Settings.System.DEFAULT_ALARM_ALERT_URI;
            default:
                return Settings.System.DEFAULT_RINGTONE_URI;
        }
    }

    /**
     * Keys are titles, so when two tones share a title, the later entry's URI wins. An unknown
     * type gives an empty map.
     */
    public Map<String, String> getTonesByType(int type){
        Map<String, String> tones = new HashMap<String, String>();
        ArrayList<ToneEntry> tonesList = (ArrayList<ToneEntry>) this.tonesByType.get(type);
        if(tonesList != null){
            for(ToneEntry entry :  tonesList){
                tones.put(entry.title, entry.uri);
            }
        }

        return tones;
    }

    /**
     * Checks run in order. The default label is returned as given. The default URI is resolved
     * through RingtoneManager, falling back to the unknown-title string. Any other URI has its
     * title query removed and is matched case-insensitively within the type's list, giving null if
     * nothing matches.
     */
    protected String getToneTitle(Context context, String uri, String defaultUriString, int type) {
        if (defaultLabel.equalsIgnoreCase(uri)) return uri;

        if (defaultUriString.equalsIgnoreCase(uri)) {
            Ringtone tone = RingtoneManager.getRingtone(context, Uri.parse(uri));
            return tone != null ? tone.getTitle(context) : context.getResources().getString(SlnkStrings.unknownToneTitle);
        }

        String fixedUri = stripTitleQuery(uri);
        ArrayList<ToneEntry> taList = (ArrayList<ToneEntry>) this.tonesByType.get(type);
        if(taList != null){
            for(ToneEntry te : taList){
                if(te.uri.equalsIgnoreCase(fixedUri)){
                    return te.title;
                }
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive title match, returning the first entry in list order. Any exception
     * during the search is logged and gives null.
     */
    protected String getUriForName(String name, int type) {
        try {
            ArrayList<ToneEntry> taList = (ArrayList<ToneEntry>) this.tonesByType.get(type);
            if(taList != null){
                for(ToneEntry te : taList){
                    if(te != null && te.title.equals(name)){
                        return te.uri;
                    }
                }
            }
        } catch (Exception e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + "getRingtoneUriUsingName Exception occurred while getting ringtone uri using name : " + name + ", " + e.getMessage());
        }
        return null;
    }

    /**
     * Counts the TYPE_ALL list, which holds each queried row once across both tables.
     */
    public int getRingtoneCount(){
        return ((ArrayList<ToneEntry>)this.tonesByType.get(RingtoneManager.TYPE_ALL)).size();
    }
}
