/*
 * A horizontal toolbar that inflates its own layout, then fills a title, an optional summary and a
 * background color from XML attributes. The constructor must inflate before it looks up the title
 * and summary views, since they exist only as children of the inflated layout. Subclasses reach
 * the left, right and static areas through protected getters and can recolor both texts.
 */
package com.welviro.preferenceui.views;

import settings.ColorIds;
import settings.ViewIds;
import settings.LayoutIds;
import settings.AttributeIds;
import settings.AttributeReader;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlnkToolbar extends LinearLayout {

  private TextView summaryView;
  private TextView titleView;

  public SlnkToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Must come before the findViewById calls below, which would otherwise find nothing.
    initViews();

    final AttributeReader attributeReader = new AttributeReader(getContext(), attrs);

    titleView = findViewById(ViewIds.TITLE_VIEW);
    summaryView = findViewById(ViewIds.SUMMARY_VIEW);

    setTitle(
        attributeReader.getStringAttrOrDefault(
            AttributeIds.TOOLBAR_ATTRS, AttributeIds.TITLE_ATTR, ""));

    // A missing summary attribute defaults to empty, which hides the summary view.
    setSummary(
        attributeReader.getStringAttrOrDefault(
            AttributeIds.TOOLBAR_ATTRS, AttributeIds.SUMMARY_ATTR, ""));

    // Falls back to ColorIds.DEFAULT_RES_ID when no background color attribute is set.
    applyBackgroundColor(
        attributeReader.getResourceIdAttr(
            AttributeIds.TOOLBAR_ATTRS,
            AttributeIds.BACKGROUND_COLOR_ATTR,
            ColorIds.DEFAULT_RES_ID));
  }

  private void initViews() {
    setOrientation(LinearLayout.HORIZONTAL);
    LayoutInflater.from(getContext()).inflate(LayoutIds.TOOLBAR_LAYOUT, this);
  }

  private void ellipsizeTitle() {
    titleView.setEllipsize(TextUtils.TruncateAt.END);
  }

  protected void applyBackgroundColor(int colorId) {
    // The background view is a child of the inflated toolbar layout, so this works only after
    // initViews.
    ToolbarBackgroundView backgroundView = findViewById(ViewIds.TOOLBAR_BACKGROUND);
    backgroundView.applyBackgroundColor(colorId);
  }

  public String getTitle() {
    return titleView.getText().toString();
  }

  protected ViewGroup getToolbarLeftButtonLayout() {
    return findViewById(ViewIds.LEFT_BUTTON_LAYOUT);
  }

  protected ViewGroup getToolbarLeftLayout() {
    return findViewById(ViewIds.LEFT_LAYOUT);
  }

  protected ViewGroup getToolbarRightButtonsLayout() {
    return findViewById(ViewIds.RIGHT_BUTTONS_LAYOUT);
  }

  protected ViewGroup getToolbarStaticLayout() {
    return findViewById(ViewIds.STATIC_LAYOUT);
  }

  public void setSummary(String summary) {
    // Null and empty both hide the view with GONE, so it takes no space.
    if (TextUtils.isEmpty(summary)) {
      summaryView.setVisibility(View.GONE);
    } else {
      summaryView.setVisibility(View.VISIBLE);
      summaryView.setText(summary);
    }
  }

  protected void setSummaryTextViewColor(int colorId) {
    // colorId is a color resource id, resolved with no theme.
    summaryView.setTextColor(getContext().getResources().getColor(colorId, null));
  }

  public void setTitle(String title) {
    ellipsizeTitle();
    titleView.setText(title);
  }

  protected void setTitleTextViewColor(int colorId) {
    titleView.setTextColor(getContext().getResources().getColor(colorId, null));
  }
}
