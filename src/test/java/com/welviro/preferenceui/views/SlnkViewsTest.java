/*
 * SlnkViewsTest inflates R.layout.example_views into a plain AppCompatActivity and checks the
 * custom views in it. The content descriptions are built from a label, a position and the enabled
 * state. A link starts a web page activity with its tag. SlnkExposeSecretPrefsImageView, when
 * held, counts down by toasts and then offers a snackbar whose action sets the first-boot flag.
 * The PreferenceStore singleton is cleared before each test so it binds to that test's new
 * application.
 */
package com.welviro.preferenceui.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.welviro.preferenceui.SlnkExposeSecretPrefsImageView;
import com.welviro.slnkvqo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import settings.PreferenceStore;

/** The custom views inflated from a layout, with their content descriptions and actions. */
@RunWith(RobolectricTestRunner.class)
public class SlnkViewsTest {
    private AppCompatActivity activity;

    @Before
    public void inflate() {
        ReflectionHelpers.setStaticField(PreferenceStore.class, "instance", null);
        activity = Robolectric.setupActivity(AppCompatActivity.class);
        activity.setContentView(R.layout.example_views);
    }

    @Test
    public void viewsDescribeThemselvesWithPositionAndState() {
        // The description is the label followed by the state; after disabling and setting position
        // 2 it becomes "index 2" plus "disabled".
        SlnkTextView text = activity.findViewById(R.id.example_text);
        assertEquals("Signal enabled", text.getContentDescription().toString());
        text.setEnabled(false);
        text.setItemPosition(2);
        assertEquals("Signal index 2 disabled", text.getContentDescription().toString());

        SlnkImageView image = activity.findViewById(R.id.example_image);
        assertEquals("Logo last enabled", image.getContentDescription().toString());
        assertEquals("Channels list",
                activity.findViewById(R.id.example_scroll).getContentDescription().toString());
        assertEquals("Web page enabled",
                activity.findViewById(R.id.example_link).getContentDescription().toString());
    }

    @Test
    public void aboutLinkOpensItsTagInTheWebApp() {
        View link = activity.findViewById(R.id.example_link);
        // The link starts GONE, so the test makes it visible before clicking it.
        assertEquals(View.GONE, link.getVisibility());
        link.setVisibility(View.VISIBLE);
        link.performClick();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("com.welviro.slnkappurl.WebAppDisplay", opened.getComponent().getClassName());
        assertEquals("http://www.example.com", opened.getStringExtra("message"));
    }

    @Test
    public void holdingTheSecretViewTenSecondsOffersTheFirstBootFlag() throws InterruptedException {
        SlnkExposeSecretPrefsImageView secret = activity.findViewById(R.id.example_secret);
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, so the press stays held while the loop runs.
        secret.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        String countdown = "";
        View action = null;
        // Up to 1300 rounds of a 10 ms sleep and an idle give about 13 s of real time. A toast
        // text is appended only when it is new, since the same toast stays latest over many
        // rounds.
        for (int i = 0; i < 1300 && action == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            if (toast != null && !countdown.endsWith(toast)) {
                countdown += toast;
            }
            action = activity.findViewById(com.google.android.material.R.id.snackbar_action);
        }
        // Only the digits are compared: the countdown is expected to run 5, 4, 3, 2, 1.
        assertEquals("54321", countdown.replaceAll("\\D", ""));
        PreferenceStore store = PreferenceStore.getInstance(activity);
        // Showing the snackbar does not set the flag; only its action does.
        assertFalse(store.isFirstBoot());
        action.performClick();
        assertTrue(store.isFirstBoot());
        // Releases the press so the gesture ends.
        secret.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
