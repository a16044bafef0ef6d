package com.welviro.slnkvqo;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.welviro.preferenceui.SlnkEditNumberPreference;

/**
 * An {@link SlnkEditNumberPreference} that stores a positive number and shows it
 * as a negative number in its summary.
 */
public class RssiThresholdEditTextPreference extends SlnkEditNumberPreference {
    public RssiThresholdEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Show the stored number as a negative value in the summary
        this.setSummaryProvider(this::summaryFor);
    }

    /**
     * Example: a stored "70" or "-70" both show as "-" plus the formatted "70".
     */
    private CharSequence summaryFor(Preference preference) {
        // All preferences of this class are expected to store positive numbers
        // Display it as a negative number in the summary
        return "-" + formatNumber(this.getAbsoluteText());
    }

    /**
     * Returns the absolute value of the stored integer. Null, empty or non-integer text is
     * returned unchanged.
     */
    protected String getAbsoluteText() {
        String originalText = this.getText();
        String absoluteText = originalText;

        // Verify text is a numeric, and absolute value it
        if (!TextUtils.isEmpty(originalText)) {
            try {
                int numeric = Math.abs(Integer.parseInt(originalText));
                absoluteText = String.valueOf(numeric);
            } catch (NumberFormatException e) {}
        }

        return absoluteText;
    }
}
