package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import app.styles.VqoSettings;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** TEMPORARY (UI helper): PNGs of the screens to look at. */
@RunWith(VendorApiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzUiShotsTest {
  static void shot(Activity a, String name) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = a.getWindow().getDecorView();
    shot(root, name);
  }
  static void shot(View root, String name) throws Exception {
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    File d = new File("target/uishots");
    d.mkdirs();
    try (FileOutputStream o = new FileOutputStream(new File(d, name + ".png"))) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
  }

  @Test
  @Board("x1")
  public void settings() throws Exception {
    TestDevice.reset();
    android.content.Context c = TestDevice.app();
    System.out.println("QR " + VqoSettings.isVqoEnabled(c) + " auto " + VqoSettings.getFlag(c, "key_wifi_band_auto")
        + " auto2 " + VqoSettings.getFlagOr(c, "key_wifi_band_auto", true) + " 24 " + VqoSettings.getFlag(c, "key_wifi_band_2_4GHz"));
    VQOPreferenceActivity p = Robolectric.buildActivity(VQOPreferenceActivity.class).setup().get();
    shot(p, "settings");
    PreferenceFragmentCompat f = (PreferenceFragmentCompat) p.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    Preference th = f.findPreference("vqo_low_rssi_threshold");
    System.out.println("threshold summary " + th.getSummary());
    Preference band = f.findPreference(p.getString(R.string.pref_key_frequency_bands));
    band.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Dialog d = ShadowDialog.getLatestDialog();
    System.out.println("dialog " + d);
    shot(d.getWindow().getDecorView(), "band_dialog");
    ViewGroup rows = d.findViewById(R.id.bandSelectionDialogContainer);
    System.out.println("rows " + rows.getChildCount());
    rows.getChildAt(0).performClick(); // auto off
    rows.getChildAt(1).performClick(); // 2.4 off
    ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    System.out.println("after: auto " + VqoSettings.getFlag(c, "key_wifi_band_auto") + " 24 " + VqoSettings.getFlag(c, "key_wifi_band_2_4GHz") + " 5 " + VqoSettings.getFlag(c, "key_wifi_band_5GHz"));
    f.findPreference(p.getString(R.string.signal_status_menu_label)).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Thread.sleep(500);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    shot(p, "settings_5ghz");
    PreferenceFragmentCompat sub = (PreferenceFragmentCompat) p.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    Preference ch = sub.findPreference(p.getString(R.string.wifi_switch_guid_5_0));
    System.out.println("ch enabled " + ch.isEnabled() + " summary " + ch.getSummary());
    org.robolectric.shadows.ShadowLog.stream = System.out;
    ch.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Dialog d2 = ShadowDialog.getLatestDialog();
    ListView lv = ((AlertDialog) d2).getListView();
    System.out.println("list " + lv + " count " + lv.getCount());
    shot(d2.getWindow().getDecorView(), "channel_dialog");
    boolean r = lv.performItemClick(lv.getChildAt(1), 1, 1);
    System.out.println("click " + r + " checked " + lv.isItemChecked(1) + " child " + lv.getChildAt(1));
    ((AlertDialog) d2).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("values now " + ((androidx.preference.MultiSelectListPreference) ch).getValues());
    for (int i = 0; i < 40 && VqoSettings.getFlag(c, "vqo_channel_40"); i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    System.out.println("ch summary " + ch.getSummary() + " f40 " + VqoSettings.getFlag(c, "vqo_channel_40") + " dlg showing " + d2.isShowing());
    p.onBackPressed();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    System.out.println("after back: finishing " + p.isFinishing() + " frag " + p.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    shot(p, "settings_back");
    f.findPreference(p.getString(R.string.RESTRICTION_KEY_FT)).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    shot(p, "settings_snack");
  }
}
