/*
 * Sends package broadcasts to the application and checks what they start. On a supported board,
 * one wifi_slnk service object is registered and slnkVQOconnect reaches the supplicant once, even
 * after a second broadcast. On the "mercury" board, nothing starts and only a log line with the
 * unsupported-platform string appears.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.ServiceManager;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** The boot broadcast starts CheckStickyService, which registers wifi_slnk once. */
@RunWith(VendorApiRunner.class)
public class BootTest {
  @Before
  public void setUp() {
    TestDevice.reset();
  }

  @Test
  public void bootStartsTheServiceOnceAndRegistersWifiSlnk() {
    TestDevice.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    TestDevice.settle();
    SlnkVqoServiceImpl first = TestDevice.wifiSlnk();
    assertSame(first, ServiceManager.checkService("wifi_slnk"));
    assertTrue(VendorWifiSupplicant.received().contains("slnkVQOconnect"));

    // A second, different broadcast must reuse the same service instance; a count of 1 shows the
    // connect command was not sent again.
    TestDevice.app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
    TestDevice.settle();
    assertSame(first, TestDevice.wifiSlnk());
    assertEquals(1, VendorWifiSupplicant.received().stream().filter("slnkVQOconnect"::equals).count());
  }

  @Test
  @Board("mercury")
  public void anUnsupportedBoardOnlyLogs() {
    TestDevice.app().sendBroadcast(new Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED));
    TestDevice.settle();
    // Neither a started service nor a registered wifi_slnk may exist; the log line under that tag
    // is the only trace of the refused board.
    assertNull(shadowOf(TestDevice.app()).getNextStartedService());
    assertNull(TestDevice.wifiSlnk());
    assertTrue(ShadowLog.getLogsForTag("SlnkPreferencesUI.SlnkConfigHelper").stream()
        .anyMatch(l -> l.msg.contains(TestDevice.app().getString(R.string.error_unsupported_platform))));
  }
}
