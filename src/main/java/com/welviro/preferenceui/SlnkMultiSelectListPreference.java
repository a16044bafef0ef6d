package com.welviro.preferenceui;

import collections.Lists;
import collections.Sets;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.Set;

/**
 * Multi-select preference whose default selection comes from its own XML attribute; U and a0 below
 * both hand back that set and ignore the framework's value.
 */
public class SlnkMultiSelectListPreference extends MultiSelectListPreference {
    private boolean useSimpleSummary;
    private int titleStyle;
    private int summaryStyle;
    private Set selectedValues;

    public SlnkMultiSelectListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        // Starts as an empty set so buildSummary has a non-null fallback before and after
        // readAttributes.
        this.selectedValues = Sets.empty();
        readAttributes(attrs);
        initialize();
    }

    private final void initialize() {
        s0(false);
        Context context = j();
        A0(new ConfigDataStore(context, useSimpleSummary));
        D0((pref) -> buildSummary(this, pref));
    }

    private static final CharSequence buildSummary(SlnkMultiSelectListPreference this_, Preference preference) {
        ArrayList values = new ArrayList();
        // W0() takes precedence; the attribute default is used only while W0() returns null.
        Set selection = this_.W0() == null ? this_.selectedValues : this_.W0();

        if (selection != null) {
            for (String sel : (Set<String>) selection) {
                int index = this_.T0(sel);
                // Selections that T0 cannot match (negative index) are dropped from the summary.
                if (index >= 0) {
                    values.add(this_.U0()[index].toString());
                }
            }
        }

        // With no matched selection the summary is null. Otherwise the U0() strings are joined,
        // e.g. two matches "Alpha" and "Beta" give "Alpha, Beta".
        if (values.size() > 0) {
            return Lists.joinToString(values, ", ", null, null, 0, null, null, 62, null);
        } else {
            return null;
        }
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(this.j(), attrs);
        this.selectedValues = reader.getStringSetAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, Sets.empty());
        this.titleStyle = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.titleStyleIndex, 0);
        this.summaryStyle = reader.getResourceIdAttr(AttributeIds.styleAttrs, AttributeIds.summaryStyleIndex, 0);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    @Override
    public void Q(PreferenceViewHolder holder) {
        super.Q(holder);
        holder.a.setTag(ViewIds.tagKey, this.C());
        PreferenceUtils.disableEllipsis(holder.a);
        PreferenceUtils.setContentDescriptions(this.summaryStyle, this.titleStyle, holder.a);
        holder.Q(true);
        holder.R(true);
    }

    @Override
    protected Object U(TypedArray a, int index) {
        return this.selectedValues;
    }

    @Override
    protected void a0(Object defaultValue) {
        // The argument is ignored so the XML-attribute set is always the one applied.
        super.a0(this.selectedValues);
    }
}
