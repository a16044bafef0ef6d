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
import androidx.preference.l_2;

/**
 * ListPreference that augments existing ListPreference implementation.
 */
public class SlnkListPreference extends ListPreference {
    private int textColor;
    private int accentColor;
    private String defaultEntry;
    private boolean customStyle;

    public SlnkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initSummary();
    }

    private final void initSummary() {
        s0(false);
        Context context = j();
        A0(new ConfigDataStore(context,customStyle));
        this.D0((preference) -> getSummaryText(this, preference));
    }

    /**
     * Summary order: the entry for the current value; else the entry for the XML default; else the
     * raw default string; else empty.
     */
    private static final CharSequence getSummaryText(SlnkListPreference listPreference, Preference preference) {
        // Get the currently selected item.
        if (listPreference.T0(listPreference.X0()) >= 0)
            return listPreference.U0()[(listPreference.T0(listPreference.X0()))];

        // Get the default's selected item.
        String defaultEntry = listPreference.defaultEntry;
        CharSequence entry = defaultEntry;
        if (entry != null) {
            int index = listPreference.T0(defaultEntry);
            if (index >= 0)
                entry = listPreference.U0()[index];

            if (entry != null)
                return entry;
        }
        return (CharSequence)("");
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToSummary(this);
        AttributeReader reader = new AttributeReader(j(), attrs);
        // custom style
        textColor = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.TEXT_COLOR_ATTR, 0);
        accentColor = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.ACCENT_COLOR_ATTR, 0);
        // initial value
        String str = reader.getStringAttr(AttributeIds.EDIT_TEXT_ATTRS, AttributeIds.DEFAULT_VALUE_ATTR);
        // The same default is kept for the summary fallback and for U.
        n0(defaultEntry = str);
        // custom style
        customStyle = reader.getBooleanAttr(AttributeIds.CUSTOM_STYLE_ATTRS, AttributeIds.CUSTOM_STYLE_ATTR, false);
        // default state
        boolean stateDefault = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.DEFAULT_STATE_ATTR, false);
        PreferenceUtils.applyDefaultState(this, stateDefault);
        // set unavailable
        boolean unavailable = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.UNAVAILABLE_ATTR, false);
        PreferenceUtils.disableIfUnavailable(this, unavailable);
    }

    @Override
    public void Q(l_2 holder) {
        super.Q(holder);
        View view = holder.a;
        view.setTag(ViewIds.PREFERENCE_TAG_KEY, this.C());
        PreferenceUtils.disableEllipsis(view);
        PreferenceUtils.setContentDescriptions(this.accentColor, this.textColor, view);
        holder.Q(true);
        holder.R(true);
    }

    @Override
    protected Object U(TypedArray a, int index) {
        // Without an XML default the superclass's value is used, and a null is replaced by a
        // placeholder Object, so U never returns null.
        if (this.defaultEntry == null) {
            Object value = super.U(a, index);
            return value == null ? new Object() : value;
        }
        return this.defaultEntry;
    }
}
