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
    private boolean pushToHost;
    private boolean customSummaries;
    private int titleDescriptionResId;
    private int summaryDescriptionResId;

    /**
     * Fields are set before initialize because initialize reads pushToHost.
     */
    public SlnkSwitchPreference(Context context, String key, String title, boolean defaultChecked, boolean pushToHost, int titleDescriptionResId, int summaryDescriptionResId) {
        super(context);

        this.setKey(key);
        this.setTitle(title);
        this.defaultChecked = defaultChecked;
        this.setDefaultValue(defaultChecked);
        this.pushToHost = pushToHost;
        this.titleDescriptionResId = titleDescriptionResId;
        this.summaryDescriptionResId = summaryDescriptionResId;
        initialize();
    }

    // Optional arguments whose bit is set in the mask fall back to their defaults
    public SlnkSwitchPreference(Context context, String key, String title, boolean defaultChecked, boolean pushToHost, int titleDescriptionResId, int summaryDescriptionResId, int mask, DefaultConstructorMarker marker) {
        // Bit 8 clears defaultChecked, 16 clears pushToHost, 32 zeroes titleDescriptionResId and 64 zeroes
        // summaryDescriptionResId. For example, mask 24 forces both booleans to false and keeps both description
        // ids.
        this(context, key, title, (mask & 8) != 0 ? false : defaultChecked, (mask & 16) != 0 ? false : pushToHost,
                (mask & 32) != 0 ? 0 : titleDescriptionResId, (mask & 64) != 0 ? 0 : summaryDescriptionResId);
    }

    public SlnkSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // readAttributes must run first since initialize reads pushToHost and customSummaries.
        this.readAttributes(attrs);
        this.initialize();
    }

    private final void initialize() {
        this.setIconSpaceReserved(false);
        Context context = this.getContext();
        this.setPreferenceDataStore(new ConfigDataStore(context, this.pushToHost));
        this.setSummaryProvider((pref) -> buildSummary(this, pref));

        // Runs after setSummaryProvider so the defaults below are in place before any summary is shown.
        this.applyDefaultSummaries();
    }

    private static final CharSequence buildSummary(SlnkSwitchPreference this_, Preference preference) {
        return this_.isChecked() ? this_.getSummaryOn() : this_.getSummaryOff();
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToKey(this);
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // Stores defaultChecked and passes it to setDefaultValue in one step; onGetDefaultValue later returns the same value.
        this.setDefaultValue(this.defaultChecked = reader.getBooleanAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, false));
        this.pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
        this.customSummaries = reader.getBooleanAttr(AttributeIds.customSummaryAttrs, AttributeIds.customSummaryIndex, false);
        this.titleDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.titleDescriptionIndex, 0);
        this.summaryDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.summaryDescriptionIndex, 0);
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
        PreferenceUtils.setContentDescriptions(this.summaryDescriptionResId, this.titleDescriptionResId, holder.itemView);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return this.defaultChecked;
    }
}
