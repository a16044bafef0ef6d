/*
 * Drives VQOPreferenceActivity through its preference list, dialogs and band pages. Each choice is
 * checked in the flags read through VqoSettings and in what the supplicant received after
 * TestDevice.settle. The helpers share the activity and its top-level fragment: open clicks a
 * preference and returns the newest dialog, ok presses its positive button, openPage follows a
 * list entry into the page container, and pick sets a multi-select picker to an exact set. Each
 * helper idles the main looper for a second so clicks, fragment transactions and dialogs have run
 * before the next step. On board x1, the dialog gains a fourth row and a 6 GHz page exists.
 */
package com.welviro.slnkvqo;

import static com.welviro.slnkvqo.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import app.styles.VqoSettings;
import com.welviro.preferenceui.views.SlnkToolbar;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Settings, its band dialog, threshold, switches and the band pages with their channels. */
@RunWith(VendorApiRunner.class)
public class SettingsScreenTest {
  private VQOPreferenceActivity settings;
  /**
   * The fragment in settings_container; band pages open in fragment_container, so this stays the
   * top-level list.
   */
  private PreferenceFragmentCompat list;

  @Before
  public void setUp() {
    TestDevice.boot();
    settings = Robolectric.buildActivity(VQOPreferenceActivity.class).setup().get();
    list = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * Preference keys are strings, so the resource id is resolved to its text first.
   */
  private Preference pref(PreferenceFragmentCompat fragment, int key) {
    return fragment.findPreference(settings.getString(key));
  }

  private boolean flag(String key) {
    return VqoSettings.getFlag(settings, key);
  }

  private static Dialog open(Preference preference) {
    preference.performClick();
    idle();
    // Returns whichever dialog was shown last, so the click must have shown one for this to be the
    // right dialog.
    return ShadowDialog.getLatestDialog();
  }

  private static void ok(Dialog dialog) {
    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    idle();
  }

  private PreferenceFragmentCompat openPage(int label) {
    pref(list, label).performClick();
    idle();
    // Null if the click opened no page.
    return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  /** Ticks exactly the chosen channels in the picker's dialog and presses OK. */
  private static void pick(Preference channels, List<String> chosen) {
    Dialog dialog = open(channels);
    ListView rows = ((AlertDialog) dialog).getListView();
    CharSequence[] values = ((MultiSelectListPreference) channels).getEntryValues();
    // The stored selection before the dialog, which decides which rows to toggle.
    Set<String> ticked = ((MultiSelectListPreference) channels).getValues();
    for (int i = 0; i < values.length; i++) {
      // the dialog ticks a row when it draws it; the rows below the fold are not drawn here
      rows.setItemChecked(i, ticked.contains(values[i].toString()));
      // performItemClick toggles row i from the state set just above. For example, with 1 and 2
      // stored and 1, 6, 11 chosen, row 1 is left alone, row 2 is clicked off, and 6 and 11 are
      // clicked on.
      if (ticked.contains(values[i].toString()) != chosen.contains(values[i].toString())) {
        rows.performItemClick(null, i, i);
      }
    }
    ok(dialog);
  }

  private String title() {
    return ((SlnkToolbar) settings.findViewById(R.id.settings_toolbar)).getTitle();
  }

  @Test
  public void theBandDialogKeepsOneBandAndItsOkStoresTheBandsThatTheServiceSends() {
    assertNull(pref(list, R.string.wifi_status_menu_label)); // no 6 GHz page off x1
    Dialog dialog = open(pref(list, R.string.pref_key_frequency_bands));
    ViewGroup rows = dialog.findViewById(R.id.bandSelectionDialogContainer);
    // Three rows off x1, in the order Auto, 2.4 GHz, 5 GHz, as the clicks below rely on.
    assertEquals(3, rows.getChildCount());
    rows.getChildAt(0).performClick(); // Auto off
    rows.getChildAt(2).performClick(); // 5 GHz off
    rows.getChildAt(1).performClick(); // 2.4 GHz off too: the last band stays on
    ok(dialog);
    // Lets the stored bands reach the supplicant before bands() is read.
    TestDevice.settle();
    assertFalse(flag("key_wifi_band_auto"));
    assertFalse(flag("key_wifi_band_5GHz"));
    assertTrue(flag("key_wifi_band_2_4GHz"));
    // 2G is the only band sent, because the dialog refused to switch off the last one.
    assertEquals(Collections.singleton("2G"), VendorWifiSupplicant.bands());
  }

  @Test
  public void aBandPageStoresTheChosenChannelsThenBackReturnsToTheListWithItsSnackbarsAndCloses() {
    // Auto is turned off before the page opens, and the picker is then checked to be enabled.
    VqoSettings.setFlag(settings, "key_wifi_band_auto", false);
    PreferenceFragmentCompat page = openPage(R.string.bss_status_menu_label);
    assertEquals(settings.getString(R.string.bss_status_menu_label), title());
    Preference channels = pref(page, R.string.wifi_switch_guid_2_4);
    assertTrue(channels.isEnabled());
    pick(channels, Arrays.asList("1", "6", "11"));
    // The summary lists the chosen values in order, joined by comma and space, once the store has
    // posted back.
    await(() -> "1, 6, 11".equals(String.valueOf(channels.getSummary())));
    assertTrue(flag("vqo_channel_6"));
    // Channel 2 is left unticked, so its flag must be false whatever was stored before.
    assertFalse(flag("vqo_channel_2"));
    TestDevice.settle();
    assertTrue(VendorWifiSupplicant.channelList().containsAll(Arrays.asList("1", "6", "11")));
    assertFalse(VendorWifiSupplicant.channelList().contains("2"));

    // Back first closes the band page: the container empties and the toolbar title returns to the
    // activity's.
    settings.onBackPressed();
    idle();
    assertNull(settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    assertEquals(settings.getString(R.string.title_activity_preference), title());
    // Clicking the RESTRICTION_KEY_FT entry in this state shows the band-selection message in a
    // snackbar.
    pref(list, R.string.RESTRICTION_KEY_FT).performClick();
    idle();
    assertEquals(settings.getString(R.string.band_selection_snack_message),
        ((TextView) settings.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    // With no page open, back finishes the activity.
    settings.onBackPressed();
    assertTrue(settings.isFinishing());
  }

  @Test
  public void theThresholdIsShownNegativeAndReachesTheDriver() {
    Preference threshold = list.findPreference("vqo_low_rssi_threshold");
    // The summary shows the stored number negated; typing 72 must give -72 here and 72 at the
    // supplicant.
    assertEquals("-67", String.valueOf(threshold.getSummary()));
    Dialog dialog = open(threshold);
    ((EditText) dialog.findViewById(android.R.id.edit)).setText("72");
    ok(dialog);
    TestDevice.settle();
    assertEquals("-72", String.valueOf(threshold.getSummary()));
    assertEquals(72, VendorWifiSupplicant.roamTrigger());
  }

  @Test
  @Board("x1")
  public void onX1TheDialogHasA6GhzRowAndThe6GhzPageKeepsItsOwnChannelKeys() {
    Dialog dialog = open(pref(list, R.string.pref_key_frequency_bands));
    // Four rows on x1, one more than the three seen elsewhere.
    assertEquals(4, ((ViewGroup) dialog.findViewById(R.id.bandSelectionDialogContainer)).getChildCount());
    ok(dialog);
    VqoSettings.setFlag(settings, "key_wifi_band_auto", false);
    PreferenceFragmentCompat page = openPage(R.string.wifi_status_menu_label);
    Preference channels = pref(page, R.string.wifi_switch_guid_6_0);
    pick(channels, Collections.emptyList()); // an empty choice
    // With nothing chosen, the summary becomes null, not an empty string.
    await(() -> !flag("vqo_channel_1_6GHz") && channels.getSummary() == null);
    assertTrue(flag("vqo_channel_1")); // the 2.4 GHz channel 1 is another key
    TestDevice.settle();
    // Settled first, so the list checked is the one sent after the empty choice.
    assertFalse(VendorWifiSupplicant.channelList().contains("-1"));
  }
}
