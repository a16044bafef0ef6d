/*
 * A horizontal container that inflates its own background layout. Applying a color paints that
 * layout solid and hides the background image.
 */
package com.welviro.preferenceui.views;

import settings.ViewIds;
import settings.LayoutIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ToolbarBackgroundView extends LinearLayout {

  public ToolbarBackgroundView(Context context, AttributeSet attrs) {
    super(context, attrs);

    initViews();
  }

  private void initViews() {
    setOrientation(LinearLayout.HORIZONTAL);
    LayoutInflater.from(getContext()).inflate(LayoutIds.TOOLBAR_BACKGROUND_LAYOUT, this);
  }

  protected void applyBackgroundColor(int colorId) {
    LinearLayout backgroundLayout = findViewById(ViewIds.BACKGROUND_LAYOUT);
    ImageView backgroundImageView = findViewById(ViewIds.BACKGROUND_IMAGE);
    // colorId is a color resource id. The image is set to GONE so only the solid color remains.
    backgroundLayout.setBackgroundColor(getContext().getResources().getColor(colorId, null));
    backgroundImageView.setVisibility(GONE);
  }
}
