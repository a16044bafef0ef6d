package com.welviro.slnkvqo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the screen tests share: the screens poll on timer threads and post to the UI thread. */
final class Screens {
  private Screens() {}

  /**
   * Runs the UI thread's posts until done holds, moving Robolectric's clock on with real time
   * (the screens' timers run on real time, the app reads Robolectric's clock); fails after about
   * 8 s.
   */
  static void await(BooleanSupplier done) {
    for (int wait = 0; ; wait++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      if (done.getAsBoolean()) {
        return;
      }
      if (wait == 400) {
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
