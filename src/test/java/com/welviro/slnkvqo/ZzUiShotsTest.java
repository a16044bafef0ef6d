package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** TEMPORARY (UI helper): PNGs of the screens to look at. */
@RunWith(VendorApiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ZzUiShotsTest {
  static void shot(Activity a, String name) throws Exception {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = a.getWindow().getDecorView();
    Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    File d = new File("target/uishots");
    d.mkdirs();
    try (FileOutputStream o = new FileOutputStream(new File(d, name + ".png"))) {
      b.compress(Bitmap.CompressFormat.PNG, 100, o);
    }
  }

  static void waitUi(long ms) throws Exception {
    long end = System.currentTimeMillis() + ms;
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
  }

  @Test
  //@Board("x1")
  public void shots() throws Exception {
    TestDevice.boot();
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:01", 5180, -55, "AP-EAST-1", 64);
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:02", 2437, -60, "AP-WEST-2", 30);
    VendorWifiSupplicant.connect("00:11:22:33:44:01");
    TestDevice.settle();
    Status s = Robolectric.buildActivity(Status.class).setup().get();
    TestDevice.settle();
    waitUi(3500);
    shot(s, "status");
    shot(Robolectric.buildActivity(About.class).setup().get(), "about");
    DeveloperOptions dev = Robolectric.buildActivity(DeveloperOptions.class).setup().get();
    shot(dev, "developer");
    RSSIGraphActivity g = Robolectric.buildActivity(RSSIGraphActivity.class).setup().get();
    VendorWifiSupplicant.roamTo("00:11:22:33:44:02");
    TestDevice.settle();
    waitUi(3500);
    VendorWifiSupplicant.setLevel("00:11:22:33:44:02", -70);
    waitUi(3200);
    shot(g, "rssi");
    HandoffMessagesActivity h = Robolectric.buildActivity(HandoffMessagesActivity.class).setup().get();
    VendorWifiSupplicant.roamTo("00:11:22:33:44:01");
    VendorWifiSupplicant.roamTo("00:11:22:33:44:09");
    TestDevice.settle();
    shot(h, "handoff");
    VQOPreferenceActivity p = Robolectric.buildActivity(VQOPreferenceActivity.class).setup().get();
    TestDevice.settle();
    shot(p, "settings");
    PreferenceFragmentCompat f = (PreferenceFragmentCompat) p.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    Preference band = f.findPreference(p.getString(R.string.pref_key_frequency_bands));
    band.performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    shot(p, "settings_band");
  }
}
