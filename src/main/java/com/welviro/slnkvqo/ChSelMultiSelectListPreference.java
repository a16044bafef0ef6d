/*
 * Lists the channels of one band, keeping each channel's checked state in a per-channel
 * VqoSettings flag instead of in the preference's own value. The band comes from the styled
 * attribute read into bandTag. getValues rebuilds the selection from keys of the form
 * "vqo_channel_" plus the entry, with "_6GHz" appended when bandTag contains 6GHz. A user change
 * becomes a ChannelSaveTask on the shared single-thread executor, which writes those flags and
 * then refreshes the summary on the UI thread. Construction and setEnabled run the same task
 * without writing. setSummary replaces the text when Auto is on or the band flag is off.
 */
package com.welviro.slnkvqo;

import app.styles.StyleableAttrIds;
import app.styles.VqoSettings;

import org.apache.commons.lang3.ArrayUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.welviro.preferenceui.SlnkMultiSelectListPreference;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import preferences.BasePreferenceActivity;

public class ChSelMultiSelectListPreference
        extends SlnkMultiSelectListPreference {

    /**
     * All tasks share one thread, so two selections are written one after the other.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Settings key of this list's band flag; it also decides the 6 GHz key suffix. Stays null when
     * the attribute is absent.
     */
    private String bandTag;

    /**
     * readAttributes must run before syncChannelState, because the task builds its keys from
     * bandTag.
     */
    public ChSelMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        setSummaryProvider(null);
        registerChangeListener();
        syncChannelState();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray prefAttributes = getContext()
                    .obtainStyledAttributes(
                            attrs,
                            StyleableAttrIds.channelSelectionAttrs);
            // Only attribute index 0 of channelSelectionAttrs is used; any other index is logged
            // and skipped.
            final int prefAttributeCount = prefAttributes.getIndexCount();
            int indx;
            for (int i = 0; i < prefAttributeCount; i++) {
                indx = prefAttributes.getIndex(i);
                switch (indx) {
                    case 0:
                        bandTag = prefAttributes.getString(0);
                        break;
                    default:
                        VQOapp.logWarning("SlnkVQOChSelMultiSelectListPreference",
                                "Unknown attribute for " + getClass() +
                                        ": " + indx);
                        break;
                }
            }
            prefAttributes.recycle();
        }
    }

    /**
     * The casts expect a BasePreferenceActivity context and a set of channel strings. Returning
     * false keeps the framework from persisting the set itself.
     */
    private boolean onChannelsChanged(Preference preference, Object newValue) {
        // Ignore change of multi select box since we will save change in
        // channel enabled state
        new ChannelSaveTask((BasePreferenceActivity) getContext(),
                (Set) newValue, true).execute();

        return false;
    }

    private void registerChangeListener() {
        setOnPreferenceChangeListener(
                (preference, newValue) -> onChannelsChanged(preference,
                        newValue));
    }

    /**
     * Recomputes the summary from the stored flags without writing them, because applyChanges is
     * false.
     */
    private void syncChannelState() {
        new ChannelSaveTask((BasePreferenceActivity) getContext(),
                getValues(), false).execute();
    }

    /**
     * Auto being on takes precedence; next, a band flag that is off shows the none text; otherwise
     * the given summary is kept.
     */
    @Override
    public void setSummary(CharSequence summary) {
        CharSequence newSummary = summary;
        if (VqoSettings.getFlag(getContext(),
                "key_wifi_band_auto")) {
            newSummary = getContext().getString(R.string.ch_sel_summary_auto);
        } else if (!VqoSettings.getFlag(getContext(), bandTag)) {
            newSummary = getContext().getString(R.string.ch_sel_summary_none);
        }
        super.setSummary(newSummary);
    }

    @Override
    public Set getValues() {
        // Example: entries 1, 6 and 11 with only vqo_channel_6 set give {"6"}. For a 6GHz bandTag
        // the key read is vqo_channel_6_6GHz.
        Set<String> channelSet = new HashSet<>();

        for (CharSequence entry : this.getEntryValues()) {
            if (VqoSettings.getFlag(getContext(),
                    "vqo_channel_" +
                            entry +
                    ((bandTag != null && bandTag.contains("6GHz")) ?
                            "_6GHz" : ""))) {
                channelSet.add(entry.toString());
            }
        }
        return channelSet;
    }

    @Override
    public void setEnabled(boolean enable) {
        super.setEnabled(enable);

        // Refresh the channel states and the summary
        syncChannelState();
    }

    // Task to sync channel checked and disabled state to channel preferences
    private class ChannelSaveTask implements Runnable {
        /**
         * Holds the activity weakly, so a queued task does not keep a closed activity alive; run
         * does nothing once it is gone.
         */
        private final WeakReference activityRef;

        private final boolean applyChanges;
        private final Set channels;

        /**
         * Starts null in each task, so each run lists only its own channels.
         */
        private String summaryText;

        ChannelSaveTask(BasePreferenceActivity currentActivity, Set channels,
                        boolean persistChanges) {
            this.channels = channels;
            activityRef = new WeakReference(currentActivity);
            applyChanges = persistChanges;
        }

        private void clearChannel(CharSequence entry) {
            setChannelEnabled(entry, false);
        }

        private void refreshSummary() {
            setSummary(summaryText);
        }

        private void setChannelEnabled(CharSequence entry, boolean isEnabled) {
            VqoSettings.setFlag(getContext(),
                    "vqo_channel_" + entry +
                            ((bandTag != null &&
                                    bandTag.contains("6GHz")) ?
                                    "_6GHz" : ""), isEnabled);
        }

        public void execute() {
            SAVE_EXECUTOR.execute(this);
        }

        @Override
        public void run() {
            // Walks the entries in declared order. Each selected channel is appended to the
            // summary and, when applying, enabled. The others are collected and, when applying,
            // disabled afterwards. Example: entries 1, 6, 11 and the set {"11","1"} give "1, 11",
            // enable 1 and 11, and disable 6.
            BasePreferenceActivity current = (BasePreferenceActivity)
                    activityRef.get();

            if (current != null) {
                Set remaining = new HashSet();

                for (CharSequence entry : getEntryValues()) {
                    // Membership is string equality against the entry text, and the array is
                    // rebuilt for every entry.
                    if (ArrayUtils.contains(channels.toArray(),
                            entry.toString())) {
                        // If no channel is selected, summaryText stays null and refreshSummary
                        // passes that null to setSummary.
                        if (TextUtils.isEmpty(summaryText)) {
                            summaryText = entry.toString();
                        } else {
                            summaryText = summaryText.trim() + ", " + entry;
                        }

                        if (applyChanges) {
                            setChannelEnabled(entry, true);
                        }
                    } else {
                        remaining.add(entry);
                    }
                }

                if (applyChanges) {
                    remaining.forEach((Consumer<CharSequence>) entry ->
                            clearChannel(entry));
                }

                // setSummary touches the view, so it is posted to the UI thread, and it is skipped
                // while the activity is finishing.
                if (!current.isFinishing()) {
                    //Update and refresh summary
                    current.runOnUiThread(() -> refreshSummary());
                }
            }
        }
    }
}
