/*
 * Stores a ringtone choice as a URI string through ConfigDataStore, shows the tone's title as the
 * summary, and opens the system ringtone picker on click. Tone lookups go through a
 * RingtoneConfigHelper taken from the hosting BasePreferenceActivity. resolveUri turns the stored
 * value into a title and may rewrite storage when the value is a tone name or cannot be resolved.
 * setRingtoneUri takes a picked URI, or null, persists it and refreshes the row. If the helper is
 * not loaded at construction, the summary provider is attached one second later.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;

import preferences.BasePreferenceActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/** @noinspection DataFlowIssue*/
public class SlnkRingtonePreference extends SlnkPreference {
    private int ringtoneType;

    private boolean pushToHost;
    /**
     * Holds the attribute default first, but readAttributes then replaces it with the helper's
     * default URI for ringtoneType.
     */
    private Object defaultUri;

    private RingtoneConfigHelper ringtoneHelper;
    /**
     * Holds the current stored value: a content URI, the helper's defaultLabel, or a tone name
     * awaiting lookup.
     */
    private String existingUri;

    public SlnkRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getContext() must be a BasePreferenceActivity or this cast throws. ringtoneHelper has to be set
        // before readAttributes, which calls it.
        ringtoneHelper = ((BasePreferenceActivity) getContext()).getRingtoneHelper();

        readAttributes(attrs);
        setPreferenceDataStore(new ConfigDataStore(getContext(), pushToHost));
        // This read happens only after the data store is set, so it uses ConfigDataStore. It falls
        // back to the helper's default URI.
        existingUri = getPreferenceDataStore().getString(getKey(), defaultUri.toString());
        if (RingtoneConfigHelper.isLoaded()) {
            setSummaryProvider(pref -> provideSummary(pref));
        } else {
            // Tones are not loaded yet; show a placeholder and attach the summary provider later
            setSummary(" ");
            // The no-argument Handler posts to the constructing thread's Looper. After 1000 ms the
            // provider is attached whether or not loading has finished.
            new Handler().postDelayed(() -> scheduleSummaryUpdate(), 1000);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(getContext(), attrs);
        defaultUri = reader.getStringAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex);
        pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
        // Falls back to RingtoneManager.TYPE_ALL when the attribute is missing. The same type is
        // passed to the picker and to every helper lookup.
        ringtoneType = reader.getIntAttr(AttributeIds.descriptionAttrs, AttributeIds.ringtoneTypeIndex, RingtoneManager.TYPE_ALL);
        defaultUri = ringtoneHelper.getDefaultUri(ringtoneType).toString();
    }

    // Resolves the stored value to a tone title, falling back to the default tone when it cannot be resolved
    private String resolveUri(String uri) {
        String ringtoneTitle = null;
        if (!TextUtils.isEmpty(uri)) {
            // Comparison with defaultLabel ignores case, and the label itself becomes the title.
            if (uri.equalsIgnoreCase(ringtoneHelper.defaultLabel)) {
                ringtoneTitle = uri;
            } else {
                if (uri.startsWith("content://")) {
                    ringtoneTitle = ringtoneHelper.getToneTitle(getContext(), uri, defaultUri.toString(), ringtoneType);
                } else {
                    // Any other string is treated as a tone name. A URI found for it replaces the
                    // stored value and existingUri.
                    uri = ringtoneHelper.getUriForName(uri, ringtoneType);
                    if (uri != null) {
                        persistString(uri);
                        ringtoneTitle = resolveUri(uri);
                        existingUri = uri;
                    }
                }
            }
        }

        // A null title here covers an empty input, a name with no URI, and a content URI the
        // helper could not title. In each case, the default URI is persisted and resolved instead.
        if (ringtoneTitle == null) {
            uri = defaultUri.toString();
            persistString(uri);
            ringtoneTitle = resolveUri(uri);
            existingUri = uri;
        }

        return ringtoneTitle;
    }

    private CharSequence provideSummary(Preference preference) {
        // Each summary request calls resolveUri, so showing the summary can also write to storage.
        return getResolvedUri();
    }

    private CharSequence provideDelayedSummary(Preference preference) {
        return getResolvedUri();
    }

    private void scheduleSummaryUpdate() {
        setSummaryProvider(pref -> provideDelayedSummary(pref));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {

        super.onBindViewHolder(holder);
    }

    @Override
    protected void onClick() {
        super.onClick();
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getTitle());
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Uri.parse(defaultUri.toString()));
        // For the existing URI extra, defaultLabel becomes a null Uri, a missing value becomes the
        // default URI, and anything else is parsed as given.
        if (existingUri != null) {
            if (existingUri.equalsIgnoreCase(ringtoneHelper.defaultLabel)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingUri));
            }
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(defaultUri.toString()));
        }

        ((BasePreferenceActivity) getContext()).getCurrentFragment().launchRingtonePicker(intent);
    }

    protected String getResolvedUri() {
        return resolveUri(existingUri);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Returns the helper's default URI rather than the XML value, since readAttributes has
        // already replaced it.
        return defaultUri;
    }

    /**
     * A null uri is stored as defaultLabel. resolveUri then shows that label as-is, and onClick() sends
     * a null existing URI.
     */
    public void setRingtoneUri(Uri uri) {
        if (uri != null) {
            existingUri = uri.toString();
        } else {
            existingUri = ringtoneHelper.defaultLabel;
        }
        persistString(existingUri);
        notifyChanged();
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // Passes the helper default rather than the framework's value.
        super.onSetInitialValue(defaultUri);
    }
}
