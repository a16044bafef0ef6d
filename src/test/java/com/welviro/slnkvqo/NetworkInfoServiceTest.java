/*
 * Binds to the app's service by the UPDATED_NETWORK_INFO action and package, and keeps the
 * INetworkInfoService proxy that the connection callback hands over. It reads the proxy before and
 * after the supplicant connects and roams. Before any association the name is "Unknown SSID".
 * After a connect and then a roam, the details give the BSSID roamed to.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A client bound by the action reads the current SSID and BSSID. */
@RunWith(VendorApiRunner.class)
public class NetworkInfoServiceTest {
  /**
   * Set only in onServiceConnected, and null until settle lets the bind complete.
   */
  private INetworkInfoService info;

  @Test
  public void aBoundClientReadsTheCurrentNetwork() {
    TestDevice.boot();
    // setPackage makes the implicit intent explicit to this app, which bindService requires on
    // Android 5 and later.
    Intent intent = new Intent("welviro.intent.action.UPDATED_NETWORK_INFO")
        .setPackage(TestDevice.app().getPackageName());
    TestDevice.app().bindService(intent, new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder service) {
        info = INetworkInfoService.Stub.asInterface(service);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {}
    }, Context.BIND_AUTO_CREATE);
    // The connection callback arrives only once pending work runs, so info is read after settle.
    TestDevice.settle();
    assertEquals("Unknown SSID", info.getNetworkName());

    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:01", 5180, -50, "AP-1", 10);
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:02", 5745, -60, "AP-2", 10);
    VendorWifiSupplicant.connect("00:11:22:33:44:01");
    VendorWifiSupplicant.roamTo("00:11:22:33:44:02");
    TestDevice.settle();
    assertEquals("corp", info.getNetworkName());
    assertEquals("00:11:22:33:44:02", info.getNetworkDetails());
  }
}
