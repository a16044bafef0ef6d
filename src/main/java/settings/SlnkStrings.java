/*
 * Exposes generated string resource ids under shorter names, for lookup with getString. The groups
 * cover stored preference keys, flag confirmation messages, about-screen labels and links,
 * ringtone titles, key affixes, on/off summaries and content descriptions for preference parts and
 * dialog buttons.
 */
package settings;

import com.welviro.slnkvqo.R;

/**
 * Strings read by the base activities, preferences and views.
 */
public abstract class SlnkStrings {
    /**
     * The preference key text comes from these resources, so changing the strings makes code read
     * and write different preference keys.
     */
    public static final int prefKeyQrSetupDone = R.string.pref_key_qr_setup_done;
    public static final int prefKeyFirstBoot = R.string.pref_key_first_boot;
    public static final int FLAG_SET_CONFIRMATION = R.string.secret_prefs_flag_set_confirmation;
    public static final int FLAG_SET_MESSAGE = R.string.secret_prefs_flag_set_message;
    public static final int FLAG_UNSET_MESSAGE = R.string.secret_prefs_flag_unset_message;
    public static final int REMAINING_COUNT_MESSAGE = R.string.secret_prefs_remaining_count;
    public static final int SET_FLAG_ACTION = R.string.secret_prefs_set_flag_action;
    public static final int appVersionLabel = R.string.about_app_version;
    public static final int manufacturerLabel = R.string.about_manufacturer;
    public static final int modelLabel = R.string.about_model;
    public static final int osVersionLabel = R.string.about_os_version;
    public static final int infoHtml = R.string.about_info_html;
    public static final int webLinkHtml = R.string.about_web_link_html;
    public static final int webAppUrl = R.string.about_web_app_url;
    public static final int pdfLinkHtml = R.string.about_pdf_link_html;
    public static final int pdfUrl = R.string.about_pdf_url;
    public static final int defaultRingtoneLabel = R.string.ringtone_default;
    public static final int unknownToneTitle = R.string.ringtone_unknown;
    /**
     * The field names and resources differ: availabilityKeySuffix holds the pref_state_key_prefix
     * string, and managedKeySuffix holds the pref_state_key_suffix string. Callers get the
     * resource shown here, whatever the field name says.
     */
    public static final int availabilityKeySuffix = R.string.pref_state_key_prefix;
    public static final int managedKeySuffix = R.string.pref_state_key_suffix;
    public static final int notEnabledMessage = R.string.settings_not_enabled;
    public static final int summaryOn = R.string.summary_on;
    public static final int summaryOff = R.string.summary_off;
    /**
     * Content description strings for a preference's title, summary, switch, seek bar and edit
     * text, and for a dialog's title and three buttons.
     */
    public static final int titleDescription = R.string.cd_title;
    public static final int summaryDescription = R.string.cd_summary;
    public static final int switchDescription = R.string.cd_switch;
    public static final int seekBarDescription = R.string.cd_seek_bar;
    public static final int editTextDescription = R.string.cd_edit_text;
    public static final int dialogTitleDescription = R.string.cd_dialog_title;
    public static final int positiveButtonDescription = R.string.cd_positive_button;
    public static final int negativeButtonDescription = R.string.cd_negative_button;
    public static final int neutralButtonDescription = R.string.cd_neutral_button;
}
