/*
 * Gathers R.id values for findViewById lookups, plus one id used as a view tag key. They cover the
 * toolbar, preference rows, the about screen and the toolbar's layout parts.
 */
package settings;

import com.welviro.slnkvqo.R;

/**
 * View ids looked up by the base activities, preferences and views. tagKey, preferenceTag,
 * PREFERENCE_TAG_KEY and contentDescriptionTag are one tag id.
 */
public abstract class ViewIds {
    public static final int toolbar = R.id.toolbar;
    public static final int toolbarTitle = R.id.toolbarTitle;
    /**
     * Because these four names share one id, setTag under one name replaces any tag stored on the
     * same view under another.
     */
    public static final int tagKey = R.id.preference_tag;
    public static final int preferenceTag = R.id.preference_tag;
    public static final int PREFERENCE_TAG_KEY = R.id.preference_tag;
    public static final int contentDescriptionTag = R.id.preference_tag;
    public static final int seekBar = R.id.seekBar;
    /**
     * dialogTitle points to the alertTitle id, so search the layouts for alertTitle, not for the
     * field name.
     */
    public static final int dialogTitle = R.id.alertTitle;
    public static final int appVersion = R.id.appVersion;
    public static final int manufacturer = R.id.manufacturer;
    public static final int model = R.id.model;
    public static final int osVersion = R.id.osVersion;
    public static final int infoText = R.id.infoText;
    public static final int logo = R.id.logo;
    public static final int webLink = R.id.webLink;
    public static final int pdfLink = R.id.pdfLink;
    /**
     * The title, summary and layout ids from here down are separate ids, each looked up on its
     * own.
     */
    public static final int TITLE_VIEW = R.id.title_view;
    public static final int SUMMARY_VIEW = R.id.summary_view;
    public static final int TOOLBAR_BACKGROUND = R.id.toolbar_background;
    public static final int LEFT_BUTTON_LAYOUT = R.id.left_button_layout;
    public static final int LEFT_LAYOUT = R.id.left_layout;
    public static final int RIGHT_BUTTONS_LAYOUT = R.id.right_buttons_layout;
    public static final int STATIC_LAYOUT = R.id.static_layout;
    public static final int BACKGROUND_LAYOUT = R.id.background_layout;
    public static final int BACKGROUND_IMAGE = R.id.background_image;
}
