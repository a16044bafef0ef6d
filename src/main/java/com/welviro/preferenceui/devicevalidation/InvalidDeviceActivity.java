/*
 * Shows the invalid-device layout inside the shared toolbar activity, and reports home-up as
 * disabled to that base class.
 */
package com.welviro.preferenceui.devicevalidation;

import preferences.ToolbarActivity;
import settings.LayoutIds;

import android.os.Bundle;

public final class InvalidDeviceActivity extends ToolbarActivity {
    @Override
    protected boolean isHomeUpEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.INVALID_DEVICE_LAYOUT);
    }
}
