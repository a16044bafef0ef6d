/*
 * A ListPreference that reads its default value, content descriptions, push-to-host, default state
 * and unavailability from attributes. It stores through a ConfigDataStore and summarizes with the
 * label of the selected value. When the stored value matches no entry, the summary uses the
 * default's label. If the default matches no entry either, the raw default string is shown, and an
 * empty string is shown when there is no default.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * ListPreference that augments existing ListPreference implementation.
 */
public class SlnkListPreference extends ListPreference {
    private int titleDescriptionResId;
    private int summaryDescriptionResId;
    private String defaultEntry;
    private boolean pushToHost;

    public SlnkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first, so the data store in initSummary is built with the
        // push-to-host attribute.
        readAttributes(attrs);
        initSummary();
    }

    private final void initSummary() {
        setIconSpaceReserved(false);
        Context context = getContext();
        setPreferenceDataStore(new ConfigDataStore(context,pushToHost));
        this.setSummaryProvider((preference) -> getSummaryText(this, preference));
    }

    /**
     * Example: with entries Low/High for values "0"/"1", a stored "1" shows "High", and a stored
     * "7" with default "0" shows "Low".
     */
    private static final CharSequence getSummaryText(SlnkListPreference listPreference, Preference preference) {
        // Get the currently selected item.
        if (listPreference.findIndexOfValue(listPreference.getValue()) >= 0)
            return listPreference.getEntries()[(listPreference.findIndexOfValue(listPreference.getValue()))];

        // Get the default's selected item.
        String defaultEntry = listPreference.defaultEntry;
        CharSequence entry = defaultEntry;
        if (entry != null) {
            // If the default matches no entry value, entry keeps the raw default string, and that
            // string is returned.
            int index = listPreference.findIndexOfValue(defaultEntry);
            if (index >= 0)
                entry = listPreference.getEntries()[index];

            if (entry != null)
                return entry;
        }
        return (CharSequence)("");
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToKey(this);
        AttributeReader reader = new AttributeReader(getContext(), attrs);
        // custom style
        titleDescriptionResId = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.TITLE_DESCRIPTION_ATTR, 0);
        summaryDescriptionResId = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.SUMMARY_DESCRIPTION_ATTR, 0);
        // initial value
        String str = reader.getStringAttr(AttributeIds.EDIT_TEXT_ATTRS, AttributeIds.DEFAULT_VALUE_ATTR);
        // The same default is kept for the summary fallback and for onGetDefaultValue.
        setDefaultValue(defaultEntry = str);
        // custom style
        pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
        // default state
        boolean stateDefault = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.DEFAULT_STATE_ATTR, false);
        PreferenceUtils.applyDefaultState(this, stateDefault);
        // set unavailable
        boolean unavailable = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.UNAVAILABLE_ATTR, false);
        PreferenceUtils.disableIfUnavailable(this, unavailable);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setTag(ViewIds.PREFERENCE_TAG_KEY, this.getTitle());
        PreferenceUtils.disableEllipsis(view);
        PreferenceUtils.setContentDescriptions(this.summaryDescriptionResId, this.titleDescriptionResId, view);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Without an XML default the superclass's value is used, and a null is replaced by a
        // placeholder Object, so onGetDefaultValue never returns null.
        if (this.defaultEntry == null) {
            Object value = super.onGetDefaultValue(a, index);
            return value == null ? new Object() : value;
        }
        // After readAttributes sets defaultEntry, the attribute string is returned; during
        // Preference's constructor the field is still null, so the branch above runs then.
        return this.defaultEntry;
    }
}
