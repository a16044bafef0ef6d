package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the screens poll on timer threads and post to the UI thread. */
final class Screens {
  private Screens() {}

  /** Runs the UI thread's posts until done holds; fails after 8 s of real time. */
  static void await(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 8000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (done.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("the screen did not get there");
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
