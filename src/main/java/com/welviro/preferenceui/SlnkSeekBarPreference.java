/*
 * Shows a seek bar in a custom layout and stores its position through ConfigDataStore when the
 * user releases the thumb. Keys ending in "_string" store text; all other keys store ints. The
 * progress field tracks the position apart from the widget, so it can be set before the view is
 * bound and saved or restored with instance state. applyProgress updates both the field and the
 * widget. Binding reads the stored value, falling back to the attribute default when it is in
 * range, then wires a fresh SeekBar.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.LayoutIds;
import settings.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.lang.invoke.MethodHandles;

public class SlnkSeekBarPreference extends SlnkPreference {
    /**
     * Set in the static block to the simple name of the class returned by MethodHandles.lookup().
     */
    private static final String TAG;
    private int minValue = 0;
    private int defaultValue = 0;
    /**
     * Fixed at 100. No attribute changes it.
     */
    private int maxValue = 100;
    /**
     * Replaced by the XML default, or -1 when that attribute is absent.
     */
    private int value = 1;
    private boolean pushToHost;
    private SeekBar seekBar;
    /**
     * A value of 1 doubles as "not set" in bindSeekBar.
     */
    private int progress = 1;

    public SlnkSeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.readAttributes(attrs);
        this.setLayoutResource(LayoutIds.seekBarLayout);
        this.setIconSpaceReserved(false);
        this.setPreferenceDataStore(new ConfigDataStore(this.getContext(), this.pushToHost));
    }

    private void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // Falls back to -1 when the attribute is missing.
        this.minValue = reader.getIntAttr(AttributeIds.baseAttrs, AttributeIds.minIndex, -1);
        this.value = reader.getIntAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, -1);
        this.pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    private int getClampedValue() {
        // Example: with min 10 and value 5, the method returns defaultValue, which stays 0 since
        // nothing reassigns it.
        if (this.value >= this.minValue && this.value <= this.maxValue) {
            return this.value;
        } else {
            return this.defaultValue;
        }
    }

    // Keys ending in "_string" are persisted as strings, all others as integers
    private boolean hasIntegerKey() {
        return !getKey().endsWith("_string");
    }

    private void setClampedValue(int newValue) {
        // Out-of-range values are ignored silently: neither value nor the default is updated.
        if (newValue >= this.minValue && newValue <= this.maxValue) {
            this.value = newValue;
            // Passes the Integer on to the base Preference as its default.
            this.setDefaultValue(newValue);
        }
    }

    private void bindSeekBar(View view) {
        if (view != null) {
            TextView controlTitle = view.findViewById(android.R.id.title);
            controlTitle.setText(this.getTitle());
            this.seekBar = view.findViewById(ViewIds.seekBar);
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Only user drags update the field. setProgress calls from this class are
                        // ignored here.
                        SlnkSeekBarPreference.this.progress = progress;
                    }

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Here, progress is the outer field, since this method has no progress
                    // parameter. Example: with min 10, a release at 3 stores 10 and moves the
                    // thumb to 10. No upper limit is applied here.
                    if (progress < minValue) {
                        progress = minValue;
                    }

                    SlnkSeekBarPreference.this.seekBar.setProgress(progress);
                    if (hasIntegerKey()) {
                        persistInt(progress);
                    } else {
                        persistString(String.valueOf(progress));
                    }

                }
            });

            // A progress of exactly 1 is skipped here. The applyProgress call after binding still
            // sets the widget.
            if (progress != 1) {
                seekBar.setProgress(progress);
            }
        }

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        int clampedValue;
        if (hasIntegerKey()) {
            clampedValue = getPersistedInt(getClampedValue());
        } else {
            // A stored string that is not numeric makes parseInt throw NumberFormatException.
            clampedValue = Integer.parseInt(getPersistedString(String.valueOf(getClampedValue())));
        }
        // The first call sets the field while seekBar may still be the widget from an earlier
        // bind. The call after bindSeekBar pushes the value to the newly found widget.
        applyProgress(clampedValue);
        bindSeekBar(holder.itemView);
        applyProgress(clampedValue);

        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
        // The base binding runs last, so the tag, ellipsis, content descriptions and dividers are
        // applied after the seek bar is wired.
        super.onBindViewHolder(holder);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Falls back to the defaultValue field, 0, when the attribute is missing.
        int value = a.getInteger(index, this.defaultValue);
        applyProgress(value);

        // An out-of-range default leaves value unchanged, yet it is still applied as progress and
        // returned to the framework.
        setClampedValue(value);
        return value;
    }

    public int readSeekBarProgress() {
        if (seekBar != null) {
            // Once a widget is bound, its position replaces the field.
            progress = seekBar.getProgress();
        }

        return progress;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState instance is unpacked. Any other state goes straight to the
        // parent.
        if (state != null && state.getClass().equals(SlnkSeekBarPreference.SavedState.class)) {
            SlnkSeekBarPreference.SavedState savedState = (SlnkSeekBarPreference.SavedState)state;
            super.onRestoreInstanceState(savedState.getSuperState());
            applyProgress(savedState.progress);
        } else {
            super.onRestoreInstanceState(state);
        }

    }

    public void applyProgress(int progress) {
        this.progress = progress;
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // When isPersistent() is true, only the parent state is kept and no progress is saved.
        if (this.isPersistent()) {
            return superState;
        } else {
            SlnkSeekBarPreference.SavedState savedState = new SlnkSeekBarPreference.SavedState(superState);
            savedState.progress = readSeekBarProgress();
            return savedState;
        }
    }

    private static class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SlnkSeekBarPreference.SavedState> CREATOR = new Parcelable.Creator<SlnkSeekBarPreference.SavedState>() {

            @Override
            public SlnkSeekBarPreference.SavedState createFromParcel(Parcel inP) {
                return new SlnkSeekBarPreference.SavedState(inP);
            }

            @Override
            public SlnkSeekBarPreference.SavedState[] newArray(int size) {
                return new SlnkSeekBarPreference.SavedState[size];
            }
        };
        private int progress;

        /**
         * The reading order must match writeToParcel: the parent state first, then the progress
         * int.
         */
        SavedState(Parcel source) {
            super(source);
            progress = source.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.progress);
        }
    }

    static {
        Class enclosingClass = MethodHandles.lookup().lookupClass();

        TAG = enclosingClass.getSimpleName();
    }


}
