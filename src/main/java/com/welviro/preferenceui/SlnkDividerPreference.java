/*
 * A preference row that only swaps in the divider layout and drops the reserved icon space.
 */
package com.welviro.preferenceui;

import settings.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class SlnkDividerPreference extends Preference {

    public SlnkDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconSpaceReserved(false);
        setLayoutResource(LayoutIds.DIVIDER_LAYOUT);
    }
}
