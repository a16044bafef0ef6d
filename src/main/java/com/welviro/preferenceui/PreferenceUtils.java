/*
 * Static helpers for androidx Preference rows and their dialogs. An availability number is read
 * from PreferenceStore under a key built from the preference key, and that number enables,
 * disables or hides the preference. Preferences whose number is not the enabled default get a key
 * suffix. Accessibility content descriptions are set on row child views and on AlertDialog titles
 * and buttons. getPreferenceInt is the one read path: applyStoredState and appendSuffixToKey reach
 * it through getStoredValue. Because it strips managedKeySuffix before adding
 * availabilityKeySuffix, a preference reads the same stored entry both before and after
 * appendSuffixToKey renames it.
 */
package com.welviro.preferenceui;

import settings.ViewIds;
import settings.AvailabilityIds;
import settings.SlnkStrings;
import settings.PreferenceStore;

import preferences.BasePreferenceActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.DialogTitle;
import androidx.preference.Preference;

import java.lang.invoke.MethodHandles;
import java.util.Locale;

public abstract class PreferenceUtils {
    private static final String tag = MethodHandles.lookup().lookupClass().getSimpleName();

   /**
    * Maps Boolean, Integer and String to a type name; a null value or any other type gives null.
    */
   public static String getDataType(Object value) {
        String dataType = null;
        try {
            if (value instanceof Boolean) {
                dataType = "boolean";
            } else if (value instanceof Integer) {
                dataType = "integer";
            } else if (value instanceof String) {
                dataType = "string";
            }
        } catch (Exception e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", tag + ", " + "getDataType Exception occured while determining data type of value: " + value);
        }
       return dataType;
   }

    /**
     * Always resolves against an English copy of the resources, whatever the device locale.
     * Resource id 0 gives null and a missing resource gives an empty string, so callers must treat
     * both as "no text".
     */
    public static String getLocalizedString(Context context, int resourceId) {
        if (resourceId == 0) return null;

        try {
            Resources res = getLocalizedResources(context, Locale.ENGLISH);
            return res.getString(resourceId);
        } catch (Resources.NotFoundException e) {
            Log.w("SlnkPreferencesUI.SlnkConfigHelper", "SlnkPreferenceUtils.setContentDescriptions Resources.NotFoundException.");
            return "";
        }
    }

