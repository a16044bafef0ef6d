/*
 * Drives the app's wifi service through VendorWifiSupplicant, whose received() list holds the
 * commands the app sent it and whose sendEvent() feeds events to the app. Each test begins in
 * setUp: boot() gives a fresh device whose boot broadcast starts the app's services, two corp
 * access points are added and the first is joined, and settle() runs the queued work, so the
 * start-up commands are already recorded. Each test then changes call state, events or settings
 * and calls settle() again. It then checks what the supplicant received, the broadcasts sent, or
 * the status text of wifi_slnk.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.ServiceManager;
import app.styles.VqoSettings;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import service.ISlnkVqoService;

/** Start-up configuration, supplicant events, setting changes, the wifi_slnk binder. */
@RunWith(VendorApiRunner.class)
public class SlnkVqoServiceTest {
  /**
   * A is joined in setUp and reports frequency 2437 and RSSI -58. B, at 5180 and RSSI -50, is the
   * one the handoff test roams to.
   */
  static final String A = "00:11:22:33:44:01";
  static final String B = "00:11:22:33:44:02";
  /**
   * The application is used both to resolve the R.string setting keys and as the context for
   * VqoSettings reads and writes.
   */
  private Context app;

  @Before
  public void setUp() {
    app = TestDevice.app();
    TestDevice.boot();
    // Networks are added only after boot(), because its reset forgets the supplicant's state from
    // any earlier test.
    VendorWifiSupplicant.addNetwork("corp", A, 2437, -58, "AP-EAST-1", 40);
    VendorWifiSupplicant.addNetwork("corp", B, 5180, -50, "AP-WEST-2", 128);
    VendorWifiSupplicant.connect(A);
    // Without this settle(), the connection's events and the resulting start-up commands would
    // still be queued when the test begins.
    TestDevice.settle();
  }

  @Test
  public void startUpSendsTheConfigurationOnTwoBands() {
    assertTrue(VendorWifiSupplicant.vqoConnected());
    // These are the start-up defaults on the default two-band board: FT and CCKM on as "1", WPA3
    // "true", PMK "-1" and roam trigger 67.
    assertEquals("1", VendorWifiSupplicant.ft());
    assertEquals("1", VendorWifiSupplicant.cckm());
    assertEquals("true", VendorWifiSupplicant.wpa3());
    assertEquals("-1", VendorWifiSupplicant.pmk());
    assertEquals(67, VendorWifiSupplicant.roamTrigger());
    // On two bands the band goes as DRIVER SETBAND 0, not as the SET SETBAND list that x1 uses.
    assertTrue(VendorWifiSupplicant.received().contains("DRIVER SETBAND 0"));
    List<String> channels = VendorWifiSupplicant.channelList();
    // The list must cover 2.4 GHz (1, 13) and 5 GHz (36, 165). Unlike the x1 list, it must hold no
    // negative entries.
    assertTrue(channels.containsAll(Arrays.asList("1", "13", "36", "165")));
    assertFalse(channels.stream().anyMatch(c -> c.startsWith("-")));
    // Order matters: the command received right after the channel list must be the BSS flush.
    assertEquals("BSS_FLUSH 0", after("DRIVER SETCHANNELLIST"));
  }

  @Test
  @Board("x1")
  public void threeBandsAreConfiguredAtStartUpAndNeverAllOff() {
    assertTrue(VendorWifiSupplicant.received().contains("SET SETBAND AUTO,2G,5G,6G"));
    assertEquals(new HashSet<>(Arrays.asList("2G", "5G", "6G")), VendorWifiSupplicant.bands());
    assertTrue(VendorWifiSupplicant.channelList().containsAll(Arrays.asList("1", "36", "-1", "-233")));

    // with every band switched off, one is switched on again and the driver told so
    for (int key : new int[] {R.string.RESTRICTION_KEY_AUTOBAND, R.string.RESTRICTION_KEY_2_24BAND,
        R.string.RESTRICTION_KEY_5BAND, R.string.RESTRICTION_KEY_6BAND}) {
      // The keys are written one after another, so only the last write leaves every band off; the
      // app must react to that state.
      VqoSettings.setSetting(app, app.getString(key), "false", 2);
    }
    TestDevice.settle();
    // The app turns 2.4 GHz back on and writes that to the setting, so the read returns "true"
    // over its "false" default. Only channels 1 to 14 remain.
    assertEquals("true", VqoSettings.getSetting(app, app.getString(R.string.RESTRICTION_KEY_2_24BAND), 2, "false"));
    assertEquals(new HashSet<>(Arrays.asList("2G")), VendorWifiSupplicant.bands());
    assertTrue(VendorWifiSupplicant.channelList().stream().allMatch(c -> Integer.parseInt(c) >= 1 && Integer.parseInt(c) <= 14));
  }

