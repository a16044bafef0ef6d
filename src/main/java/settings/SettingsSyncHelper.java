/*
 * Flushes the host activity's staged settings to PreferenceStore as a MainThreadTask.
 * doInBackground compares each pending value with the stored one and writes only the values that
 * differ or are absent. It then broadcasts the pending keys to the app's own package and clears
 * the pending map. Whether the task completes or is cancelled, the host's
 * finishApplySettingsToDisk is called.
 */
package settings;

import android.content.Intent;
import android.util.Log;

import asynctask.MainThreadTask;
import preferences.BasePreferenceActivity;

import java.lang.invoke.MethodHandles;
import java.util.Map;
import java.util.Set;

public class SettingsSyncHelper extends MainThreadTask {
    private static final String TAG = MethodHandles.lookup().lookupClass().getSimpleName();
    private BasePreferenceActivity settings;
    private PreferenceStore store;

    public SettingsSyncHelper(BasePreferenceActivity settings1) {
        settings = settings1;
        store = PreferenceStore.getInstance(settings1);
    }

    /**
     * The type of defaultValue picks the URI type. A Boolean key that is absent returns null so
     * that it is always written, while Integer and String keys are read even when absent.
     */
    private Object resolveValue(String key, Object defaultValue) {
        String type = "";
        try {
            if (defaultValue instanceof Boolean) {
                if (!this.store.hasKey(key)) {
                    return null;
                }
                type = "boolean";
            } else if (defaultValue instanceof Integer) {
                type = "integer";
            } else if (defaultValue instanceof String) {
                type = "string";
            }
        } catch (Exception e) {

        }
        PreferenceStore preferenceStore = this.store;
        return preferenceStore.getValueFromUri(preferenceStore.buildUri(type, key));
    }

    private void writeValue(String key, Object defaultValue) {
        try {
            if (defaultValue instanceof Boolean) {
                this.store.setBoolean(key, (Boolean) defaultValue);
            } else if (defaultValue instanceof Integer) {
                this.store.setInt(key, (Integer) defaultValue);
            } else if (defaultValue instanceof String) {
                this.store.setString(key, String.valueOf(defaultValue));
            }
        } catch (Exception e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", TAG + ", saveSettings Exception occurred while saving preference value for key: " + key + ",   value: " + defaultValue);
        }
    }

    @Override
    public void doInBackground() {
        Map pendingValues = settings.getPendingValues();
        for (Map.Entry entry : (Set<Map.Entry>) pendingValues.entrySet()) {
            Object davlue = resolveValue((String) entry.getKey(), entry.getValue());
            // Boxed values compare with equals, so a staged Integer 5 against a stored 5 is
            // skipped, while a staged true against an absent key is written.
            if (davlue == null || !davlue.equals(entry.getValue())) {
                writeValue((String) entry.getKey(), entry.getValue());
            }
        }
        if (!pendingValues.entrySet().isEmpty()) {
            Intent intent = new Intent("com.welviro.intent.action.SAVE_TASK_UPDATED_DATA");
            intent.setPackage(this.settings.getPackageName());
            // toArray allocates a right-sized array whenever the given one is too small, so the
            // size-1 array still yields every key, and the emptiness check keeps that size from
            // going negative. All pending keys are sent, not only the ones that were written.
            intent.putExtra("keys", (String[]) pendingValues.keySet().toArray(new String[pendingValues.keySet().size() - 1]));
            this.settings.sendBroadcast(intent);
        }
        // Clears the map returned by getPendingValues, so the same keys are not flushed again.
        pendingValues.clear();
    }

    @Override
    public void onPostExecute() {
        super.onPostExecute();
        settings.finishApplySettingsToDisk();
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        settings.finishApplySettingsToDisk();
    }
}
