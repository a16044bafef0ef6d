package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.SlnkStrings;
import settings.ViewIds;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreference;

public class SlnkSwitchPreference extends SwitchPreference {
    private boolean defaultChecked;
    private boolean summaryEnabled;
    private boolean customSummaries;
    private int iconTint;
    private int iconResId;

    /**
     * Fields are set before initialize because initialize reads summaryEnabled.
     */
    public SlnkSwitchPreference(Context context, String key, String title, boolean defaultChecked, boolean summaryEnabled, int iconTint, int iconResId) {
        super(context);

        this.setKey(key);
        this.setTitle(title);
        this.defaultChecked = defaultChecked;
        this.setDefaultValue(defaultChecked);
        this.summaryEnabled = summaryEnabled;
        this.iconTint = iconTint;
        this.iconResId = iconResId;
        initialize();
    }

    // Optional arguments whose bit is set in the mask fall back to their defaults
    public SlnkSwitchPreference(Context context, String key, String title, boolean defaultChecked, boolean summaryEnabled, int iconTint, int iconResId, int mask, DefaultConstructorMarker marker) {
        // Bit 8 clears defaultChecked, 16 clears summaryEnabled, 32 zeroes iconTint and 64 zeroes
        // iconResId. For example, mask 24 forces both booleans to false and keeps both icon
        // values.
        this(context, key, title, (mask & 8) != 0 ? false : defaultChecked, (mask & 16) != 0 ? false : summaryEnabled,
                (mask & 32) != 0 ? 0 : iconTint, (mask & 64) != 0 ? 0 : iconResId);
    }

    public SlnkSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first since initialize reads summaryEnabled and customSummaries.
        this.readAttributes(attrs);
        this.initialize();
    }

    private final void initialize() {
        this.setIconSpaceReserved(false);
        Context context = this.getContext();
        this.setPreferenceDataStore(new ConfigDataStore(context, this.summaryEnabled));
        this.setSummaryProvider((pref) -> buildSummary(this, pref));

        // Runs after setSummaryProvider so the defaults below are in place before any summary is shown.
        this.applyDefaultSummaries();
    }

    private static final CharSequence buildSummary(SlnkSwitchPreference this_, Preference preference) {
        return this_.isChecked() ? this_.getSummaryOn() : this_.getSummaryOff();
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // Stores defaultChecked and passes it to setDefaultValue in one step; onGetDefaultValue later returns the same value.
        this.setDefaultValue(this.defaultChecked = reader.getBooleanAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, false));
        this.summaryEnabled = reader.getBooleanAttr(AttributeIds.summaryAttrs, AttributeIds.summaryIndex, false);
        this.customSummaries = reader.getBooleanAttr(AttributeIds.customSummaryAttrs, AttributeIds.customSummaryIndex, false);
        // Same mapping as SlnkPreference: title style into iconTint, summary style into iconResId.
        this.iconTint = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.titleStyleIndex, 0);
        this.iconResId = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.summaryStyleIndex, 0);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    private final void applyDefaultSummaries() {
        // Only empty texts are filled: an empty getSummaryOff() gets summaryOff and an empty getSummaryOn() gets
        // summaryOn. customSummaries skips both.
        if (!this.customSummaries) {
            if (TextUtils.isEmpty(this.getSummaryOff())) {
                setSummaryOff(SlnkStrings.summaryOff);
            }

            if (TextUtils.isEmpty(this.getSummaryOn())) {
                setSummaryOn(SlnkStrings.summaryOn);
            }
        }

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.setTag(ViewIds.tagKey, this.getTitle());
        PreferenceUtils.disableEllipsis(holder.itemView);
        PreferenceUtils.setContentDescriptions(this.iconResId, this.iconTint, holder.itemView);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return this.defaultChecked;
    }
}
