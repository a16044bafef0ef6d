/*
 * SlnkPreferencesTest exercises the custom preference classes in a real settings screen. Host is a
 * BasePreferenceActivity that adds Screen, a SlnkPreferenceFragment inflated from
 * R.xml.example_preferences, to android.R.id.content. Screen records each updateValue call, while
 * PreferenceStore holds the persisted values, so tests can check both. Dialog tests click a
 * preference and advance the main looper 600 ms before taking the latest dialog. One test runs
 * against VQOPreferenceActivity instead of Host.
 */
package com.welviro.preferenceui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceViewHolder;

import com.welviro.preferenceui.views.SlnkToolbar;
import com.welviro.slnkvqo.R;
import com.welviro.slnkvqo.VQOPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import preferences.BasePreferenceActivity;
import preferences.SlnkPreferenceFragment;
import settings.LayoutIds;
import settings.PreferenceStore;
import settings.ViewIds;

/** The custom preferences inflated from a preference XML, in a settings screen as the app hosts them. */
@RunWith(RobolectricTestRunner.class)
public class SlnkPreferencesTest {

    public static class Host extends BasePreferenceActivity {
        @Override
        protected boolean isHomeUpEnabled() {
            return false;
        }

        @Override
        public int getSnackbarAnchorId() {
            return android.R.id.content;
        }

        @Override
        protected boolean shouldValidateRingtones() {
            return true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // commitNow attaches the fragment synchronously during onCreate, so open() finds it as
            // soon as setupActivity returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Screen()).commitNow();
        }
    }

    public static class Screen extends SlnkPreferenceFragment {
        /**
         * Keeps only the last value reported for each key.
         */
        final Map<String, Object> updates = new HashMap<>();

