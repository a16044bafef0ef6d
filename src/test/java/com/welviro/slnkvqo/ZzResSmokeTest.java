package com.welviro.slnkvqo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** TEMPORARY (resources helper): every screen inflates; pictures to /tmp/resshots. Deleted after the check. */
@RunWith(VendorApiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzResSmokeTest {
  private static void idle() {
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
  }

  private static void shot(Activity a, String name) throws Exception {
    idle();
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    new File("/tmp/resshots").mkdirs();
    try (FileOutputStream out = new FileOutputStream("/tmp/resshots/" + name + ".png")) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }

  private <T extends Activity> T open(Class<T> c) throws Exception {
    T a = Robolectric.buildActivity(c).setup().get();
    shot(a, c.getSimpleName());
    return a;
  }

  @Test
  public void restrictions() {
    android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
    android.content.RestrictionsManager m = (android.content.RestrictionsManager) c.getSystemService(android.content.Context.RESTRICTIONS_SERVICE);
    java.util.List<android.content.RestrictionEntry> l = m.getManifestRestrictions(c.getPackageName());
    for (android.content.RestrictionEntry e : l) {
      System.out.println("RESTR " + e.getKey() + " type=" + e.getType() + " bool=" + e.getSelectedState() + " int=" + e.getIntValue()
          + " children=" + (e.getRestrictions() == null ? 0 : e.getRestrictions().length)
          + (e.getRestrictions() == null ? "" : " first=" + e.getRestrictions()[0].getKey()));
    }
    System.out.println("RESTR flag auto=" + app.styles.VqoSettings.getFlag(c, "key_wifi_band_auto") + " ch36=" + app.styles.VqoSettings.getFlag(c, "vqo_channel_36")
        + " ch5_6=" + app.styles.VqoSettings.getFlag(c, "vqo_channel_5_6GHz") + " thr=" + app.styles.VqoSettings.lowRssiThreshold(c));
  }

  @Test
  @Board("x1")
  public void screensOpen() throws Exception {
    open(Status.class);
    open(About.class);
    open(DeveloperOptions.class);
    open(RSSIGraphActivity.class);
    open(HandoffMessagesActivity.class);
    open(com.welviro.preferenceui.devicevalidation.InvalidDeviceActivity.class);
    VQOPreferenceActivity p = open(VQOPreferenceActivity.class);
    PreferenceFragmentCompat f = (PreferenceFragmentCompat) p.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    Preference pref = f.findPreference(p.getString(R.string.signal_status_menu_label));
    pref.performClick();
    shot(p, "page5");
    p.getOnBackPressedDispatcher().onBackPressed();
    idle();
    f.findPreference(p.getString(R.string.pref_key_frequency_bands)).performClick();
    idle();
    androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) p.getSupportFragmentManager().getFragments().get(1);
    View dv = d.getDialog().getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(dv.getWidth(), dv.getHeight(), Bitmap.Config.ARGB_8888);
    dv.draw(new Canvas(b));
    try (FileOutputStream out = new FileOutputStream("/tmp/resshots/bands.png")) {
      b.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
