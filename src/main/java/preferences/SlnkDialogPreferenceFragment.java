package preferences;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.b_2;
import androidx.preference.DialogPreference;
import androidx.preference.f_2;

import com.welviro.preferenceui.SlnkDialogPreference;

import java.lang.invoke.MethodHandles;

/**
 * Dialog fragment that hands dialog creation, view binding, button setup and the result to a
 * SlnkDialogPreference. Any other DialogPreference gets the base behaviour.
 */
public class SlnkDialogPreferenceFragment extends f_2 {
    private final static String logTag = MethodHandles.lookup().lookupClass().getSimpleName();

    public static SlnkDialogPreferenceFragment newInstance(String key) {
        SlnkDialogPreferenceFragment fragment = new SlnkDialogPreferenceFragment();
        // The arguments hold only the preference key.
        Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.C1(args);
        return fragment;
    }

    @Override
    public Dialog Q1(Bundle savedInstanceState) {
        Dialog dialog = super.Q1(savedInstanceState);
        // Touches outside the dialog do not cancel it.
        dialog.setCanceledOnTouchOutside(false);

        DialogPreference dialogPreference = X1();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onDialogCreated(dialog);
            dialog.setOnShowListener(dialogInterface -> slnkDialogPreference.onDismissDialog(dialogInterface));
        }
        return dialog;
    }

    @Override
    protected void Z1(View view) {
        super.Z1(view);
        DialogPreference dialogPreference = X1();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onDialogViewReady(view);
        }
    }

    @Override
    public void b2(boolean positiveResult) {
        DialogPreference dialogPreference = X1();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            slnkDialogPreference.onResultRecorded(positiveResult);
        }
    }

    @Override
    protected void c2(b_2.a_2 builder) {
        DialogPreference dialogPreference = X1();
        if (dialogPreference instanceof SlnkDialogPreference) {
            SlnkDialogPreference slnkDialogPreference = (SlnkDialogPreference) dialogPreference;
            builder.k(android.R.string.ok, slnkDialogPreference::onNegativeClick);
            builder.h(android.R.string.cancel, (dialogInterface, i) -> slnkDialogPreference.onPositiveClick(dialogInterface, i));
            // The buttons are set before onConfigureBuilder, so the preference can override them.
            // Whatever builder it returns is the one passed to super.
            builder = slnkDialogPreference.onConfigureBuilder(builder);
        }
        super.c2(builder);
    }
}
