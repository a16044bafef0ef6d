package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.DialogPreferenceStyleAttr;
import settings.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

/** Abstract base class for DialogPreference-derived preferences. */
public abstract class SlnkDialogPreference extends DialogPreference {
    /**
     * Content-description string ids read from the text attributes; 0 when the attribute is absent. They are
     * applied to the row view on every bind.
     */
    private int titleDescriptionResId;
    private int summaryDescriptionResId;
    private boolean pushToHost = false;

    /**
     * Hooks each subclass must implement. Within this class only onDialogShown is called, from
     * onDialogShow.
     */
    public abstract void onDialogViewReady(View view);
    public abstract void onDialogCreated(Dialog dialog);
    public abstract void onResultRecorded(boolean result);
    public abstract void onNegativeClick(DialogInterface dialog, int which);
    public abstract void onPositiveClick(DialogInterface dialog, int which);
    public abstract androidx.appcompat.app.AlertDialog.Builder onConfigureBuilder(androidx.appcompat.app.AlertDialog.Builder builder);
    public abstract void onDialogShown(DialogInterface dialog);

    /**
     * Every constructor chains down to the four-argument one, so attributes are read once. The
     * setIconSpaceReserved(false) calls after each chained call repeat the innermost one.
     */
    public SlnkDialogPreference(Context context) {
        this(context, null);
        setIconSpaceReserved(false);
    }

    public SlnkDialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, DialogPreferenceStyleAttr.resId);
        setIconSpaceReserved(false);
    }

    public SlnkDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, defStyleAttr);
        setIconSpaceReserved(false);
    }

    public SlnkDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setIconSpaceReserved(false);

        // Unset attributes fall back to the defaults given here: false for flags, 0 for colour
        // ids.
        AttributeReader reader = new AttributeReader(getContext(), attrs);

        pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);

        // custom style
        titleDescriptionResId = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.TITLE_DESCRIPTION_ATTR, 0);
        summaryDescriptionResId = reader.getResourceIdAttr(AttributeIds.TEXT_ATTRS, AttributeIds.SUMMARY_DESCRIPTION_ATTR, 0);
        // default state
        boolean stateDefault = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.DEFAULT_STATE_ATTR, false);
        PreferenceUtils.applyDefaultState(this, stateDefault);
        // set unavailable
        boolean unavailable = reader.getBooleanAttr(AttributeIds.PREFERENCE_ATTRS, AttributeIds.UNAVAILABLE_ATTR, false);
        PreferenceUtils.disableIfUnavailable(this, unavailable);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        // The superclass runs first, so the tag, ellipsis and description changes below are
        // applied on top of its setup.
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        PreferenceUtils.disableEllipsis(view);
        view.setTag(ViewIds.PREFERENCE_TAG_KEY, getTitle());
        PreferenceUtils.setContentDescriptions(summaryDescriptionResId, titleDescriptionResId, view);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    /**
     * Dialog content descriptions are set before the subclass hook, so onDialogShown always
     * runs after them.
     */
    public void onDialogShow(DialogInterface dialog) {
        PreferenceUtils.setDialogContentDescriptions(dialog);
        onDialogShown(dialog);
    }
}
