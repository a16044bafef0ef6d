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

        this.u0(key);
        this.F0(title);
        this.defaultChecked = defaultChecked;
        this.n0(defaultChecked);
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
        this.s0(false);
        Context context = this.j();
        this.A0(new ConfigDataStore(context, this.summaryEnabled));
        this.D0((pref) -> buildSummary(this, pref));

        // Runs after D0 so the defaults below are in place before any summary is shown.
        this.applyDefaultSummaries();
    }

    private static final CharSequence buildSummary(SlnkSwitchPreference this_, Preference preference) {
        return this_.O0() ? this_.N0() : this_.M0();
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(this.j(), attrs);
        // Stores defaultChecked and passes it to n0 in one step; U later returns the same value.
        this.n0(this.defaultChecked = reader.getBooleanAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, false));
        this.summaryEnabled = reader.getBooleanAttr(AttributeIds.summaryAttrs, AttributeIds.summaryIndex, false);
        this.customSummaries = reader.getBooleanAttr(AttributeIds.customSummaryAttrs, AttributeIds.customSummaryIndex, false);
        // Same mapping as SlnkPreference: title style into iconTint, summary style into iconResId.
        this.iconTint = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.titleStyleIndex, 0);
        this.iconResId = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.summaryStyleIndex, 0);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    private final void applyDefaultSummaries() {
        // Only empty texts are filled: an empty M0() gets summaryOff and an empty N0() gets
        // summaryOn. customSummaries skips both.
        if (!this.customSummaries) {
            if (TextUtils.isEmpty(this.M0())) {
                R0(SlnkStrings.summaryOff);
            }

            if (TextUtils.isEmpty(this.N0())) {
                T0(SlnkStrings.summaryOn);
            }
        }

    }

    @Override
    public void Q(PreferenceViewHolder holder) {
        super.Q(holder);
        holder.a.setTag(ViewIds.tagKey, this.C());
        PreferenceUtils.disableEllipsis(holder.a);
        PreferenceUtils.setContentDescriptions(this.iconResId, this.iconTint, holder.a);
        holder.Q(true);
        holder.R(true);
    }

    @Override
    protected Object U(TypedArray a, int index) {
        return this.defaultChecked;
    }
}
