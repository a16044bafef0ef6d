/*
 * Builds a multi-select list preference configured from XML attributes. It stores its selection
 * through a ConfigDataStore and summarises it as the labels of the chosen entries. The constructor
 * first reads the attributes into fields, then initialize uses those fields to attach the data
 * store and summary provider. On binding, each row gets the title tag, unellipsised text, content
 * descriptions and dividers above and below.
 */
package com.welviro.preferenceui;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.Set;

/**
 * Multi-select preference whose default selection comes from its own XML attribute; onGetDefaultValue and onSetInitialValue below
 * both hand back that set and ignore the framework's value.
 */
public class SlnkMultiSelectListPreference extends MultiSelectListPreference {
    private boolean pushToHost;
    private int titleDescriptionResId;
    private int summaryDescriptionResId;
    /**
     * Holds the default selection read from XML. It starts empty and is replaced in
     * readAttributes.
     */
    private Set selectedValues;

    public SlnkMultiSelectListPreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        // Gives the field a value before readAttributes, which replaces it with the attribute set
        // or an empty set.
        this.selectedValues = SetsKt.emptySet();
        readAttributes(attrs);
        // initialize must follow readAttributes because it reads pushToHost to build the data
        // store.
        initialize();
    }

    private final void initialize() {
        setIconSpaceReserved(false);
        Context context = getContext();
        setPreferenceDataStore(new ConfigDataStore(context, pushToHost));
        // The framework calls this provider whenever it needs the summary, so the text always
        // reflects the current selection.
        setSummaryProvider((pref) -> buildSummary(this, pref));
    }

    private static final CharSequence buildSummary(SlnkMultiSelectListPreference this_, Preference preference) {
        ArrayList values = new ArrayList();
        // getValues() takes precedence; the attribute default is used only while getValues() returns null.
        Set selection = this_.getValues() == null ? this_.selectedValues : this_.getValues();

        if (selection != null) {
            // Elements are expected to be strings. A non-String element would make this cast throw
            // ClassCastException.
            for (String sel : (Set<String>) selection) {
                int index = this_.findIndexOfValue(sel);
                // Selections that findIndexOfValue cannot match (negative index) are dropped from the summary.
                if (index >= 0) {
                    values.add(this_.getEntries()[index].toString());
                }
            }
        }

        // With no matched selection the summary is null. Otherwise the getEntries() strings are joined,
        // e.g. two matches "Alpha" and "Beta" give "Alpha, Beta".
        if (values.size() > 0) {
            // A limit of -1 means no truncation, so the "..." marker never appears.
            return CollectionsKt.joinToString(values, ", ", "", "", -1, "...", null);
        } else {
            return null;
        }
    }

    private final void readAttributes(AttributeSet attrs) {
        // The key is changed here during construction, before initialize attaches the data store.
        PreferenceUtils.appendSuffixToKey(this);
        AttributeReader reader = new AttributeReader(this.getContext(), attrs);
        // With no attribute, the default selection is an empty set, so the summary stays null
        // until something is chosen.
        this.selectedValues = reader.getStringSetAttr(AttributeIds.baseAttrs, AttributeIds.defaultIndex, SetsKt.emptySet());
        this.titleDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.titleDescriptionIndex, 0);
        this.summaryDescriptionResId = reader.getResourceIdAttr(AttributeIds.descriptionAttrs, AttributeIds.summaryDescriptionIndex, 0);
        this.pushToHost = reader.getBooleanAttr(AttributeIds.PUSH_ATTRS, AttributeIds.PUSH_TO_HOST_ATTR, false);
        // The default-state and unavailable flags default to false when the attributes are absent.
        PreferenceUtils.applyDefaultState(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.defaultStateIndex, false));
        PreferenceUtils.disableIfUnavailable(this, reader.getBooleanAttr(AttributeIds.stateAttrs, AttributeIds.unavailableIndex, false));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The title is stored as the row's tag under ViewIds.tagKey, as captured at bind time.
        holder.itemView.setTag(ViewIds.tagKey, this.getTitle());
        PreferenceUtils.disableEllipsis(holder.itemView);
        // The summary description id comes first and the title description id second. Either id is
        // 0 when its attribute is missing.
        PreferenceUtils.setContentDescriptions(this.summaryDescriptionResId, this.titleDescriptionResId, holder.itemView);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return this.selectedValues;
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        super.onSetInitialValue(this.selectedValues);
    }
}
