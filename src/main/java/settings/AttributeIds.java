/*
 * Collects styleable arrays from the generated R class together with their attribute indices, for
 * TypedArray lookups. An index is only meaningful with the array of its own group. Using an index
 * from one styleable on another array reads a different attribute or runs past the end.
 */
package settings;

import com.welviro.slnkvqo.R;

/**
 * Styleable arrays and their indices read by the custom preferences and views. Several names
 * stand for the same attribute.
 */
public abstract class AttributeIds {
    /**
     * indexedDescriptionLayout and VIEW_ATTRS are the same SlnkView array, so either works with
     * the SlnkView indices below.
     */
    public static final int[] indexedDescriptionLayout = R.styleable.SlnkView;
    public static final int showEnabledState = R.styleable.SlnkView_showEnabledState;
    public static final int[] VIEW_ATTRS = R.styleable.SlnkView;
    public static final int SHOW_ENABLED_STATE = R.styleable.SlnkView_showEnabledState;
    /**
     * The integer read at this index goes to ItemPositionLabel. Values outside 1 to 3 give an
     * empty label.
     */
    public static final int ITEM_POSITION_LABEL = R.styleable.SlnkView_itemPositionLabel;

    /**
     * SlnkDescription and SlnkText both declare titleContentDescription and
     * summaryContentDescription. Their positions can differ, so take the index from the same group
     * as the array.
     */
    public static final int[] descriptionAttrs = R.styleable.SlnkDescription;
    public static final int titleDescriptionIndex = R.styleable.SlnkDescription_titleContentDescription;
    public static final int summaryDescriptionIndex = R.styleable.SlnkDescription_summaryContentDescription;
    /**
     * ringtoneType belongs to the description group, so read it from descriptionAttrs.
     */
    public static final int ringtoneTypeIndex = R.styleable.SlnkDescription_ringtoneType;

    public static final int[] TEXT_ATTRS = R.styleable.SlnkText;
    public static final int TITLE_DESCRIPTION_ATTR = R.styleable.SlnkText_titleContentDescription;
    public static final int SUMMARY_DESCRIPTION_ATTR = R.styleable.SlnkText_summaryContentDescription;
    public static final int HINT_ATTR = R.styleable.SlnkText_hintText;
    public static final int VALIDATION_TYPE_ATTR = R.styleable.SlnkText_validationType;
    public static final int SELECT_ALL_ATTR = R.styleable.SlnkText_selectAll;

    /**
     * stateAttrs and PREFERENCE_ATTRS are one array. Three names each point to applyDefaultState,
     * and three to unavailable.
     */
    public static final int[] stateAttrs = R.styleable.SlnkState;
    public static final int[] PREFERENCE_ATTRS = R.styleable.SlnkState;
    public static final int defaultStateIndex = R.styleable.SlnkState_applyDefaultState;
    public static final int stateApplyDefault = R.styleable.SlnkState_applyDefaultState;
    public static final int DEFAULT_STATE_ATTR = R.styleable.SlnkState_applyDefaultState;
    public static final int unavailableIndex = R.styleable.SlnkState_unavailable;
    public static final int stateDisable = R.styleable.SlnkState_unavailable;
    public static final int UNAVAILABLE_ATTR = R.styleable.SlnkState_unavailable;

    /**
     * baseAttrs and EDIT_TEXT_ATTRS are one SlnkValue array. Only MAX_VALUE_ATTR gives the maximum
     * index.
     */
    public static final int[] baseAttrs = R.styleable.SlnkValue;
    public static final int defaultIndex = R.styleable.SlnkValue_slnkDefaultValue;
    public static final int minIndex = R.styleable.SlnkValue_slnkMinValue;
    public static final int[] EDIT_TEXT_ATTRS = R.styleable.SlnkValue;
    public static final int DEFAULT_VALUE_ATTR = R.styleable.SlnkValue_slnkDefaultValue;
    public static final int MIN_VALUE_ATTR = R.styleable.SlnkValue_slnkMinValue;
    public static final int MAX_VALUE_ATTR = R.styleable.SlnkValue_slnkMaxValue;

    /**
     * PUSH_TO_HOST_ATTR is valid only with PUSH_ATTRS.
     */
    public static final int[] PUSH_ATTRS = R.styleable.SlnkPush;
    public static final int PUSH_TO_HOST_ATTR = R.styleable.SlnkPush_pushToHost;

    public static final int[] customSummaryAttrs = R.styleable.SlnkSummary;
    public static final int customSummaryIndex = R.styleable.SlnkSummary_customSummary;

    public static final int[] ANCHOR_ATTRS = R.styleable.SlnkAnchor;
    public static final int ANCHOR_ID_ATTR = R.styleable.SlnkAnchor_anchorId;

    /**
     * The toolbar group holds the title, summary and background colour attributes, read together
     * from TOOLBAR_ATTRS.
     */
    public static final int[] TOOLBAR_ATTRS = R.styleable.SlnkToolbar;
    public static final int TITLE_ATTR = R.styleable.SlnkToolbar_slnkTitle;
    public static final int SUMMARY_ATTR = R.styleable.SlnkToolbar_slnkSummary;
    public static final int BACKGROUND_COLOR_ATTR = R.styleable.SlnkToolbar_slnkBackgroundColor;
}