  @Test
  public void callAndPushToTalkHoldTheInCallRoaming() {
    // During a call the app sets nstat and tightens roaming, moving the trigger from 67 to 60 and
    // the delta from 5 to 3.
    VendorWifiSupplicant.setInCall(true);
    TestDevice.settle();
    assertTrue(VendorWifiSupplicant.nstat());
    assertEquals(60, VendorWifiSupplicant.roamTrigger());
    assertEquals(3, VendorWifiSupplicant.roamDelta());

    VendorWifiSupplicant.setInPtt(true);
    // PTT starts before the call ends, so the trigger stays at 60 even after an L2ConnectedState
    // event: either flag keeps the in-call roaming.
    VendorWifiSupplicant.setInCall(false);
    VendorWifiSupplicant.sendEvent("200 L2ConnectedState");
    TestDevice.settle();
    assertEquals(60, VendorWifiSupplicant.roamTrigger());

    // Only when both call and PTT are off do nstat, trigger 67 and delta 5 return.
    VendorWifiSupplicant.setInPtt(false);
    TestDevice.settle();
    assertFalse(VendorWifiSupplicant.nstat());
    assertEquals(67, VendorWifiSupplicant.roamTrigger());
    assertEquals(5, VendorWifiSupplicant.roamDelta());
  }

  @Test
  public void aHandoffIsLoggedBroadcastAndPosted() {
    List<Object> logs = new ArrayList<>();
    List<Object> infos = new ArrayList<>();
    // The observers are registered before the roam, so each event lands in order: logs.get(0) is
    // the handoff to B and logs.get(1) the failed one.
    WifiAlertManager.INSTANCE.getLogEvents().observeForever(logs::add);
    WifiAlertManager.INSTANCE.getWifiInfoEvents().observeForever(infos::add);

    // B was added in setUp, so the roam succeeds. The address ending in 99 was never added, and
    // its roam fails.
    assertTrue(VendorWifiSupplicant.roamTo(B));
    TestDevice.settle();

    assertEquals(1, logs.size());
    assertTrue(((String) logs.get(0)).startsWith("162 Successful Handoff, SSID: corp, To: " + B));
    // Only NETWORK_CHANGE broadcasts are kept. The app sends one per target package, and the test
    // asserts both the packages and their order.
    List<Intent> sent = shadowOf(TestDevice.app()).getBroadcastIntents().stream()
        .filter(i -> "com.welviro.slnkvqo.action.NETWORK_CHANGE".equals(i.getAction()))
        .collect(Collectors.toList());
    assertEquals(Arrays.asList("com.welviro.example.serial", "com.cerner.careaware.dialer"),
        sent.stream().map(Intent::getPackage).collect(Collectors.toList()));
    assertEquals(B, sent.get(0).getStringExtra("BSSID"));
    // RSSI travels as a string extra, so -50 arrives as "-50". The info event gives the frequency
    // as the string "5180".
    assertEquals("-50", sent.get(0).getStringExtra("RSSI"));
    assertEquals("corp", sent.get(0).getStringExtra("SSID"));
    assertEquals("5180", ((WifiInfoProvider) infos.get(0)).getFrequency());
    assertTrue(TestDevice.wifiSlnk().getStatus().contains("Handoff record [0]: "));

    assertFalse(VendorWifiSupplicant.roamTo("00:11:22:33:44:99"));
    TestDevice.settle();
    assertTrue(((String) logs.get(1)).startsWith("162 Failed Handoff"));
  }

  @Test
  public void wifiStatesResendTheConfigurationAndOddEventsAreOnlyLogged() {
    // Clearing received() means the assertions see only what these events cause.
    VendorWifiSupplicant.clearReceived();
    // A disconnect, an unknown code, a non-numeric code and a bare code all send nothing. The
    // first two are only noted in the status text.
    VendorWifiSupplicant.sendEvent("200 DisconnectedState");
    VendorWifiSupplicant.sendEvent("999 something");
    VendorWifiSupplicant.sendEvent("NaN 1");
    VendorWifiSupplicant.sendEvent("200");
    TestDevice.settle();
    assertEquals(new ArrayList<>(), VendorWifiSupplicant.received());

    // SupplicantStartedState, by contrast, resends all six start-up commands.
    VendorWifiSupplicant.sendEvent("200 SupplicantStartedState");
    TestDevice.settle();
    assertTrue(VendorWifiSupplicant.received().containsAll(Arrays.asList(
        "SLNK_FT_PREF 1", "SLNK_CCKM_PREF 1", "DRIVER SETROAMTRIGGER 67", "DRIVER SETBAND 0",
        "SLNK_WPA3_ALLOWED true", "SLNK_PMK_REAUTH -1")));
    String status = TestDevice.wifiSlnk().getStatus();
    assertTrue(status.contains("WIFI_STATE_EVENT:DisconnectedState"));
    assertTrue(status.contains("UNKNOWN_EVENT:999 something"));

    VendorWifiSupplicant.setInCall(true);
    // setInCall(true) and event 158 are both handled before one settle(). Afterwards nstat stays
    // off and the status reports InCall: false.
    VendorWifiSupplicant.sendEvent("158 yes");
    TestDevice.settle();
    assertFalse(VendorWifiSupplicant.nstat());
    assertTrue(TestDevice.wifiSlnk().getStatus().contains("InCall: false"));
  }

