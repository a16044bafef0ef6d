/*
 * Builds DeveloperOptions and checks what each control does. The debug switch starts on, and
 * toggling it stores "false". The save button stores the typed debug text. Both show a toast. The
 * two cards start the RSSI graph and handoff screens. On board x1 the debug switch is gone. setUp
 * resets the device before each test.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import app.styles.VqoSettings;
import com.welviro.slnkvqo.VendorApiRunner.Board;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Developer options. */
@RunWith(VendorApiRunner.class)
public class DeveloperOptionsScreenTest {
  private Context app;

  @Before
  public void setUp() {
    TestDevice.reset();
    app = TestDevice.app();
  }

  @Test
  public void storesTheDebugSwitchAndTextAndItsCardsOpenTheGraphAndTheHandoffs() {
    DeveloperOptions screen = Robolectric.buildActivity(DeveloperOptions.class).setup().get();
    Switch debug = screen.findViewById(R.id.debug_switch);
    assertTrue(debug.isChecked());
    debug.performClick();
    // Read back with a "true" default, so getting "false" shows the click wrote the setting.
    assertEquals("false", VqoSettings.getSetting(app, app.getString(R.string.debug_pref), 2, "true"));
    assertEquals(app.getString(R.string.debug), ShadowToast.getTextOfLatestToast());

    ((EditText) screen.findViewById(R.id.debug_text)).setText("roam trace on");
    screen.findViewById(R.id.save_button).performClick();
    // The empty default means only a saved value can produce the typed text.
    assertEquals("roam trace on", VqoSettings.getSetting(app, app.getString(R.string.debug_text_pref), 0, ""));
    assertEquals(app.getString(R.string.save_debug_string), ShadowToast.getTextOfLatestToast());

    screen.findViewById(R.id.show_rssi_graph_card).performClick();
    assertEquals(RSSIGraphActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    // getNextStartedActivity consumes each intent, so this read gets the handoff card's intent,
    // not the graph's again.
    screen.findViewById(R.id.show_handoff_messages_card).performClick();
    assertEquals(HandoffMessagesActivity.class.getName(),
        shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  @Board("x1")
  public void x1HidesTheDebugSwitch() {
    DeveloperOptions screen = Robolectric.buildActivity(DeveloperOptions.class).setup().get();
    // GONE rather than INVISIBLE, so the switch takes no space.
    assertEquals(View.GONE, screen.findViewById(R.id.debug_switch).getVisibility());
  }
}
