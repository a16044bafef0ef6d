/*
 * Checks the Status activity against a connection from VendorWifiSupplicant. Each test boots a
 * fresh device and only builds the activity, so a test can add a connection with connect() before
 * setup() creates the screen. The screen polls the connection and fills its fields. Tests read
 * those fields with Screens.text and wait on them with Screens.await. tearDown ends the activity's
 * life cycle so its polling ends between tests.
 */
package com.welviro.slnkvqo;

import static com.welviro.slnkvqo.Screens.await;
import static com.welviro.slnkvqo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.welviro.preferenceui.devicevalidation.InvalidDeviceActivity;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The Status screen, the launcher. */
@RunWith(VendorApiRunner.class)
public class StatusScreenTest {
  private static final String AP = "00:11:22:33:44:01";
  /**
   * Built in setUp but created only by each test's setup(), so the test controls what exists
   * before onCreate runs.
   */
  private ActivityController<Status> screen;

  @Before
  public void setUp() {
    TestDevice.boot();
    screen = Robolectric.buildActivity(Status.class);
  }

  private static void connect() {
    // A single 5180 network at RSSI -55. It is joined and settled, so the screen's first poll
    // finds it.
    VendorWifiSupplicant.addNetwork("corp", AP, 5180, -55, "AP-EAST-1", 64);
    VendorWifiSupplicant.connect(AP);
    TestDevice.settle();
  }

  @After
  public void tearDown() {
    screen.pause().stop().destroy(); // stops its timer
  }

  @Test
  public void showsTheConnectionEveryThreeSecondsAndItsMenuOpensAboutAndSettings() {
    connect();
    Status status = screen.setup().get();
    TestDevice.settle();
    await(() -> text(status, R.id.current_ssid).equals("corp"));
    assertEquals("02:00:00:5c:1e:01", text(status, R.id.mac_address));
    assertEquals("-55", text(status, R.id.average_rssi));
    // The buffer score is the average RSSI plus the current roam trigger. With the default trigger
    // of 67 that is -55 + 67 = 12.
    assertEquals(String.valueOf(-55 + VendorWifiSupplicant.roamTrigger()), text(status, R.id.buffer_score));

    // the next poll, 3 s later, has counts to make rates from and sees the weaker signal
    VendorWifiSupplicant.setLevel(AP, -65);
    // Waiting for the score to match the weaker -65 signal also ensures that a second poll has
    // run.
    await(() -> text(status, R.id.buffer_score).equals(String.valueOf(-65 + VendorWifiSupplicant.roamTrigger())));
    // Rates need counts from two polls. The pattern allows a dot or a comma, since the decimal
    // separator follows the locale.
    assertTrue(text(status, R.id.tx_packet_rate), text(status, R.id.tx_packet_rate).matches("\\d+[.,]\\d pkt/s"));
    assertTrue(text(status, R.id.rx_packet_rate), text(status, R.id.rx_packet_rate).matches("\\d+[.,]\\d pkt/s"));
    assertTrue(text(status, R.id.loss_ratio), text(status, R.id.loss_ratio).matches("\\d+[.,]\\d%"));

    // Each menu item starts one activity. getNextStartedActivity consumes it, so the two checks do
    // not see each other's intent.
    shadowOf(status).clickMenuItem(R.id.action_about);
    assertEquals(About.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
    shadowOf(status).clickMenuItem(R.id.action_settings);
    assertEquals(VQOPreferenceActivity.class.getName(),
        shadowOf(status).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void aSupplicantThatStopsAnsweringBlanksTheFields() {
    connect();
    Status status = screen.setup().get();
    await(() -> text(status, R.id.current_ssid).equals("corp"));
    VendorWifiSupplicant.setDown(true);
    // Once the supplicant stops answering, the next poll clears every field rather than leaving
    // the last values shown.
    await(() -> text(status, R.id.current_ssid).isEmpty());
    assertEquals("", text(status, R.id.mac_address));
    assertEquals("", text(status, R.id.average_rssi));
  }

  @Test
  @Board("mercury")
  public void anUnsupportedBoardOpensInvalidDeviceAndEnds() {
    // On an unsupported board, setup() starts InvalidDeviceActivity, finishes Status, and requests
    // no further service start.
    Status status = screen.setup().get();
    Intent next = shadowOf(status).getNextStartedActivity();
    assertEquals(InvalidDeviceActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(status.isFinishing());
    assertEquals(null, shadowOf(TestDevice.app()).getNextStartedService());
  }
}
