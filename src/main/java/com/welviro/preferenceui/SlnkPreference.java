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
    private int iconResId;
    private int iconTint;

    public SlnkPreference(Context context) {
        super(context);
        this.setIconSpaceReserved(false);
        this.readAttributes(null);
    }

    public SlnkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setIconSpaceReserved(false);
        this.readAttributes(attrs);
    }

    /**
     * This constructor skips readAttributes, so no summary suffix is appended and iconTint and
     * iconResId stay 0.
     */
    public SlnkPreference(Context context, String key, String title) {
        super(context);
        this.setIconSpaceReserved(false);
        this.setKey(key);
        this.setTitle(title);
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // iconTint is read from the title-style attribute and iconResId from the summary-style
        // one. onBindViewHolder passes them as (iconResId, iconTint), the same order
        // SlnkMultiSelectListPreference uses for (summaryStyle, titleStyle).
        this.iconTint = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.titleStyleIndex, 0);
        this.iconResId = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.summaryStyleIndex, 0);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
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
}
