package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ViewIds;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * Every constructor calls s0(false) before anything else.
 */
public class SlnkPreference extends Preference {
    private int iconResId;
    private int iconTint;

    public SlnkPreference(Context context) {
        super(context);
        this.s0(false);
        this.readAttributes(null);
    }

    public SlnkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.s0(false);
        this.readAttributes(attrs);
    }

    /**
     * This constructor skips readAttributes, so no summary suffix is appended and iconTint and
     * iconResId stay 0.
     */
    public SlnkPreference(Context context, String key, String title) {
        super(context);
        this.s0(false);
        this.u0(key);
        this.F0(title);
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(this.j(), attrs);
        // iconTint is read from the title-style attribute and iconResId from the summary-style
        // one. Q passes them as (iconResId, iconTint), the same order
        // SlnkMultiSelectListPreference uses for (summaryStyle, titleStyle).
        this.iconTint = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.titleStyleIndex, 0);
        this.iconResId = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.summaryStyleIndex, 0);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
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
}
