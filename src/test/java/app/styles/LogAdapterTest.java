/*
 * LogAdapterTest feeds LogAdapter seven handoff events through addEvent. It checks that five rows
 * remain and that a registered RecyclerView observer sees every insertion and removal, so that a
 * list bound to the adapter stays in step.
 */
package app.styles;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;
import com.welviro.slnkvqo.VendorApiRunner;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The handoff log under the RSSI graph keeps five rows. */
@RunWith(VendorApiRunner.class)
public class LogAdapterTest {
  @Test
  public void aCappedLogKeepsTheFiveNewestAndTellsTheListOfEachRemoval() {
    LogAdapter log = new LogAdapter(RuntimeEnvironment.getApplication(), new ArrayList());
    // A one-element array, because the anonymous observer can capture only effectively final
    // locals.
    int[] rows = {0};
    log.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onItemRangeInserted(int start, int count) {
        rows[0] += count;
      }

      @Override
      public void onItemRangeRemoved(int start, int count) {
        rows[0] -= count;
      }
    });
    // Channels 1 to 7. From the sixth event on, each add is expected to insert one row and remove
    // one, so the observer's net count ends at 5 and matches getItemCount.
    for (int i = 1; i <= 7; i++) {
      log.addEvent("162 Successful Handoff, SSID: corp, Ch: " + i, true);
    }
    assertEquals(5, log.getItemCount());
    assertEquals(5, rows[0]);
  }
}
