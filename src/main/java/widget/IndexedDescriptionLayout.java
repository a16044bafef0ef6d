/*
 * Layout that builds its accessibility content description from a base text plus an optional item
 * index and enabled state. Each non-null setContentDescription stores the base text and sets the
 * formatted result on the view. setEnabled and setItemPosition recompute the description from the
 * stored base, so suffixes are not appended twice.
 */
package widget;

import settings.AttributeIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class IndexedDescriptionLayout extends LinearLayout {
    /**
     * -1 means no index, and setItemPosition(-1) removes the index again.
     */
    private int itemIndex = -1;
    private boolean applyFormatting = true;
    private CharSequence baseDescription;
    private boolean showEnabledState;

    public IndexedDescriptionLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        readAttributes(context, attributeSet);
        // Sets the description read from XML again so its suffixes are applied. If there is none,
        // it is null and nothing changes.
        baseDescription = getContentDescription();
        setContentDescription(baseDescription);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet != null) {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, AttributeIds.indexedDescriptionLayout);
            showEnabledState = obtainStyledAttributes.getBoolean(AttributeIds.showEnabledState, false);
            obtainStyledAttributes.recycle();
        }
    }

    private String getFormattedContentDescription() {
        String charSequence = baseDescription.toString();
        if (applyFormatting) {
            if (itemIndex != -1) {
                // For example, base "Row" with index 2 and the enabled state shown gives "Row
                // index 2 enabled".
                charSequence = charSequence + " index " + itemIndex;
            }
            if (showEnabledState) {
                return new StringBuilder().append(charSequence.trim()).append(" ").append(isEnabled() ? "enabled" : "disabled").toString();
            }
        }
        return charSequence;
    }

    @Override
    public void setContentDescription(CharSequence description) {
        if (description != null) {
            baseDescription = description;
            super.setContentDescription(getFormattedContentDescription());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setContentDescription(baseDescription);
    }

    public void setItemPosition(int itemPosition) {
        itemIndex = itemPosition;
        setContentDescription(baseDescription);
    }
}
