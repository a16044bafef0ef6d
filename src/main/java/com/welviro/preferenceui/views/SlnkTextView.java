/*
 * A text view that builds its accessibility description from a stored base text plus an optional
 * index, an optional position label and an optional enabled/disabled word. Setters for the
 * description, the enabled state and the position all route through setContentDescription, so the
 * spoken text always reflects the current values.
 */
package com.welviro.preferenceui.views;

import settings.AttributeIds;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class SlnkTextView extends TextView {
  private ItemPositionLabel itemPositionLabel;
  private boolean showEnabledState;
  private int itemLabelArrayPosition = -1;
  private CharSequence baseDescription;
  private boolean showDescription = true;

  public SlnkTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);

    baseDescription = getContentDescription();
    // Sets the superclass's description again now that the attributes are read, so the label and
    // enabled suffixes appear from the start.
    setContentDescription(baseDescription);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      // Without attrs, itemPositionLabel stays null and showEnabledState stays false; the
      // formatter guards against the null.
      TypedArray resourceAttributeValues =
          context.obtainStyledAttributes(attrs, AttributeIds.VIEW_ATTRS);

      itemPositionLabel =
          new ItemPositionLabel(
              resourceAttributeValues.getInt(AttributeIds.ITEM_POSITION_LABEL, 0));
      showEnabledState =
          resourceAttributeValues.getBoolean(AttributeIds.SHOW_ENABLED_STATE, false);

      resourceAttributeValues.recycle();
    }
  }

  /**
   * Example: base "Wi-Fi", position 0, no label, and showEnabledState on while disabled gives
   * "Wi-Fi index 0 disabled". A position of -1 means no index is added.
   */
  private String getFormattedContentDescription() {
    String tempContentDescription = baseDescription.toString();
    if (showDescription) {
      if (itemLabelArrayPosition != -1) {
        tempContentDescription += " index " + itemLabelArrayPosition;
      }
      if (itemPositionLabel != null && !TextUtils.isEmpty(itemPositionLabel.getLabel())) {
        tempContentDescription += " " + itemPositionLabel.getLabel();
      }
      if (showEnabledState) {
        return tempContentDescription.trim() + " " + (this.isEnabled() ? "enabled" : "disabled");
      }
    }

    return tempContentDescription;
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    setContentDescription(baseDescription);
  }

  @Override
  public void setContentDescription(CharSequence contentDescription) {
    // Null leaves the current description unchanged. The unformatted text is kept separately so
    // each call formats from scratch.
    if (contentDescription != null) {
      baseDescription = contentDescription;
      super.setContentDescription(getFormattedContentDescription());
    }
  }

  public void setItemPosition(int position) {
    itemLabelArrayPosition = position;
    setContentDescription(baseDescription);
  }
}