    protected static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        // The configuration is copied before setLocale so the caller's context keeps its own
        // locale; createConfigurationContext then yields resources resolved for the requested
        // locale only.
        Configuration conf = context.getResources().getConfiguration();
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }

    /**
     * Both ids are looked up in English. The primary text wins unless it is null or empty, so a
     * missing primary resource falls back to the second id, which may itself be null or empty.
     */
    private static String resolveDescription(Context context, int englishResId, int fallbackResId) {
        String desc = PreferenceUtils.getLocalizedString(context, englishResId);
        String fallback = PreferenceUtils.getLocalizedString(context, fallbackResId);
        return android.text.TextUtils.isEmpty(desc) ? fallback : desc;
    }

    /**
     * A null key, a missing entry or an entry that is not an integer all give the integer resource
     * AvailabilityIds.enabledResId.
     */
    public static int getPreferenceInt(Context context,String key) {
        // Reads the stored override for this key, falling back to the default value
        int defaultValue = context.getResources().getInteger(AvailabilityIds.enabledResId);
        // Example with hypothetical suffix values "_managed" and "_avail": key "volume_managed"
        // becomes "volume_avail". The same stored entry is read whether or not appendSuffixToKey
        // has already renamed the preference.
        if (key == null) {
            return defaultValue;
        }
        Resources res = context.getResources();
        PreferenceStore appStore = PreferenceStore.getInstance(context);
        // Every occurrence of managedKeySuffix is removed from the key, then availabilityKeySuffix is appended at the
        // end of the key.
        String formattedKey = key.replace(res.getString(SlnkStrings.managedKeySuffix), "").concat(res.getString(SlnkStrings.availabilityKeySuffix));
        String state = appStore.getStringOrDefault(formattedKey,
                String.valueOf(context.getResources().getInteger(AvailabilityIds.enabledResId)));
        int availability = defaultValue;

        try {
            availability = Integer.parseInt(state);
        } catch (NumberFormatException nfe) {
            availability = context.getResources().getInteger(AvailabilityIds.enabledResId);
        }
        return availability;
    }

    /**
     * Context and key both come from the preference itself, so the availability lookup follows
     * whatever key the preference currently holds.
     */
    private static int getStoredValue(Preference p) {
        return getPreferenceInt(p.getContext(), p.getKey());
    }

    /**
     * Nothing happens unless the preference is hosted by a BasePreferenceActivity. When disabling,
     * the activity's isEnabledByConfig decides the enabled flag and the stored value is not read;
     * otherwise the stored availability value decides.
     */
    protected static void applyDefaultState(Preference preference, final boolean disabling){
        if (preference.getContext() instanceof BasePreferenceActivity) {
            if (disabling) {
                BasePreferenceActivity activity = (BasePreferenceActivity) preference.getContext();
                preference.setShouldDisableView(true);
                boolean isEnabled =  activity.isEnabledByConfig();
                preference.setEnabled(isEnabled);
            } else {
                applyStoredState(preference);
            }
        }
    }

    /**
     * The stored value is matched against three integer resources. A value matching none of them
     * leaves only the setShouldDisableView(true) call applied.
     */
    private static void applyStoredState(Preference preference) {
        // setShouldDisableView(true) makes a disabled preference also draw its view as disabled.
        // It runs first so the flag holds in every branch.
        preference.setShouldDisableView(true);
        Resources res = preference.getContext().getResources();
        int val = getStoredValue(preference);

        if (val == res.getInteger(AvailabilityIds.enabledResId)) {
            preference.setEnabled(true);
        } else if (val == res.getInteger(AvailabilityIds.disabledResId)) {
           preference.setShouldDisableView(true);
           preference.setEnabled(false);
        } else if (val == res.getInteger(AvailabilityIds.hiddenResId)){
            // Hiding leaves the enabled flag untouched, and no branch here ever makes a preference
            // visible again.
            preference.setVisible(false);
        }
    }

    protected static void disableIfUnavailable(Preference preference, final boolean disabling) {
        // Hides only when disabling is requested and the store reports that this is not the first
        // boot; in every other case visibility is left as it is.
        if(disabling && !PreferenceStore.getInstance(preference.getContext()).isFirstBoot()) {
            preference.setVisible(false);
        }
    }

    /**
     * Depth-first walk of the view tree. Every TextView found is switched to multi-line with no
     * ellipsis, so long titles and summaries wrap instead of being cut off.
     */
    protected static void disableEllipsis(View view) {
        if (view == null) return;

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableEllipsis(group.getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setSingleLine(false);
            textView.setEllipsize(null);
        }
    }

    /**
     * A null view is ignored. Otherwise the resolved English text is applied to the row's known
     * child views.
     */
    protected static void setContentDescriptions(int primaryResId, int fallbackResId, View view) {
        if (view == null) {
            return;
        }
        final String contentDescription = resolveDescription(view.getContext(), primaryResId, fallbackResId);
        setViewContentDescriptions(contentDescription, view);
    }

    protected static void setDialogContentDescriptions(DialogInterface dialog) {
        // Only AlertDialog dialogs are handled; any other DialogInterface, or null, is ignored.
        if (dialog == null || !(dialog instanceof androidx.appcompat.app.AlertDialog)) {
            return;
        }

        // findViewById may return null for any of these ids, and setButtonContentDescriptions
        // skips each null view. By Android convention button1, button2 and button3 are the
        // positive, negative and neutral buttons.
        androidx.appcompat.app.AlertDialog appCompatDialog = (androidx.appcompat.app.AlertDialog) dialog;
        setButtonContentDescriptions(appCompatDialog.getContext(),
                appCompatDialog.findViewById(ViewIds.dialogTitle),
                appCompatDialog.findViewById(android.R.id.button1),
                appCompatDialog.findViewById(android.R.id.button2),
                appCompatDialog.findViewById(android.R.id.button3));
    }

    private static void setViewContentDescriptions(String contentDescription, View view) {
        final Context context = view.getContext();
        // An empty description falls back to the view's contentDescriptionTag tag, using its
        // toString form; with no tag the original value is kept.
        final String resolvedContentDescription = !TextUtils.isEmpty(contentDescription)
                ? contentDescription
                : (view.getTag(ViewIds.contentDescriptionTag) != null ? view.getTag(ViewIds.contentDescriptionTag).toString() : contentDescription);

        // Each child found gets the shared description plus a space and a role word from
        // resources, so a screen reader can tell title, summary, switch, seek bar and edit field
        // apart.
        final TextView titleView = view.findViewById(android.R.id.title);
        if(titleView != null) titleView.setContentDescription(resolvedContentDescription + " " + context.getResources()
                .getString(SlnkStrings.titleDescription));

        final TextView summaryView = view.findViewById(android.R.id.summary);
        if(summaryView != null) summaryView.setContentDescription(resolvedContentDescription + " " + context.getResources()
                .getString(SlnkStrings.summaryDescription));

        final Switch switchWidget = view.findViewById(android.R.id.switch_widget);
        if(switchWidget != null) switchWidget.setContentDescription(resolvedContentDescription + " " + context.getResources()
                .getString(SlnkStrings.switchDescription));

        final SeekBar seekBar = view.findViewById(ViewIds.seekBar);
        if(seekBar != null) seekBar.setContentDescription(resolvedContentDescription + " " + context.getResources()
                .getString(SlnkStrings.seekBarDescription));

        final EditText editText = view.findViewById(android.R.id.edit);
        if (editText != null) {
            editText.setContentDescription(resolvedContentDescription + " " + context.getResources()
                    .getString(SlnkStrings.editTextDescription));
        }

        // Row views can also contain dialog title and button ids, so the same fixed descriptions
        // used for dialogs apply here too.
        setButtonContentDescriptions(context,
                view.findViewById(ViewIds.dialogTitle),
                view.findViewById(android.R.id.button1),
                view.findViewById(android.R.id.button2),
                view.findViewById(android.R.id.button3));
    }

    /**
     * These descriptions are fixed strings and do not use the preference's own description.
     */
    private static void setButtonContentDescriptions(Context context, DialogTitle dialogTitle, Button button1, Button button2, Button button3) {
        if(dialogTitle != null) dialogTitle.setContentDescription(context.getResources()
                .getString(SlnkStrings.dialogTitleDescription));

        if(button1 != null) button1.setContentDescription(context.getResources()
                .getString(SlnkStrings.positiveButtonDescription));

        if(button2 != null) button2.setContentDescription(context.getResources()
                .getString(SlnkStrings.negativeButtonDescription));

        if(button3 != null) button3.setContentDescription(context.getResources()
                .getString(SlnkStrings.neutralButtonDescription));
    }

    /**
     * The stored value is read under the current key before the key is changed. Because
     * getPreferenceInt strips managedKeySuffix, calling this again reads the same entry but still
     * appends the suffix a second time.
     */
    protected static void appendSuffixToKey(Preference p) {
        final String key = p.getKey();
        final Resources res = p.getContext().getResources();
        final int val = getStoredValue(p);
        // Only a value different from the enabledResId default changes anything. The text passed to
        // setKey is the key followed by managedKeySuffix.
        if (val != res.getInteger(AvailabilityIds.enabledResId)) {
            final String suffixedKey = key + res.getString(SlnkStrings.managedKeySuffix);
            p.setKey(suffixedKey);
        }
    }
}
