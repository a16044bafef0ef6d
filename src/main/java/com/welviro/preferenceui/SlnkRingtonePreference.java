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

    private boolean useSimpleSummary;
    private Object defaultUri;

    private RingtoneConfigHelper ringtoneHelper;
    private String existingUri;

    public SlnkRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // j() must be a BasePreferenceActivity or this cast throws. ringtoneHelper has to be set
        // before readAttributes, which calls it.
        ringtoneHelper = ((BasePreferenceActivity) j()).getRingtoneManager();

        readAttributes(attrs);
        A0(new ConfigDataStore(j(), useSimpleSummary));
        // Relies on readAttributes having already replaced defaultUri with the helper's default.
        existingUri = x().c(p(), defaultUri.toString());
        // If tones are not loaded, the summary provider is attached after 1000 ms whether or not
        // loading has finished by then. The no-argument Handler needs a Looper on the constructing
        // thread.
        if (RingtoneConfigHelper.isLoaded()) {
            D0(pref -> provideSummary(pref));
        } else {
            // Tones are not loaded yet; show a placeholder and attach the summary provider later
            C0(" ");
            new Handler().postDelayed(() -> scheduleSummaryUpdate(), 1000);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        AttributeReader reader = new AttributeReader(j(), attrs);
        defaultUri = reader.getStringAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex);
        useSimpleSummary = reader.getBooleanAttr(AttributeIds.summaryAttrs, AttributeIds.summaryIndex, false);
        ringtoneType = reader.getIntAttr(AttributeIds.styleAttrs, AttributeIds.ringtoneTypeIndex, RingtoneManager.TYPE_ALL);
        // Overwrites the XML default read above with the helper's default for ringtoneType.
        defaultUri = ringtoneHelper.getDefaultUri(ringtoneType).toString();
    }

    // Resolves the stored value to a tone title, falling back to the default tone when it cannot be resolved
    private String resolveUri(String uri) {
        String ringtoneTitle = null;
        if (!TextUtils.isEmpty(uri)) {
            if (uri.equalsIgnoreCase(ringtoneHelper.defaultLabel)) {
                ringtoneTitle = uri;
            } else {
                if (uri.startsWith("content://")) {
                    ringtoneTitle = ringtoneHelper.getToneTitle(j(), uri, defaultUri.toString(), ringtoneType);
                } else {
                    uri = ringtoneHelper.getUriForName(uri, ringtoneType);
                    if (uri != null) {
                        g0(uri);
                        ringtoneTitle = resolveUri(uri);
                        existingUri = uri;
                    }
                }
            }
        }

        // Anything unresolvable is replaced by defaultUri, so building the summary can change the
        // stored value and existingUri.
        if (ringtoneTitle == null) {
            uri = defaultUri.toString();
            g0(uri);
            ringtoneTitle = resolveUri(uri);
            existingUri = uri;
        }

        return ringtoneTitle;
    }

    private CharSequence provideSummary(Preference preference) {
        return getResolvedUri();
    }

    private CharSequence provideDelayedSummary(Preference preference) {
        return getResolvedUri();
    }

    private void scheduleSummaryUpdate() {
        D0(pref -> provideDelayedSummary(pref));
    }

    @Override
    public void Q(PreferenceViewHolder holder) {

        super.Q(holder);
    }

    @Override
    protected void R() {
        super.R();
        Intent intent = new Intent("android.intent.action.RINGTONE_PICKER");
        intent.putExtra("android.intent.extra.ringtone.TITLE", C());
        intent.putExtra("android.intent.extra.ringtone.TYPE", ringtoneType);
        intent.putExtra("android.intent.extra.ringtone.SHOW_DEFAULT", true);
        intent.putExtra("android.intent.extra.ringtone.SHOW_SILENT", true);
        intent.putExtra("android.intent.extra.ringtone.DEFAULT_URI", Uri.parse(defaultUri.toString()));
        // A stored value equal to defaultLabel is sent as a null existing URI. With no stored
        // value, the default URI is preselected.
        if (existingUri != null) {
            if (existingUri.equalsIgnoreCase(ringtoneHelper.defaultLabel)) {
                intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", (Uri) null);
            } else {
                intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", Uri.parse(existingUri));
            }
        } else {
            intent.putExtra("android.intent.extra.ringtone.EXISTING_URI", Uri.parse(defaultUri.toString()));
        }

        ((BasePreferenceActivity) j()).getCurrentFragment().i2(intent);
    }

    protected String getResolvedUri() {
        return resolveUri(existingUri);
    }

    @Override
    protected Object U(TypedArray a, int index) {
        return defaultUri;
    }

    /**
     * A null uri is stored as defaultLabel. resolveUri then shows that label as-is, and R() sends
     * a null existing URI.
     */
    public void setRingtoneUri(Uri uri) {
        if (uri != null) {
            existingUri = uri.toString();
        } else {
            existingUri = ringtoneHelper.defaultLabel;
        }
        g0(existingUri);
        K();
    }

    @Override
    protected void a0(Object defaultValue) {
        super.a0(defaultUri);
    }
}
