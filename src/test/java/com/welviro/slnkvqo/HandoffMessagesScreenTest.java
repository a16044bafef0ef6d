/*
 * Opens HandoffMessagesActivity on an associated device and makes two roams: one to a BSSID in
 * range and one to a BSSID that was never added. It then checks the list grew by two, with the
 * newest row first. The failed roam is shown in red and the completed one in green.
 */
package com.welviro.slnkvqo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import com.welviro.slnkvqo.testing.VendorWifiSupplicant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The live handoff list. */
@RunWith(VendorApiRunner.class)
public class HandoffMessagesScreenTest {
  @Test
  public void listsEachHandoffNewestFirstInItsColour() {
    TestDevice.boot();
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:01", 5180, -55, "AP-EAST-1", 64);
    VendorWifiSupplicant.addNetwork("corp", "00:11:22:33:44:02", 2437, -60, "AP-WEST-2", 30);
    VendorWifiSupplicant.connect("00:11:22:33:44:01");
    ActivityController<HandoffMessagesActivity> controller = Robolectric.buildActivity(HandoffMessagesActivity.class);
    HandoffMessagesActivity screen = controller.setup().get();
    RecyclerView list = screen.findViewById(R.id.recycler_view);
    int shown = list.getAdapter().getItemCount(); // the log's last line, if an earlier run left one
    VendorWifiSupplicant.roamTo("00:11:22:33:44:02");
    TestDevice.settle();
    VendorWifiSupplicant.roamTo("00:11:22:33:44:09"); // not in range
    TestDevice.settle();

    // A RecyclerView creates no view holders until it is measured and laid out; without this,
    // findViewHolderForAdapterPosition returns null.
    list.measure(0, 0);
    list.layout(0, 0, 1080, 1920);
    assertEquals(shown + 2, list.getAdapter().getItemCount());
    // Position 0 is the newest entry, so the failed roam comes before the completed one.
    TextView failed = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iwLog_toAP);
    TextView done = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iwLog_toAP);
    assertTrue(failed.getText().toString().startsWith("To BSSID:") && failed.getText().toString().endsWith("00:11:22:33:44:09"));
    assertEquals(ContextCompat.getColor(screen, R.color.red_normal), failed.getCurrentTextColor());
    assertTrue(done.getText().toString().startsWith("To BSSID:") && done.getText().toString().endsWith("00:11:22:33:44:02"));
    assertEquals(ContextCompat.getColor(screen, R.color.green), done.getCurrentTextColor());
    // Runs the rest of the lifecycle so the activity is destroyed before the test ends.
    controller.pause().stop().destroy();
  }
}
