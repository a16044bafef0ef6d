/*
 * Starts the About activity and checks its version, manufacturer, model and OS text, and the
 * resource its logo was created from. It also checks the intents its two links send: the web link
 * starts an explicit component in another package with the URL as an extra, and the PDF link sends
 * a view intent typed application/pdf.
 */
package com.welviro.slnkvqo;

import static com.welviro.slnkvqo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import settings.ViewIds;

/** The About screen. */
@RunWith(VendorApiRunner.class)
public class AboutScreenTest {
  @Test
  public void showsVersionDeviceLinesLogoAndSendsTheLinkIntents() {
    About about = Robolectric.buildActivity(About.class).setup().get();
    assertTrue(text(about, ViewIds.appVersion).contains("32.1.89036"));
    assertTrue(text(about, ViewIds.manufacturer).contains(Build.MANUFACTURER));
    assertTrue(text(about, ViewIds.model).contains(Build.MODEL));
    assertTrue(text(about, ViewIds.osVersion).contains(Build.VERSION.RELEASE));
    assertEquals(R.drawable.ic_logo_vqo_foreground,
        shadowOf(((ImageView) about.findViewById(ViewIds.logo)).getDrawable()).getCreatedFromResId());

    about.findViewById(ViewIds.webLink).performClick();
    // The web intent is recorded on the application's shadow, while the PDF intent below is
    // recorded on the activity's.
    Intent web = shadowOf(TestDevice.app()).getNextStartedActivity();
    assertEquals(new ComponentName("com.welviro.slnkappurl", "com.welviro.slnkappurl.WebAppDisplay"), web.getComponent());
    assertEquals("http://www.welviro.com", web.getStringExtra("message"));
    // without the viewer app the tap does nothing
    shadowOf(TestDevice.app()).checkActivities(true);
    // The app must absorb that exception, or the test fails on this click.
    about.findViewById(ViewIds.webLink).performClick();
    // Switched off again so the PDF intent below need not resolve.
    shadowOf(TestDevice.app()).checkActivities(false);

    about.findViewById(ViewIds.pdfLink).performClick();
    Intent pdf = shadowOf(about).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, pdf.getAction());
    assertEquals("application/pdf", pdf.getType());
  }
}
