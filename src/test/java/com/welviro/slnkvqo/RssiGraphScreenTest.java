/*
 * Each test starts with the device booted, two networks in range, and a graph activity that is
 * created but not yet started. The test connects or not, starts the activity, and waits with
 * Screens.await for timer-driven polls to reach the chart and text. One test checks a point per
 * poll, the SSID line, a new handoff row and a single pulse after roaming to 2.4 GHz. The other
 * checks that a poll with no association plots nothing.
 */
package com.welviro.slnkvqo;

import static com.welviro.slnkvqo.Screens.await;
import static com.welviro.slnkvqo.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import androidx.recyclerview.widget.RecyclerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The RSSI graph, and the capped handoff log under it. */
@RunWith(VendorApiRunner.class)
public class RssiGraphScreenTest {
  private static final String EAST = "00:11:22:33:44:01";
  private static final String WEST = "00:11:22:33:44:02";
  /**
   * Set up inside each test rather than in setUp, so the supplicant can be prepared first.
   */
  private ActivityController<RSSIGraphActivity> screen;

  @Before
  public void setUp() {
    TestDevice.boot();
    VendorWifiSupplicant.addNetwork("corp", EAST, 5180, -55, "AP-EAST-1", 64);
    VendorWifiSupplicant.addNetwork("corp", WEST, 2437, -60, "AP-WEST-2", 30);
    screen = Robolectric.buildActivity(RSSIGraphActivity.class);
  }

  @After
  public void tearDown() {
    screen.pause().stop().destroy(); // stops its timer and its observers
  }

  private static ILineDataSet rssiSet(RSSIGraphActivity graph) {
    return ((LineChart) graph.findViewById(R.id.rssi_chart)).getData().getDataSetByIndex(0);
  }

  @Test
  public void plotsEachPollShowsTheSsidAndTheNewestHandoffsAndVibratesByBand() {
    VendorWifiSupplicant.connect(EAST);
    TestDevice.settle();
    RSSIGraphActivity graph = screen.setup().get();
    // The first point appears only after a poll; -55 is the value EAST was added with.
    await(() -> rssiSet(graph).getEntryCount() == 1);
    assertEquals(-55f, rssiSet(graph).getEntryForIndex(0).getY(), 0f);
    assertEquals(graph.getString(R.string.current_ssid) + " corp", text(graph, R.id.rssi_value));

    RecyclerView events = graph.findViewById(R.id.eventList);
    // Counted first, as the handoff log may already hold entries.
    int shown = events.getAdapter().getItemCount();
    VendorWifiSupplicant.roamTo(WEST);
    TestDevice.settle();
    assertEquals(shown + 1, events.getAdapter().getItemCount());
    // a 2.4 GHz BSS: one pulse
    Vibrator vibrator = (Vibrator) graph.getSystemService(Context.VIBRATOR_SERVICE);
    // A vibration pattern alternates off and on durations, so half its length is the number of
    // pulses.
    assertEquals(1, shadowOf(vibrator).getPattern().length / 2);
    await(() -> rssiSet(graph).getEntryCount() == 2);
    // -60 is the value WEST was added with, so the poll after the roam reads the new BSS.
    assertEquals(-60f, rssiSet(graph).getEntryForIndex(1).getY(), 0f);
  }

  @Test
  public void aPollWithoutAReadingPlotsNothing() {
    // not associated: SIGNAL_POLL answers FAIL, so there is no RSSI
    RSSIGraphActivity graph = screen.setup().get();
    // Waiting for the SSID line shows a poll has run, so the empty chart is not just an unpolled
    // one.
    await(() -> text(graph, R.id.rssi_value).endsWith("Unknown SSID"));
    assertEquals(0, rssiSet(graph).getEntryCount());
  }
}
