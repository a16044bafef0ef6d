/*
 * Shows one checkbox row per Wi-Fi band (Auto, 2.4 GHz, 5 GHz, plus 6 GHz on X1 boards) and stores
 * each row as a flag in VqoSettings. When the dialog view is ready, onDialogViewReady builds the
 * rows, and loadFromPrefs reads each flag into its row, remembers it as the initial value, then
 * applies the Auto rules. Each row click records its band as selectedBand, toggles the checkbox
 * and reruns applyRules. While Auto is ticked, applyRules ticks and greys out the fixed bands;
 * otherwise it keeps at least one band ticked. onPositiveClick writes only the flags whose rows
 * differ from their initial values, then notifies the listener.
 */
package com.welviro.slnkvqo;

import app.styles.VqoSettings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.welviro.preferenceui.SlnkDialogPreference;

public class BandSelectionDialogPreference extends SlnkDialogPreference {

    /**
     * Flag values read by loadFromPrefs. onPositiveClick writes a key only when its row now
     * differs from one of these.
     */
    boolean autoInitial = false;
    boolean band24Initial = false;
    boolean band5Initial = false;
    boolean band6Initial = false;
    /**
     * Band of the row clicked last; applyRules picks its case from this value.
     */
    private WifiBand selectedBand = WifiBand.WIFI_BAND_AUTO;
    private BandOptionView autoBand;
    private BandOptionView band24;
    private BandOptionView band5;
    private BandOptionView band6;
    /**
     * Optional callback run at the end of onPositiveClick; it may stay null.
     */
    private OnApplyListener listener;

    /**
     * Sets no dialog layout resource; only the attribute constructor sets
     * band_selection_dialog_preference.
     */
    public BandSelectionDialogPreference(Context context) {
        super(context);
    }

