package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SlnkNumericListPreference extends SlnkListPreference {
    private boolean valueSet;
    private String currentValue;
    private Object defaultValue;
    private boolean useSimpleSummary;

    public SlnkNumericListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        this.readAttributes(attrs);
        this.A0(new ConfigDataStore(this.j(), this.useSimpleSummary));
        this.D0((pref) -> this.buildSummary(pref));
    }

    private void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(this.j(), attrs);
        this.defaultValue = reader.getStringAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex);
        this.useSimpleSummary = reader.getBooleanAttr(AttributeIds.summaryAttrs, AttributeIds.summaryIndex, false);
    }

    private CharSequence buildSummary(Preference preference) {
        // A value with no matching index falls back to the attribute default, then to an empty
        // string.
        int index = this.T0(this.X0());
        if (index >= 0) {
            return this.U0()[index];
        }

        if (this.defaultValue != null) {
            return this.defaultValue.toString();
        }
        return "";
    }

    @Override
    public String X0() {
        return this.currentValue;
    }

    @Override
    public void Z0(String value) {
        boolean changed = !TextUtils.equals(this.currentValue, value);
        // The first call always goes through, even when the value equals currentValue, so the
        // initial value reaches f0. K() runs only on a real change.
        if (changed || !this.valueSet) {
            this.currentValue = value;
            this.valueSet = true;
            // value must be a numeric string; null or non-numeric text throws
            // NumberFormatException.
            this.f0(Integer.parseInt(value));
            if (changed) {
                this.K();
            }
        }
    }

    @Override
    protected void a0(Object defaultValue) {
        // A null default is treated as 0. A non-numeric String default throws here.
        this.Z0(String.valueOf(this.u(defaultValue != null ? Integer.parseInt((String)defaultValue) : 0)));
    }
}
