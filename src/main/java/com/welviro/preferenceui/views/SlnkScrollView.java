/*
 * A scroll view whose accessibility description is its base text with " list" appended. The
 * description is re-applied whenever it or the enabled state changes.
 */
package com.welviro.preferenceui.views;

import settings.AttributeIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SlnkScrollView extends ScrollView {
  private CharSequence baseDescription;
  private boolean showList = true;

  public SlnkScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);

    readAttributes(context, attrs);

    // Sets the description read from the superclass again through the override so the suffix is
    // added; "Options" becomes "Options list".
    baseDescription = getContentDescription();
    setContentDescription(baseDescription);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    if (attrs != null) {
      TypedArray resourceAttributeValues =
          context.obtainStyledAttributes(attrs, AttributeIds.VIEW_ATTRS);

      resourceAttributeValues.recycle();
    }
  }

  private String getFormattedContentDescription() {
    String tempContentDescription = baseDescription.toString();
    if (showList) {
      tempContentDescription += " list";
    }

    return tempContentDescription;
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Re-applying here gives the same text, since this view adds no enabled-state suffix.
    super.setEnabled(enabled);
    setContentDescription(baseDescription);
  }

  @Override
  public void setContentDescription(CharSequence contentDescription) {
    // Null is ignored. baseDescription keeps the text without the suffix, so repeated calls never
    // produce " list list".
    if (contentDescription != null) {
      baseDescription = contentDescription;
      super.setContentDescription(getFormattedContentDescription());
    }
  }
}
