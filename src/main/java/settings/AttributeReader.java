/*
 * Reads single typed values from an XML AttributeSet against a styleable attribute array, and
 * falls back to a caller default when there is no attribute set or no value. Each getter obtains
 * its own TypedArray and recycles it before returning, so the calls are independent and can come
 * in any order.
 */
package settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.HashSet;
import java.util.Set;

public class AttributeReader {
    private Context context;
    private AttributeSet attributes;

    public AttributeReader(Context context1, AttributeSet attributeSet) {
        context = context1;
        attributes = attributeSet;
    }

    public boolean getBooleanAttr(int[] attrs, int index, boolean defaultValue) {
        // A null AttributeSet skips resolution entirely; the other getters make the same check.
        if (attributes == null) {
            return defaultValue;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
        boolean value = obtainStyledAttributes.getBoolean(index, defaultValue);
        // Recycling returns the TypedArray to a shared pool, so the value is copied out first and
        // the array is never touched afterwards.
        obtainStyledAttributes.recycle();
        return value;
    }

    public int getIntAttr(int[] attrs, int index, int defaultValue) {
        if (attributes == null) {
            return defaultValue;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
        int value = obtainStyledAttributes.getInt(index, defaultValue);
        obtainStyledAttributes.recycle();
        return value;
    }

    public int getResourceIdAttr(int[] attrs, int index, int defaultValue) {
        if (attributes == null) {
            return defaultValue;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
        int resourceId = obtainStyledAttributes.getResourceId(index, defaultValue);
        obtainStyledAttributes.recycle();
        return resourceId;
    }

    public String getStringAttr(int[] attrs, int index) {
        String value = null;
        if (attributes == null) {
            return null;
        }
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
        // There is no default here: a missing attribute gives null.
        value = obtainStyledAttributes.getString(index);
        obtainStyledAttributes.recycle();
        return value;
    }

    public String getStringAttrOrDefault(int[] attrs, int index, String defaultValue) {
        String value = null;
        if (attributes != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
            value = obtainStyledAttributes.getString(index);
            obtainStyledAttributes.recycle();
        }
        // Both null and "" fall back, so an attribute set to an empty string reads as
        // defaultValue.
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }

    public Set getStringSetAttr(int[] attrs, int index, Set defaultValues) {
        Set values = null;
        if (attributes != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributes, attrs);
            CharSequence[] textArray = obtainStyledAttributes.getTextArray(index);
            if (textArray != null) {
                values = new HashSet();
                // Each entry is converted with toString and added to a HashSet, so duplicates
                // collapse and the order is lost.
                for (CharSequence charSequence : textArray) {
                    values.add(charSequence.toString());
                }
            }
            obtainStyledAttributes.recycle();
        }
        // An attribute that resolves to an empty array also yields defaultValues.
        return (values == null || values.isEmpty()) ? defaultValues : values;
    }
}
