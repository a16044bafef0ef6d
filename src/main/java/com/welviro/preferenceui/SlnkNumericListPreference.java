/*
 * Builds a list preference that keeps the chosen entry value as a string in memory but persists it
 * as an int through ConfigDataStore. setValue is the only path that writes. onSetInitialValue
 * feeds it the stored int, or the parsed default, converted back to a string. The summary shows
 * the matching entry label, else the raw default string, else an empty string.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SlnkNumericListPreference extends SlnkListPreference {
    /**
     * Stays false until the first setValue, so that first call persists even an unchanged value.
     */
    private boolean valueSet;
    private String currentValue;
    private Object defaultValue;
    private boolean pushToHost;

    public SlnkNumericListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        this.readAttributes(attrs);
        this.setPreferenceDataStore(new ConfigDataStore(this.getContext(), this.pushToHost));
        this.setSummaryProvider((pref) -> this.buildSummary(pref));
    }

    private void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // Stays null when the default attribute is absent.
        this.defaultValue = reader.getStringAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex);
        this.pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
    }

    private CharSequence buildSummary(Preference preference) {
        int index = this.findIndexOfValue(this.getValue());
        if (index >= 0) {
            return this.getEntries()[index];
        }

        // Example: value "3" matches no entry and the default is "5", so the summary shows "5"
        // itself, not an entry label.
        if (this.defaultValue != null) {
            return this.defaultValue.toString();
        }
        return "";
    }

    @Override
    public String getValue() {
        return this.currentValue;
    }

    @Override
    public void setValue(String value) {
        boolean changed = !TextUtils.equals(this.currentValue, value);
        // The first call always goes through, even when the value equals currentValue, so the
        // initial value reaches persistInt. notifyChanged() runs only on a real change.
        if (changed || !this.valueSet) {
            this.currentValue = value;
            this.valueSet = true;
            // The value must parse as an int. A null or non-numeric string makes parseInt throw
            // NumberFormatException.
            this.persistInt(Integer.parseInt(value));
            if (changed) {
                this.notifyChanged();
            }
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // The framework default is expected to be a numeric String. Example: nothing stored and
        // default "5" gives getPersistedInt(5), then "5", which setValue persists as 5. With a
        // null default, the fallback is 0.
        this.setValue(String.valueOf(this.getPersistedInt(defaultValue != null ? Integer.parseInt((String)defaultValue) : 0)));
    }
}
