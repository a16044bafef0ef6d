package accessibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityTest {

    @Test
    public void spanClickPerformsItsActionWithItsSpanId() {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        new AccessibilityClickableSpan(7, AccessibilityNodeInfoCompat.wrap(node), 42).onClick(null);

        Pair<Integer, Bundle> performed = shadowOf(node).getPerformedActionsWithArgs().get(0);
        assertEquals(42, (int) performed.first);
        assertEquals(7, performed.second.getInt("ACCESSIBILITY_CLICKABLE_SPAN_ID"));
    }

    @Test
    public void recordSettersReachTheRecord() {
        AccessibilityEvent record = AccessibilityEvent.obtain();
        AccessibilityRecordCompat.setMaxScrollX(record, 30);
        AccessibilityRecordCompat.setMaxScrollY(record, 40);
        AccessibilityRecordCompat.setSource(record, new View(RuntimeEnvironment.getApplication()), 5);

        assertEquals(30, record.getMaxScrollX());
        assertEquals(40, record.getMaxScrollY());
        long sourceNodeId = ReflectionHelpers.callInstanceMethod(record, "getSourceNodeId");
        assertEquals(5, (int) (sourceNodeId >> 32));
    }
}