        @Override
        public void updateValue(String prefKey, Object value) {
            updates.put(prefKey, value);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.example_preferences);
        }
    }

    private Host host;
    private Screen screen;
    private PreferenceStore store;

    @Before
    public void resetSingletons() {
        // Process-wide singletons; each test has a new application.
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        ReflectionHelpers.setStaticField(RingtoneConfigHelper.class, "instance", null);
    }

    /**
     * setupActivity drives Host through create, start and resume. The store is fetched afterwards,
     * from the host.
     */
    private void open() {
        host = Robolectric.setupActivity(Host.class);
        screen = (Screen) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
        store = PreferenceStore.getInstance(host);
    }

    /**
     * An unchecked cast to the caller's declared type; a wrong type fails with ClassCastException
     * at the call site.
     */
    private <T> T pref(String key) {
        return (T) screen.findPreference(key);
    }

    private AlertDialog openDialog(String key) {
        ((androidx.preference.Preference) pref(key)).performClick();
        // Advancing the clock 600 ms lets any delayed showing of the dialog run before
        // getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void appSettingsToolbarSwitchBandDialogAndThresholdWork() {
        VQOPreferenceActivity settings = Robolectric.setupActivity(VQOPreferenceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        SlnkToolbar toolbar = settings.findViewById(R.id.settings_toolbar);
        // The toolbar is expected to show the activity title, hide its summary view and paint its
        // background layout in R.color.toolbar_background.
        assertEquals(settings.getString(R.string.title_activity_preference), toolbar.getTitle());
        assertEquals(View.GONE, toolbar.findViewById(ViewIds.SUMMARY_VIEW).getVisibility());
        assertEquals(settings.getColor(R.color.toolbar_background),
                ((ColorDrawable) toolbar.findViewById(ViewIds.BACKGROUND_LAYOUT).getBackground()).getColor());
        PreferenceFragmentCompat page = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        store = PreferenceStore.getInstance(settings);

        SlnkSwitchPreference ft = page.findPreference(settings.getString(R.string.RESTRICTION_KEY_FT));
        // The switch starts "On"; one click flips the summary to "Off" and persists false.
        assertEquals("On", ft.getSummary().toString());
        ft.performClick();
        assertEquals("Off", ft.getSummary().toString());
        assertFalse(store.getBoolean(ft.getKey(), true));

        SlnkEditNumberPreference threshold = page.findPreference(settings.getString(R.string.pref_key_rssi_threshold));
        // Neither "120" nor a lone "-" changes the summary, which stays at "-67".
        threshold.setText("120");
        assertEquals("-67", threshold.getSummary().toString());
        threshold.setText("-");
        assertEquals("-67", threshold.getSummary().toString());

        page.findPreference(settings.getString(R.string.pref_key_frequency_bands)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The band dialog's positive button is expected to carry the cd_positive_button content
        // description.
        assertEquals(settings.getString(R.string.cd_positive_button),
                dialog.getButton(Dialog.BUTTON_POSITIVE).getContentDescription().toString());
        dialog.dismiss();

        threshold.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(android.R.id.edit);
        // Inside the threshold dialog, "101" disables OK and "99" enables it.
        edit.setText("101");
        assertFalse(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
        edit.setText("99");
        assertTrue(dialog.getButton(Dialog.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void exampleListsShowTheirEntriesAndStoreChanges() {
        open();
        SlnkListPreference list = pref("ex_list");
        // The summary shows the entry label for the stored value: "c" shows as "Gamma". setValue
        // also writes the store and reports the value to updateValue.
        assertEquals("Beta", list.getSummary().toString());
        list.setValue("c");
        assertEquals("Gamma", list.getSummary().toString());
        assertEquals("c", store.getStringValue("ex_list"));
        assertEquals("c", screen.updates.get("ex_list"));

        SlnkNumericListPreference numbers = pref("ex_numeric");
        assertEquals("20", numbers.getSummary().toString());
        numbers.setValue("30");
        // The string value "30" is stored as the int 30.
        assertEquals(30, store.getIntValue("ex_numeric", 0));

        SlnkMultiSelectListPreference multi = pref("ex_multi");
        // The labels of the selected values are joined with ", ".
        assertEquals("Alpha, Gamma", multi.getSummary().toString());
        multi.setValues(new HashSet<>(Arrays.asList("b")));
        assertEquals("Beta", multi.getSummary().toString());
        // The new selection is held as a pending value on the host and not written to the store,
        // which still reads null.
        assertEquals("b", host.getPendingValue("ex_multi"));
        assertEquals(null, store.getStringValue("ex_multi"));
    }

    @Test
    public void urlValidatorEnablesOkOnlyForHttpsOrEmptyInput() {
        open();
        AlertDialog dialog = openDialog("ex_url");
        EditText edit = dialog.findViewById(android.R.id.edit);
        Button ok = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // An http URL disables OK, while an https URL or empty input enables it.
        edit.setText("http://example.org");
        assertFalse(ok.isEnabled());
        edit.setText("https://example.org");
        assertTrue(ok.isEnabled());
        edit.setText("");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void passwordIsMaskedAndTheEyeButtonShowsIt() {
        open();
        SlnkEditPasswordPreference password = pref("ex_password");
        assertEquals("", password.getSummary().toString());
        password.setText("s3cret");
        // The summary is "****" for the six-character "s3cret", so its length does not follow the
        // password.
        assertEquals("****", password.getSummary().toString());

        EditText edit = openDialog("ex_password").findViewById(android.R.id.edit);
        ViewGroup row = (ViewGroup) edit.getParent();
        // The eye button is the last child of the row that holds the edit text.
        ImageView eye = (ImageView) row.getChildAt(row.getChildCount() - 1);
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, edit.getInputType());
        eye.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
    }

    @Test
    public void seekBarStoresTheReleasedProgressRaisedToItsMinimum() {
        open();
        SlnkSeekBarPreference volume = pref("ex_volume");
        // Binding a freshly inflated row gives the test direct access to the SeekBar the
        // preference sets up.
        View row = LayoutInflater.from(host).inflate(LayoutIds.seekBarLayout, null);
        volume.onBindViewHolder(PreferenceViewHolder.createInstanceForTests(row));
        SeekBar bar = row.findViewById(ViewIds.seekBar);
        assertEquals(50, bar.getProgress());

        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        // Progress 3 from the user followed by a release is expected to be stored and shown as 10,
        // its raised minimum.
        listener.onProgressChanged(bar, 3, true);
        listener.onStopTrackingTouch(bar);
        assertEquals(10, store.getIntValue("ex_volume", 0));
        assertEquals(10, bar.getProgress());
    }

    /** The device's media store, with one notification tone. */
    public static class MediaStoreStandIn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
                rows.addRow(new Object[]{"Chime", 0, 1, 0, 7});
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickedRingtoneIsStoredAndShownByItsTitle() throws InterruptedException {
        // Registering under MediaStore.AUTHORITY routes the resolver's media queries to this
        // provider.
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        open();
        // RingtoneConfigHelper loads off the test thread, so the test polls isLoaded for up to 5 s
        // and then advances the main looper 1 s for work posted back.
        for (int i = 0; i < 500 && !RingtoneConfigHelper.isLoaded(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SlnkRingtonePreference tone = pref("ex_tone");
        tone.performClick();
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.RINGTONE_PICKER", picker.getAction());
        // 2 is RingtoneManager.TYPE_NOTIFICATION.
        assertEquals(2, picker.getIntExtra("android.intent.extra.ringtone.TYPE", 0));

        Uri picked = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "7");
        // Returning the picked URI is expected to show the title "Chime", looked up through the
        // provider, and to store the full URI string.
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("android.intent.extra.ringtone.PICKED_URI", picked));
        assertEquals("Chime", tone.getSummary().toString());
        assertEquals(picked.toString(), store.getStringValue("ex_tone"));
    }

    @Test
    public void availabilityDefaultStateAndUnavailableAttributesApply() {
        // Values are seeded before open so that the preferences read them when inflated. With "0"
        // the managed state preference is visible but disabled; with "2" the managed list is
        // hidden.
        PreferenceStore seed = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        seed.setString("ex_state_availability", "0");
        seed.setString("ex_list_availability", "2");
        seed.setBoolean(seed.getString(R.string.pref_key_qr_setup_done), false);
        open();
        SlnkPreference state = pref("ex_state_managed");
        assertTrue(state.isVisible());
        assertFalse(state.isEnabled());
        assertFalse(((SlnkListPreference) pref("ex_list_managed")).isVisible());
        assertFalse(((SlnkPreference) pref("ex_secret")).isVisible());
        assertFalse(((SlnkEditTextPreference) pref("ex_url")).isEnabled());

        // A second open creates a new Host and fragment, which read the first-boot flag again and
        // now show "ex_secret".
        store.setFirstBoot(true);
        open();
        assertTrue(((SlnkPreference) pref("ex_secret")).isVisible());
    }
}
