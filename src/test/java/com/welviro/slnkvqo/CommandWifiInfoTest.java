/*
 * Calls CommandWifiInfo.update repeatedly while the supplicant changes state. Without an
 * association the result is invalid. The first update after connecting has no earlier counts, so
 * its rates read "n/a". An update two seconds later yields rates and loss. A roam restarts that
 * baseline. SystemClock.sleep advances Robolectric's clock rather than waiting in real time.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.Test;
import org.junit.runner.RunWith;

/** What the Status screen shows: the link's details and rates over successive updates, a roam among them. */
@RunWith(VendorApiRunner.class)
public class CommandWifiInfoTest {
  @Test
  public void ratesAndLossComeFromCountsBetweenUpdates() {
    TestDevice.boot();
    CommandWifiInfo info = new CommandWifiInfo();
    info.update(null);
    assertFalse(info.isValid());

    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:01", 5180, -75, "AP-EAST-1", 200);
    VendorWifiSupplicant.connect("00:11:22:33:44:01");
    info.update(null);
    assertTrue(info.isValid());
    assertEquals("n/a", info.getTxPacketRate());
    // The update two seconds on is the first with an earlier sample to compare against.
    SystemClock.sleep(2000);
    info.update(null);

    assertEquals("corp", info.getCurrentSsid());
    assertEquals("02:00:00:5c:1e:01", info.getMacAddress());
    assertEquals("-75", info.getAverageRssi());
    assertEquals("35.0 pkt/s", info.getTxPacketRate());
    assertEquals("60.0 pkt/s", info.getRxPacketRate());
    assertEquals("30.0%", info.getLossRatio());
    assertEquals("AP-EAST-1", info.getApName());
    assertEquals("78.4%", info.getChannelUtilization());
    // 5180 MHz is channel 36 in the 5 GHz band, which the summary names with the range_five
    // string.
    assertEquals("36, 5180 MHz, " + TestDevice.app().getString(R.string.range_five), info.getSummary());

    // the counts restart with the new association: no rate over the roam, numbers after it
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:02", 5745, -65, "AP-EAST-2", 50);
    // A second passes before the roam, so the "n/a" values below cannot come from zero elapsed
    // time.
    SystemClock.sleep(1000);
    VendorWifiSupplicant.roamTo("00:11:22:33:44:02");
    info.update(null);
    assertEquals("n/a", info.getTxPacketRate());
    assertEquals("n/a", info.getRxPacketRate());
    assertEquals("n/a", info.getLossRatio());
    SystemClock.sleep(2000);
    info.update(null);
    assertEquals("45.0 pkt/s", info.getTxPacketRate());
    assertEquals("60.0 pkt/s", info.getRxPacketRate());
    assertEquals("10.0%", info.getLossRatio());
  }
}
