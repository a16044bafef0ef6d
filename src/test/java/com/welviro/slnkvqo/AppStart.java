/*
 * start runs the steps in a fixed order. It boots, adds three networks and associates with one,
 * then settles. It then launches Status from the package's launch intent, waits for its SSID field
 * to fill, and follows each menu item to the screen it starts. open turns the intent a screen just
 * started into a running activity. save idles the main looper and renders that activity's decor
 * view to a PNG.
 */
package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: runs the app in Robolectric as a device starts it (the Application, the
 * boot broadcast, the stand-in supplicant with networks in range, the launcher activity and the
 * screens its menu opens), saves a PNG of each screen under target/screens/ and prints the
 * commands the supplicant received. Not a test: `mvn test -Dtest=AppStart [-Dslnk.board=x1]`.
 */
@RunWith(VendorApiRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

  @Test
  public void start() throws Exception {
    TestDevice.boot();
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:01", 5180, -52, "AP-EAST-1", 60);
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:02", 2437, -67, "AP-WEST-2", 120);
    VendorWifiSupplicant.addNetwork("guest", "00:11:22:33:44:03", 5745, -74, "AP-LOBBY", 30);
    // Associating before launch gives Status a current SSID to show.
    VendorWifiSupplicant.connect("00:11:22:33:44:01");
    TestDevice.settle();

    Intent launcher = TestDevice.app().getPackageManager()
        .getLaunchIntentForPackage(TestDevice.app().getPackageName());
    // Built with the package's launch intent so Status receives what a home-screen launch gives
    // it.
    Activity status = Robolectric.buildActivity(Status.class, launcher).setup().get();
    TestDevice.settle();
    // The SSID field fills later, so this polls until it is non-empty rather than saving a blank
    // screen.
    Screens.await(() -> !Screens.text(status, R.id.current_ssid).isEmpty());
    save(status, "status");

    // clickMenuItem only records the started intent; open builds the screen from it.
    shadowOf(status).clickMenuItem(R.id.action_about);
    save(open(status), "about");
    shadowOf(status).clickMenuItem(R.id.action_settings);
    save(open(status), "settings");

    System.out.println("Commands the supplicant received:");
    for (String command : VendorWifiSupplicant.received()) {
      System.out.println("  " + command);
    }
  }

  private static Activity open(Activity from) {
    Intent next = shadowOf(from).getNextStartedActivity();
    Class<? extends Activity> screen;
    try {
      // The class is loaded by the intent's component name, so open needs an explicit component.
      screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    return Robolectric.buildActivity(screen, next).setup().get();
  }

  private static void save(Activity activity, String name) throws Exception {
    // A second of main-looper time lets posted updates and layout run before drawing.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    View root = activity.getWindow().getDecorView();
    // Sized from the decor view, which the class's qualifiers make 360 by 640 dp; at xhdpi's
    // factor of 2 that is about 720 by 1280 pixels.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    // NATIVE graphics mode on the class is what makes draw produce real pixels.
    root.draw(new Canvas(bitmap));
    File dir = new File("target/screens");
    dir.mkdirs();
    File png = new File(dir, name + ".png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      // PNG is lossless, so the quality argument of 100 has no effect.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + png.getPath());
  }
}
