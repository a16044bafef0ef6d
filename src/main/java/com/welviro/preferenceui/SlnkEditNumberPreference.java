/*
 * An edit-text preference that holds a whole number. The value is stored through a ConfigDataStore
 * as an int, or as a string when the key ends in "_string". Reads fall back to the number parsed
 * from the default-value attribute. Typed text is clamped to the int range before it is stored.
 * The editor is switched to signed numeric input and given an optional min/max range. The summary
 * shows the stored number, or the default when the stored text is unparsable or outside that
 * range.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.preference.Preference;

import java.math.BigInteger;

/**
 * Implicitly stores an Integer; or explicitly as String.
 */
public class SlnkEditNumberPreference extends SlnkEditTextPreference {
    /**
     * A value of -1 means unset: if either bound is -1, isInRange accepts every number, so -1
     * cannot act as a real bound.
     */
    private int minValue = -1;
    private int maxValue = -1;

    public SlnkEditNumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        initEditor();
    }

    /**
     * The default is first parsed from its string form, so "42" and Integer 42 both give 42; a
     * null default becomes "null", fails to parse, and yields 0.
     */
    private final int getDefaultNumber() {
        int currentNumber;
        try {
            currentNumber = Integer.parseInt(String.valueOf(getDefaultValue()));
        }
        catch (NumberFormatException e) {
            Integer result = (Integer)getDefaultValue();
            currentNumber = result != null ? result : 0;
        }
        return currentNumber;
    }

    private final void initEditor() {
        Context context = getContext();
        // readAttributes has already run, so isPushToHost() here reflects the attribute, and this
        // store replaces the one the base constructor set.
        setPreferenceDataStore(new ConfigDataStore(context, isPushToHost()));
        setSummaryProvider(preference -> getNumberSummary(this, preference));

        // Bind listeners run after the base class has set the hint, text and its validator, so
        // these calls override the input type and the shown text.
        addBindListener(new BindEditTextListener() {
            @Override
            public void bindEditText(EditText editText) {
                if (editText != null)
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                if (editText != null)
                    editText.setText(formatNumber(getText()));
                if (editText != null)
                    editText.extendSelection(editText.getText().length());

                // A further validator gets the min/max attributes through setRange, on top of the
                // one the base class built from the validation-type attribute.
                new NumericRangeValidator(9, editText, SlnkEditNumberPreference.this)
                        .setRange(minValue, maxValue);
            }
        });
    }

    private static final CharSequence getNumberSummary(SlnkEditNumberPreference preference, Preference it) {
        return preference.getSummaryText();
    }

    private final boolean isNumericKey () {
        // keys ending in "_string" are persisted as strings
        String key = getKey();
        return !key.endsWith("_string");
    }

    @Override
    public String getText() {

        // Both branches fall back to getDefaultNumber(); e.g. with nothing stored and a default of
        // "7", the result is "7".
        if (isNumericKey())
            return String.valueOf(getPersistedInt(getDefaultNumber()));
        String persistedString = getPersistedString(String.valueOf(getDefaultNumber()));
        return persistedString;
    }

    /**
     * Bounds are inclusive: with min 1 and max 10, 10 is in range and 11 is not.
     */
    private final boolean isInRange(int n) {
        return minValue == -1 || maxValue == -1 ? true : n <= maxValue && minValue <= n;
    }

    @Override
    public void setText(String text) {
        // A null text is ignored, so nothing is stored and no change is signalled.
        if (text != null) {
            String value = text;

            int r = 0;
            if (isNumericKey()) {
                // Empty input, or a lone minus sign, stores the default number instead of clearing
                // the value.
                if (TextUtils.isEmpty(value) || value.equals("-")) {
                    r = getDefaultNumber();
                } else if (new BigInteger(text).compareTo(BigInteger.valueOf(2147483647L)) > 0) {
                    // The comparison is done in BigInteger so over-long input such as "3000000000"
                    // is stored as 2147483647 instead of failing to parse; "-3000000000" becomes
                    // Integer.MIN_VALUE below.
                    r = Integer.MAX_VALUE;
                } else if (new BigInteger(text).compareTo(BigInteger.valueOf(Integer.MIN_VALUE)) < 0) {
                    r = Integer.MIN_VALUE;
                } else {
                    r = Integer.parseInt(text);
                }
                persistInt(r);
                // persistInt does not redraw the row by itself, so notifyChanged is needed to
                // refresh the summary.
                notifyChanged();
            } else {
                String text1;
                if (TextUtils.isEmpty(text)) {
                    text1 = String.valueOf(getDefaultNumber());
                } else {
                    text1= value;
                }
                // String keys go through the base setText, which stores the text and handles
                // notification.
                super.setText(text1);
            }
        }
    }

    /**
     * Left empty, so no initial value is written here. Reads fall back to getDefaultNumber()
     * instead.
     */
    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Nothing to do here.
    }

    /** Returns summary string.
     *
     * @return summary value or summary string
     */
    protected final String getSummaryText() {
        String strSummary = getText();
        return formatNumber(strSummary);
    }

    protected final String formatNumber(String currentText) {
        if (TextUtils.isEmpty(currentText))
            return String.valueOf(getDefaultNumber());

        int num;
        try {
            num = Integer.parseInt(currentText);
        }
        catch (NumberFormatException e) {
            num = getDefaultNumber();
        }

        // Out-of-range numbers show the default instead: with min 1 and max 10, a stored 15 is
        // summarized as the default number.
        return !isInRange(num) ? String.valueOf(getDefaultNumber()) : String.valueOf(num);
    }

    private final void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(getContext(), attrs);
        minValue = reader.getIntAttr(AttributeIds.EDIT_TEXT_ATTRS, AttributeIds.MIN_VALUE_ATTR, -1);
        maxValue = reader.getIntAttr(AttributeIds.EDIT_TEXT_ATTRS, AttributeIds.MAX_VALUE_ATTR, -1);
        setPushToHost(reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false));
    }

    public void refreshSummary() {
        // Lets callers redraw the summary after the stored value changed outside setText.
        notifyChanged();
    }
}