  @Test
  public void aSettingChangeSendsItsCommand() {
    // Each setting maps to one command. A low RSSI threshold of 72 becomes roam trigger 72, FT and
    // CCKM false become "0", WPA3 false stays "false", and PMK reauth "5" passes through.
    VqoSettings.setSetting(app, "vqo_low_rssi_threshold", "72", 1);
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_FT), "false", 2);
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_CCKM), "false", 2);
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_WPA3), "false", 2);
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_PMK_REAUTH), "5", 1);
    TestDevice.settle();
    assertEquals(72, VendorWifiSupplicant.roamTrigger());
    assertEquals("0", VendorWifiSupplicant.ft());
    assertEquals("0", VendorWifiSupplicant.cckm());
    assertEquals("false", VendorWifiSupplicant.wpa3());
    assertEquals("5", VendorWifiSupplicant.pmk());

    // With auto and 2.4 GHz off, only 5G remains. Turning off vqo_channel_36 drops channel 36 but
    // keeps 40, and channel 1 goes with its band.
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_AUTOBAND), "false", 2);
    VqoSettings.setSetting(app, app.getString(R.string.RESTRICTION_KEY_2_24BAND), "false", 2);
    VqoSettings.setSetting(app, "vqo_channel_36", "false", 2);
    TestDevice.settle();
    assertEquals(new HashSet<>(Arrays.asList("5G")), VendorWifiSupplicant.bands());
    List<String> channels = VendorWifiSupplicant.channelList();
    assertTrue(channels.contains("40"));
    assertFalse(channels.contains("36"));
    assertFalse(channels.contains("1"));

  }

  @Test
  public void theWifiSlnkBinderAnswersWithTheSupplicantsReply() {
    // getService finds wifi_slnk because the runner's ServiceManager shadow keeps the services the
    // app adds.
    ISlnkVqoService wifiSlnk = (ISlnkVqoService) ServiceManager.getService("wifi_slnk");
    assertTrue(wifiSlnk.executeCommand("STATUS").contains("bssid=" + A));
    assertEquals("UNKNOWN COMMAND", wifiSlnk.executeCommand("FROB"));
    String status = wifiSlnk.getStatus();
    // The status text begins with the service name, then a line with the current SSID, BSSID and
    // RSSI.
    assertTrue(status.startsWith("SlnkVQOSrvImpl\n  SSID: corp, BSSID: " + A + ", RSSI: -58"));
    assertTrue(status.contains("FT preference: true"));
    assertTrue(status.contains("CCKM preference: true"));

    StringWriter dump = new StringWriter();
    // dump() checks android.permission.DUMP. Without it, the output is a Permission Denial line;
    // once granted, the log records follow.
    TestDevice.wifiSlnk().dump(null, new PrintWriter(dump), new String[0]);
    assertTrue(dump.toString().startsWith("Permission Denial"));
    shadowOf(TestDevice.app()).grantPermissions("android.permission.DUMP");
    dump = new StringWriter();
    TestDevice.wifiSlnk().dump(null, new PrintWriter(dump), new String[0]);
    assertTrue(dump.toString().contains("Log Record:\n total records="));

    // "failed" comes back both when the supplicant is down and, with it up again, when its reply
    // is delayed by 2500 ms.
    VendorWifiSupplicant.setDown(true);
    assertEquals("failed", wifiSlnk.executeCommand("STATUS"));
    VendorWifiSupplicant.setDown(false);
    VendorWifiSupplicant.setReplyDelay(2500);
    assertEquals("failed", wifiSlnk.executeCommand("STATUS"));
  }

  /**
   * Returns the command received right after the first one starting with prefix. For example, [X,
   * DRIVER SETCHANNELLIST 1,6, BSS_FLUSH 0] gives "BSS_FLUSH 0". The loop stops one short of the
   * end, so it returns null when the prefix is absent or matches only the last command.
   */
  private static String after(String prefix) {
    List<String> received = VendorWifiSupplicant.received();
    for (int i = 0; i < received.size() - 1; i++) {
      if (received.get(i).startsWith(prefix)) {
        return received.get(i + 1);
      }
    }
    return null;
  }
}