    public BandSelectionDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.band_selection_dialog_preference);
    }

    /**
     * Static bridge that the inner BandOptionView calls after a click, to rerun applyRules on the
     * owning preference.
     */
    static void updateRules(BandSelectionDialogPreference ovp) {
        ovp.applyRules();
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
    }

    /**
     * The dialog writes its changes back to settings here; onNegativeClick does nothing.
     */
    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {

        // A changed boolean can only have flipped, so its new value is !autoInitial. Turning Auto
        // on also stores every band as enabled, matching the rows that applyRules ticked. Turning
        // it off leaves the band flags to the checks below.
        if (autoInitial != autoBand.isChecked()) {
            VqoSettings.setFlag(getContext(),
                    "key_wifi_band_auto",
                    !autoInitial);

            if (autoBand.isChecked()) {
                VqoSettings.setFlag(getContext(),
                        "key_wifi_band_2_4GHz",
                        true);
                VqoSettings.setFlag(getContext(),
                        "key_wifi_band_5GHz",
                        true);
                // The 6 GHz flag is touched only on X1 boards, where the band6 row exists.
                if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
                    VqoSettings.setFlag(getContext(),
                            "key_wifi_band_6GHz",
                            true);
                }
            }
        }

        if (band24Initial != band24.isChecked()) { // only update if the value
            // has been modified
            VqoSettings.setFlag(getContext(),
                    "key_wifi_band_2_4GHz",
                    !band24Initial);
        }

        // Example: Auto is turned on while 5 GHz was stored false. The Auto block writes 5 GHz
        // true, and band5 is ticked, so this check writes true again with the same result.
        if (band5Initial != band5.isChecked()) {
            VqoSettings.setFlag(getContext(),
                    "key_wifi_band_5GHz",
                    !band5Initial);
        }

        // band6 is null on other boards, so the board test must come first and short-circuit
        // before band6.isChecked().
        if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD &&
                band6Initial != band6.isChecked()) {
            VqoSettings.setFlag(getContext(),
                    "key_wifi_band_6GHz",
                    !band6Initial);
        }

        if (listener != null) {
            listener.onApplied();
        }
    }

    @Override
    public void onDialogShown(DialogInterface dialog) {

    }

    @Override
    public void onDialogViewReady(View view) {

        // Rows are added in display order: Auto, 2.4, 5, then 6 GHz. All of them must exist before
        // loadFromPrefs sets their checkboxes.
        android.widget.LinearLayout container =
                (android.widget.LinearLayout) view.findViewById(
                        R.id.bandSelectionDialogContainer);
        autoBand = new BandOptionView(getContext(), WifiBand.WIFI_BAND_AUTO);
        band24 = new BandOptionView(getContext(), WifiBand.WIFI_BAND_2_4_GHz);
        band5 = new BandOptionView(getContext(), WifiBand.WIFI_BAND_5_GHz);

        container.addView(autoBand);
        container.addView(band24);
        container.addView(band5);

        if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
            band6 = new BandOptionView(getContext(),
                    WifiBand.WIFI_BAND_6_GHz);

            container.addView(band6);
        }

        loadFromPrefs();
    }

    private void loadFromPrefs() {
        // Each initial value is both the row's starting state and the baseline that
        // onPositiveClick compares against.
        autoInitial = VqoSettings.getFlag(
                getContext(),
                "key_wifi_band_auto");
        autoBand.setChecked(autoInitial);
        band24Initial = VqoSettings.getFlag(getContext(),
                "key_wifi_band_2_4GHz");
        band24.setChecked(band24Initial);
        band5Initial = VqoSettings.getFlag(getContext(),
                "key_wifi_band_5GHz");
        band5.setChecked(band5Initial);

        if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
            band6Initial = VqoSettings.getFlag(getContext(),
                    "key_wifi_band_6GHz");
            band6.setChecked(band6Initial);
        }

        // The Auto rules apply on load, whatever row was clicked in an earlier opening.
        setSelectedBand(WifiBand.WIFI_BAND_AUTO);
        applyRules();
    }

    @Override
    public AlertDialog.Builder onConfigureBuilder(AlertDialog.Builder builder) {
        return null;
    }

    @Override
    public void onResultRecorded(boolean result) {

    }

    public WifiBand getSelectedBand() {
        return selectedBand;
    }

    public void setListener(OnApplyListener listener) {
        this.listener = listener;
    }

    public void setSelectedBand(WifiBand selectedBand) {
        this.selectedBand = selectedBand;
    }

    /**
     * Auto case: when Auto is ticked, every band row is ticked and disabled; when it is unticked,
     * the rows become editable again and keep their ticks. Band cases: if the click left no band
     * ticked, the clicked band is ticked back, so a click cannot clear every band. Example: only 5
     * GHz is ticked and the user clicks it. It toggles off, 2.4 and 6 are unticked, so band5 is
     * ticked again.
     */
    private void applyRules() {
        switch (getSelectedBand()) {
            case WIFI_BAND_AUTO:
                if (autoBand.isChecked()) {
                    band24.setEnabled(false);
                    band5.setEnabled(false);
                    if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
                        band6.setEnabled(false);
                    }
                    band24.setChecked(true);
                    band5.setChecked(true);
                    if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
                        band6.setChecked(true);
                    }
                } else {
                    band24.setEnabled(true);
                    band5.setEnabled(true);
                    if (com.welviro.slnkvqo.VQOapp.IS_X1_BOARD) {
                        band6.setEnabled(true);
                    }
                }
                break;
            case WIFI_BAND_2_4_GHz:
                if (!band24.isChecked() && !band5.isChecked() &&
                        (!com.welviro.slnkvqo.VQOapp.IS_X1_BOARD ||
                                !band6.isChecked())) {
                    band24.setChecked(true);
                }
                break;
            case WIFI_BAND_5_GHz:
                if (!band5.isChecked() && !band24.isChecked() &&
                        (!com.welviro.slnkvqo.VQOapp.IS_X1_BOARD ||
                                !band6.isChecked())) {
                    band5.setChecked(true);
                }
                break;
            // No board test is needed here, because only X1 boards build the 6 GHz row that sets
            // this band.
            case WIFI_BAND_6_GHz:
                if (!band6.isChecked() && !band24.isChecked() &&
                        !band5.isChecked()) {
                    band6.setChecked(true);
                }
                break;
        }
    }

    public enum WifiBand { WIFI_BAND_AUTO, WIFI_BAND_2_4_GHz, WIFI_BAND_5_GHz,
                           WIFI_BAND_6_GHz }

    protected interface OnApplyListener {
        public void onApplied();
    }

    /**
     * One clickable row holding an inflated label and checkbox for a single band. isChecked,
     * setChecked and setEnabled pass through to the inner views.
     */
    protected class BandOptionView extends LinearLayout {
        private AppCompatCheckBox checkBox;
        private TextView label;
        private final WifiBand band;
        private String text;

        public BandOptionView(final Context context, final WifiBand band) {
            super(context);

            final Resources resources = getResources();

            this.band = band;

            // Picks the row label from the band; setupView also uses the same string for the
            // accessibility descriptions.
            if (band == WifiBand.WIFI_BAND_AUTO) {
                text = resources.getString(R.string.band_auto);
            } else if (band == WifiBand.WIFI_BAND_2_4_GHz) {
                text = resources.getString(R.string.band_2_4_GHz);
            } else if (band == WifiBand.WIFI_BAND_5_GHz) {
                text = resources.getString(R.string.band_5_GHz);
            } else if (band == WifiBand.WIFI_BAND_6_GHz) {
                text = resources.getString(R.string.band_6_GHz);
            }

            setupView(text);
        }

        private void setupView(String text) {

            setOrientation(LinearLayout.VERTICAL);

            // Inflates into this row with attach on, so the findViewById calls below search the
            // inflated children.
            LayoutInflater.from(getContext())
                    .inflate(R.layout.band_selection_item, this);

            label = (TextView) findViewById(R.id.text);
            label.setText(text);

            checkBox = (AppCompatCheckBox) findViewById(R.id.checkbox);
            checkBox.setContentDescription(text + " checkbox");
            label.setContentDescription(text + " textview");

            this.setOnClickListener(view -> onItemClicked(view));
        }

        /**
         * selectedBand is set before the toggle, so applyRules runs this row's case against the
         * row's new state.
         */
        private void onItemClicked(View v) {
            setSelectedBand(band);
            checkBox.setChecked(!checkBox.isChecked());
            updateRules(BandSelectionDialogPreference.this);
        }

        public boolean isChecked() {
            return checkBox.isChecked();
        }

        public void setChecked(boolean b) {
            checkBox.setChecked(b);
        }

        /**
         * Also disables the inner checkbox and label, so both show the disabled state.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            checkBox.setEnabled(enabled);
            label.setEnabled(enabled);
        }
    }
}
