/*
 * An EditTextPreference that reads extra attributes (default value, hint, validation type,
 * select-all, content descriptions, push-to-host, default state, unavailable) and stores through a
 * ConfigDataStore. When the dialog's EditText is bound, it fills the field and attaches a
 * NumericRangeValidator with this preference as its ValidityListener. It then runs the subclass
 * bind listeners in the order they were added. Finally it finds the dialog's OK button, either at
 * once or, if layout is still pending, through a LayoutChangeListener. Validity results enable or
 * disable that button. Empty text on read or write falls back to the attribute default, or "" when
 * there is none.
 */
package com.welviro.preferenceui;

import settings.AttributeIds;
import settings.AttributeReader;
import settings.ConfigDataStore;
import settings.ViewIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AlertDialogLayout;
import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceViewHolder;

import java.util.ArrayList;
import java.util.Iterator;

public class SlnkEditTextPreference extends EditTextPreference implements NumericRangeValidator.ValidityListener {
    /**
     * Set during dialog binding, either here or by LayoutChangeListener through setOkButton; until
     * then it is null and updateOkButton does nothing.
     */
    private Button okButton;
    private String hint;
    /**
     * String from the default-value attribute, or null when the attribute is absent.
     */
    private Object defaultValue;
    /**
     * Stays -1 when the validation-type attribute is missing; it is passed unchanged to
     * NumericRangeValidator.
     */
    private int inputType = -1;
    private boolean selectAll;
    private int titleDescriptionResId;
    private int summaryDescriptionResId;
    /**
     * Holds BindEditTextListener instances added through addBindListener; they run in insertion
     * order on every dialog bind.
     */
    private final ArrayList bindListeners = new ArrayList();
    private boolean pushToHost;
    /**
     * The EditText from the latest bind; updateOkButton reads its text.
     */
    private EditText editText;

    /** Apply changes to the bound EditText */
    protected interface BindEditTextListener {
        void bindEditText(EditText editText);
    }

    public SlnkEditTextPreference(Context context, AttributeSet attrs) {
        // readAttributes must come before initEditor, because the data store is built with
        // pushToHost.
        super(context, attrs);
        readAttributes(attrs);
        initEditor();
    }

    /**
     * Static accessors let LayoutChangeListener read the summary description id and hand back the
     * OK button.
     */
    public static final int getSummaryDescriptionResId(SlnkEditTextPreference preference) {
        return preference.summaryDescriptionResId;
    }

    public static final void setOkButton(SlnkEditTextPreference preference, Button okButton) {
        preference.okButton = okButton;
    }

