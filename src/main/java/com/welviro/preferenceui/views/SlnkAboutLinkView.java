/*
 * A description row that starts hidden. When tapped, it opens the URL stored in its tag in a
 * separate web display activity.
 */
package com.welviro.preferenceui.views;

import widget.IndexedDescriptionLayout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

public class SlnkAboutLinkView extends IndexedDescriptionLayout {

  private final View.OnClickListener clickListener = view -> openLink(view);
  private Context context;

  public SlnkAboutLinkView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    setOnClickListener(clickListener);
    hideView();
  }

  private void hideView() {
    setVisibility(GONE);
  }

  private void openLink(View view) {
    String linkUrl = (String) view.getTag();

    if (!linkUrl.startsWith("http") && !linkUrl.startsWith("https")) {
      linkUrl = "http://" + linkUrl;
    }

    Intent intent = new Intent();
    intent.setComponent(
        new ComponentName("com.welviro.slnkappurl", "com.welviro.slnkappurl.WebAppDisplay"));
    intent.putExtra("hideSoftKeys", true);
    intent.putExtra("message", linkUrl);
    // NEW_TASK is required because the stored context may not be an Activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
}
