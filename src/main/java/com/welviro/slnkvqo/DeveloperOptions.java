/*
 * Developer screen with two cards that open the RSSI graph and handoff messages screens, a debug
 * switch, and a free-text debug field. Both values are stored through VqoSettings.setSetting under
 * keys taken from string resources. The flag is saved as "true" or "false" with type 2, and the
 * text with type 0. The switch starts from the stored flag, read with "true" as the default, and
 * is hidden on X1 boards.
 */
package com.welviro.slnkvqo;

import app.styles.VqoSettings;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import preferences.ToolbarActivity;

public final class DeveloperOptions extends ToolbarActivity {

    private final void saveDebugText(final String debugText) {
        putStringSetting(R.string.debug_text_pref, debugText);
    }

    /**
     * Writes nothing when there is no app context. Strings are stored with type 0.
     */
    private final void putStringSetting(int stringId, final String value) {
        Context context = VQOapp.getAppContext();

        if (context != null) {
            VqoSettings.setSetting(context, context.getResources()
                    .getString(stringId), value,
                    0);
        }
    }

    /**
     * Stores the boolean as the text "true" or "false" with type 2, the same type that
     * readDebugFlag reads back.
     */
    private final void putBooleanSetting(int stringId, final boolean value) {
        Context context = VQOapp.getAppContext();

        if (context != null) {
            VqoSettings.setSetting(context, context.getResources()
                    .getString(stringId), value ? "true" : "false",
                    2);
        }
    }

    private final void saveDebugFlag(final boolean isDebugEnabled) {
        putBooleanSetting(R.string.debug_pref, isDebugEnabled);
    }

    /**
     * Any value other than the exact string "true" reads as false. With no app context it returns
     * true.
     */
    private final boolean readDebugFlag(int stringId) {
        Context context = VQOapp.getAppContext();

        if (context != null) {
            final String debugFlag = VqoSettings.getSetting(context,
                    context.getResources().getString(stringId),
                    2,
                    "true");

            return Intrinsics.areEqual(debugFlag, "true");
        }

        return true;
    }

    @Override
    protected boolean isHomeUpEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.developer_options);

        // The cards are CardViews held as their FrameLayout superclass. The null checks fail fast
        // if the layout lacks these ids.
        FrameLayout showRssiGraph = (CardView) findViewById(
                R.id.show_rssi_graph_card);
        Intrinsics.checkNotNullExpressionValue(showRssiGraph,
                "findViewById(...)");

        FrameLayout showHandOffMessages = (CardView) findViewById(
                R.id.show_handoff_messages_card);
        Intrinsics.checkNotNullExpressionValue(showHandOffMessages,
                "findViewById(...)");

        EditText debugTextEditText = findViewById(R.id.debug_text);
        Button debugTextSave = findViewById(R.id.save_button);
        Switch debugSwitch = findViewById(R.id.debug_switch);

        // The switch is only hidden; the stored flag is still loaded and the listener below is
        // still attached.
        if (VQOapp.IS_X1_BOARD) {
            debugSwitch.setVisibility(View.GONE);
        }

        boolean isDebugEnabled = readDebugFlag(R.string.debug_pref);
        // The switch is set before its listener is registered, so loading the stored value neither
        // writes it back nor shows a toast.
        debugSwitch.setChecked(isDebugEnabled);

        showRssiGraph.setOnClickListener(it -> {
            startActivity(new Intent(this, RSSIGraphActivity.class));
        });

        showHandOffMessages.setOnClickListener(it -> {
            startActivity(new Intent(this, HandoffMessagesActivity.class));
        });

        // Both branches show the same debug toast; only the stored value differs.
        debugSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                Toast.makeText(this, R.string.debug,
                        Toast.LENGTH_LONG).show();
                saveDebugFlag(true);
            } else {
                Toast.makeText(this, R.string.debug,
                        Toast.LENGTH_LONG).show();
                saveDebugFlag(false);
            }
        });

        // Saves the field's current text exactly as entered, including an empty string.
        debugTextSave.setOnClickListener(it -> {
            String debugText = debugTextEditText.getText().toString();
            saveDebugText(debugText);
            Toast.makeText(this, R.string.save_debug_string,
                    Toast.LENGTH_LONG).show();
        });
    }
}
