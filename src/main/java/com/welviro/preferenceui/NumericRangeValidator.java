/*
 * Watches an EditText and, after every edit, checks the new text against a rule chosen by
 * inputType. It then restyles the field as valid or invalid and passes the result to an optional
 * listener. Types 0 to 3 use checks from Validator. Type 9 uses the local digits-and-range check,
 * with bounds from setRange. Any other inputType leaves the field and listener untouched.
 */
package com.welviro.preferenceui;

import settings.StyleResIds;

import app.validation.Validator;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

public class NumericRangeValidator {
    private final EditText editText;
    /**
     * -1 marks a bound as unset. setRange replaces both bounds together.
     */
    private int minValue = -1;
    private int maxValue = -1;
    private final int inputType;
    private final ValidityListener listener;

    public NumericRangeValidator(int inputType, EditText editText, ValidityListener listener) {
        this.inputType = inputType;
        this.editText = editText;
        // Validation starts with the next edit. Text already in the field is not checked here.
        editText.addTextChangedListener(new ValidationWatcher());
        this.listener = listener;
    }

    private void applyValidityState(EditText editText, boolean valid) {
        if (valid) {
            editText.setTextAppearance(StyleResIds.validTextResId);
        } else {
            editText.setTextAppearance(StyleResIds.invalidTextResId);
        }
        // The listener is optional. It is called on every check, not only when validity flips.
        if (listener != null) {
            listener.onValidityChanged(valid);
        }

    }

    // Digits only; the range is checked only when both bounds are set
    private boolean matchesRange(String str) {
        // isDigitsOnly rejects signs, so "-5" or "+3" is never valid. With bounds 10..50, "42"
        // gives true and "7" gives false.
        boolean valid = !TextUtils.isEmpty(str) && TextUtils.isDigitsOnly(str);
        if (valid && minValue != -1 && maxValue != -1) {
            try {
                int numericValue = Integer.parseInt(str);
                valid = numericValue >= minValue && numericValue <= maxValue;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }
        return valid;
    }

    protected void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    private class ValidationWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            // Codes without a case, for example 4 to 8, fall through the switch with no restyle
            // and no listener call.
            switch (inputType) {
                case 0:
                    // A new Validator is created for each edit.
                    applyValidityState(editText, new Validator().isValidUrl(input));
                    break;
                case 1:
                    applyValidityState(editText, new Validator().isHttpsUrl(input));
                    break;
                case 2:
                    applyValidityState(editText, new Validator().isValidEmail(input));
                    break;
                case 3:
                    applyValidityState(editText, new Validator().isValidContact(input));
                    break;
                case 9:
                    applyValidityState(editText, matchesRange(input));
                    break;
            }

        }
    }

    protected interface ValidityListener {
        void onValidityChanged(boolean isValid);
    }
}
