/*
 * A text span that, when clicked, performs the stored action on an accessibility node. It passes
 * this span's id in a bundle under a fixed key, so the action receives the id of the span that was
 * clicked.
 */
package accessibility;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    private final AccessibilityNodeInfoCompat listener;
    private final int spanId;
    private final int actionId;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat listener, int actionId) {
        this.spanId = spanId;
        this.listener = listener;
        this.actionId = actionId;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", spanId);
        listener.performAction(actionId, bundle);
    }
}
