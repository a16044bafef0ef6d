/*
 * Checks under Robolectric that clicking an AccessibilityClickableSpan makes the wrapped node
 * perform the given action. The span id must be passed as an argument of that action.
 */
package accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Test
    public void spanClickPerformsItsActionWithItsSpanId() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        // Per the assertions below, 7 is the span id and 42 is the action. The view argument to
        // onClick is null.
        new AccessibilityClickableSpan(7, AccessibilityNodeInfoCompat.wrap(node), 42).onClick(null);

        // The shadow records each performAction call, and index 0 is the first. If no action were
        // performed, get(0) would throw rather than fail an assertion.
        Pair<Integer, Bundle> performed = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(42, (int) performed.first);
        assertEquals(7, performed.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }
}
