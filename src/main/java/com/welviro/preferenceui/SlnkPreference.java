/*
 * Provides the base preference for the Slnk rows, with the icon space removed. From XML it reads a
 * key suffix, content-description ids and enabled-state flags. On binding, it tags the row with
 * its title, turns off ellipsis, sets content descriptions and allows dividers. The ringtone and
 * seek-bar preferences extend it and rely on this binding.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ViewIds;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Every constructor calls setIconSpaceReserved(false) before anything else.
 */
public class SlnkPreference extends Preference {
    private int summaryDescriptionResId;
    /**
     * Stays 0 when the attribute is absent or readAttributes is skipped.
     */
    private int titleDescriptionResId;

    public SlnkPreference(Context context) {
        super(context);
        this.setIconSpaceReserved(false);
        // readAttributes runs here with null attrs, so every attribute read takes its fallback
        // value.
        this.readAttributes(null);
    }

    public SlnkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setIconSpaceReserved(false);
        this.readAttributes(attrs);
    }

    /**
     * This constructor skips readAttributes, so no key suffix is appended and both
     * content-description ids stay 0.
     */
    public SlnkPreference(Context context, String key, String title) {
        super(context);
        this.setIconSpaceReserved(false);
        this.setKey(key);
        this.setTitle(title);
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToKey(this);
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // onBindViewHolder passes the two descriptions summary first, as every Slnk preference does.
        this.titleDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.titleDescriptionIndex, 0);
        this.summaryDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.summaryDescriptionIndex, 0);
        // Both state flags default to false when their attributes are missing.
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The default binding runs first, so the tag, ellipsis, description and divider settings
        // below are applied on top of it.
        super.onBindViewHolder(holder);
        holder.itemView.setTag(ViewIds.tagKey, this.getTitle());
        PreferenceUtils.disableEllipsis(holder.itemView);
        PreferenceUtils.setContentDescriptions(this.summaryDescriptionResId, this.titleDescriptionResId, holder.itemView);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }
}
