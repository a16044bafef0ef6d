package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import settings.PreferenceStore;

/**
 * The system's part of a device under Robolectric (use with VendorApiRunner): a fresh device per
 * test, the boot broadcast, the services that the app starts (created and started as the system
 * would), bindings that resolve to the app's own services, and time passing.
 */
public final class TestDevice {
  private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
  private static int startId;

  private TestDevice() {}

  public static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * A device just powered on: no wifi_slnk yet, no settings store or NetworkInfo connection of
   * an earlier test (the sandbox keeps the app's statics between tests), the stand-in supplicant forgotten, NetworkInfoService bindable by its action.
   */
  public static void reset() {
    VQOapp.slnkService = null;
    ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
    ReflectionHelpers.setStaticField(NetworkInfoConnection.class, "instance", null);
    running.clear();
    VendorWifiSupplicant.reset(app());
    bindable(new Intent("welviro.intent.action.UPDATED_NETWORK_INFO").setPackage(app().getPackageName()),
        NetworkInfoService.class);
  }

  /** reset(), then BOOT_COMPLETED as the system sends it, and the service it starts, settled. */
  public static void boot() {
    reset();
    app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    settle();
  }

  /**
   * Lets a second pass: runs what falls due on the main looper and the app's handler threads, and
   * creates and starts (onCreate, onStartCommand) every service that the app asked to start.
   */
  public static void settle() {
    for (int round = 0; round < 3; round++) {
      Intent started;
      while ((started = shadowOf(app()).getNextStartedService()) != null) {
        start(started);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
      for (Looper looper : ShadowLooper.getAllLoopers()) {
        if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
          shadowOf(looper).idle();
        }
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @SuppressWarnings("unchecked")
  private static void start(Intent intent) {
    if (intent.getComponent() == null) {
      return; // Robolectric lists bindService intents too: the implicit ones are served by bindable()
    }
    String name = intent.getComponent().getClassName();
    ServiceController<? extends Service> controller = running.get(name);
    if (controller == null) {
      try {
        controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
      } catch (ClassNotFoundException e) {
        throw new AssertionError(e);
      }
      running.put(name, controller);
      // a client binds it by its class name (the stand-in supplicant does, to send its events)
      Intent bind = new Intent().setClassName(app().getPackageName(), name);
      shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
          bind, intent.getComponent(), controller.get().onBind(bind));
    }
    controller.startCommand(0, ++startId);
  }

  private static void bindable(Intent intent, Class<? extends Service> serviceClass) {
    Service service = Robolectric.buildService(serviceClass, intent).create().get();
    shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
        intent, new ComponentName(app(), serviceClass), service.onBind(intent));
  }

  /** wifi_slnk as the app registered it (null until CheckStickyService has run). */
  public static SlnkVqoServiceImpl wifiSlnk() {
    return VQOapp.slnkService;
  }
}