    private final void initEditor() {
        setIconSpaceReserved(false);

        Context ctx = getContext();
        // Replaces the data store with one that uses the push-to-host attribute.
        setPreferenceDataStore(new ConfigDataStore(ctx, pushToHost));

        // getText already falls back to the default, so the default branch here is reached only
        // when an empty string is actually stored.
        setSummaryProvider(it -> {
            // current persisted value
            String text = getText();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
            Object defaultValue = SlnkEditTextPreference.this.defaultValue;
            if (defaultValue != null) {
                return String.valueOf(defaultValue);
            }
            return "";
        });

        setOnBindEditTextListener((editText) -> {
            this.editText = editText;

            editText.setHint(getHint());
            editText.setSelectAllOnFocus(selectAll);

            editText.setText(getText());

            editText.extendSelection(getText().length());

            // A new validator is created on each bind, using this field's inputType, which is -1
            // when unset.
            new NumericRangeValidator(inputType, editText, this);

            // Listeners run after the text and the base validator are set, so they can override
            // either.
            if (bindListeners != null && bindListeners.size() > 0) {
                Iterator iterator = bindListeners.iterator();

                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    BindEditTextListener listener = (BindEditTextListener) element;
                    listener.bindEditText(editText);
                }
            }

            // The casts expect the EditText to sit in a LinearLayout inside a ScrollView inside
            // two FrameLayouts inside an AlertDialogLayout.
            ViewParent parent = editText.getParent();
            LinearLayout layoutlinear = (LinearLayout) parent;
            ScrollView layoutscroll = (ScrollView) (layoutlinear != null ? layoutlinear.getParent() : null);

            if (layoutscroll != null) {
                // If the dialog is already laid out, the button is looked up now; otherwise
                // LayoutChangeListener performs the same climb from the ScrollView after layout.
                if (layoutscroll.isLaidOut() && !layoutscroll.isLayoutRequested()) {
                    FrameLayout frameL1 = (FrameLayout) layoutscroll.getParent();
                    FrameLayout frameL2 = (FrameLayout) (frameL1 != null ? frameL1.getParent() : null);
                    AlertDialogLayout alertDLayout = (AlertDialogLayout) (frameL2 != null ? frameL2.getParent() : null);
                    if (alertDLayout != null) {
                        okButton = (Button) alertDLayout.findViewById(android.R.id.button1);
                        PreferenceUtils.setContentDescriptions(summaryDescriptionResId, titleDescriptionResId, alertDLayout);
                    }
                } else {
                    layoutscroll.addOnLayoutChangeListener(new LayoutChangeListener(this));
                }
            }

        });
    }

    private final void readAttributes(AttributeSet attrs) {
        PreferenceUtils.appendSuffixToKey(this);
        AttributeReader reader = new AttributeReader(getContext(), attrs);
        // default value
        String temp = reader.getStringAttrOrDefault(AttributeIds.EDIT_TEXT_ATTRS, AttributeIds.DEFAULT_VALUE_ATTR, null);
        // Stays null when the attribute is absent, and then getText and setText fall back to "".
        defaultValue = temp;
        // setDefaultValue is called only when the attribute supplies a default.
        if (defaultValue != null) {
            setDefaultValue(temp);
        }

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
        // input type, hint
        hint = reader.getStringAttr(AttributeIds.TEXT_ATTRS, AttributeIds.HINT_ATTR);
        // Defaults to -1 when the attribute is missing; the value is handed to
        // NumericRangeValidator on each bind.
        inputType = reader.getIntAttr(AttributeIds.TEXT_ATTRS, AttributeIds.VALIDATION_TYPE_ATTR, -1);
        selectAll = reader.getBooleanAttr(AttributeIds.TEXT_ATTRS, AttributeIds.SELECT_ALL_ATTR, false);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        view.setTag(ViewIds.PREFERENCE_TAG_KEY, this.getTitle());
        PreferenceUtils.disableEllipsis(view);
        PreferenceUtils.setContentDescriptions(this.summaryDescriptionResId, this.titleDescriptionResId, view);
        holder.setDividerAllowedAbove(true);
        holder.setDividerAllowedBelow(true);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // Preference's constructor calls this before readAttributes runs, while defaultValue is
        // still null; the attribute default reaches the base class through setDefaultValue in
        // readAttributes instead.
        return this.defaultValue;
    }

    @Override
    public String getText() {
        // The fallback is used only when nothing is stored under the key.
        String persistedString = getPersistedString(defaultValue != null ? String.valueOf(defaultValue) : "");
        return persistedString;
    }

    @Override
    public void setText(String text) {
        // Null or empty input stores the attribute default; e.g. with a default of "abc", clearing
        // the field stores "abc", and with no default it stores "".
        String value = TextUtils.isEmpty(text) ? (defaultValue != null ? String.valueOf(defaultValue) : "") : text;
        super.setText(value);
    }

    // -- ValidityListener

    @Override
    public void onValidityChanged(boolean b) {
        updateOkButton(b);
    }

    // -- properties

    protected final void addBindListener(BindEditTextListener bindEditTextListener) {
        this.bindListeners.add(bindEditTextListener);
    }

    protected final Object getDefaultValue() {
        return this.defaultValue;
    }

    protected final String getHint() {
        return this.hint == null ? "" : this.hint;
    }

    protected final int getTitleDescriptionResId() {
        return titleDescriptionResId;
    }

    protected final boolean isSelectAll() {
        return selectAll;
    }

    protected final boolean isPushToHost() {
        return pushToHost;
    }

    public void updateOkButton(boolean valid) {
        // Until the OK button has been found, validity results have no effect.
        if (okButton != null) {
            boolean enabled;
            // An empty field always enables OK, because setText turns empty input into the default
            // value.
            if (TextUtils.isEmpty(editText.getText())) enabled = true;
            else enabled = valid;
            okButton.setEnabled(enabled);
        }
    }

    protected final void setPushToHost(boolean pushToHost) {
        this.pushToHost = pushToHost;
    }
}
