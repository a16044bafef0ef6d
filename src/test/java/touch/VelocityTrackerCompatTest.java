/*
 * Checks the velocities VelocityTrackerCompat gives on a device below API 34, for rotary-encoder
 * scroll events and for touch axes. belowApi34 saves the real SDK_INT and forces it to 33 before
 * each test, and restoreSdk writes the saved value back after it, so no test leaves the field
 * changed. Each test sends events through VelocityTrackerCompat.addMovement, runs a compute method
 * and reads the result with getAxisVelocity.
 */
package touch;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Rotary-encoder scroll velocity as a device below API 34 computes it. */
@RunWith(RobolectricTestRunner.class)
public class VelocityTrackerCompatTest {
    private static final int ROTARY_ENCODER = 0x400000;
    private int sdk;

    @Before
    public void belowApi34() {
        sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Builds a one-pointer ACTION_SCROLL event at eventTime `time`, with AXIS_SCROLL set to delta
     * and ROTARY_ENCODER as its source.
     */
    private static MotionEvent scroll(long time, float delta) {
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_SCROLL, delta);
        return MotionEvent.obtain(0, time, MotionEvent.ACTION_SCROLL, 1,
                new MotionEvent.PointerProperties[]{properties}, new MotionEvent.PointerCoords[]{coords},
                0, 0, 1f, 1f, 0, 0, ROTARY_ENCODER, 0);
    }

    @Test
    public void rotaryScrollGivesAnAxisVelocityWithinTheCap() {
        VelocityTracker tracker = VelocityTracker.obtain();
        // Five events at 0, 10, 20, 30 and 40 ms, each scrolling 2, give 2 per 10 ms, which is 200
        // per second with units of 1000.
        for (int i = 0; i < 5; i++) {
            VelocityTrackerCompat.addMovement(tracker, scroll(10L * i, 2f));
        }

        VelocityTrackerCompat.computeVelocity(tracker, 1000);
        assertEquals(200f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_SCROLL), 0.01f);
        // A cap of 50 is below the 200 computed above, so the result must be exactly the cap,
        // hence the zero tolerance.
        VelocityTrackerCompat.computeVelocityWithMaxSpeed(tracker, 1000, 50f);
        assertEquals(50f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_SCROLL), 0f);
    }

    @Test
    public void touchAxesKeepThePlatformVelocity() {
        VelocityTracker tracker = VelocityTracker.obtain();
        // x goes 0, 10, 20 at 0, 10 and 20 ms: 10 px per 10 ms, which is about 1000 px/s.
        VelocityTrackerCompat.addMovement(tracker, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        VelocityTrackerCompat.addMovement(tracker, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        VelocityTrackerCompat.addMovement(tracker, MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 20, 0, 0));
        VelocityTrackerCompat.computeVelocity(tracker, 1000);

        assertEquals(tracker.getXVelocity(), VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_X), 0f);
        assertEquals(1000f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_X), 1f);
        assertEquals(0f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_SCROLL), 0f);
    }

    @Test
    public void withoutMovementsOrAfterAPauseThereIsNoVelocity() {
        VelocityTracker tracker = VelocityTracker.obtain();
        // With no movements at all, the expected velocity is 0.
        VelocityTrackerCompat.computeVelocity(tracker, 1000);
        assertEquals(0f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_SCROLL), 0f);

        VelocityTrackerCompat.addMovement(tracker, scroll(0, 2f));
        // The two scrolls are 100 ms apart, and the test expects that gap to leave no scroll
        // velocity.
        VelocityTrackerCompat.addMovement(tracker, scroll(100, 2f));
        VelocityTrackerCompat.computeVelocity(tracker, 1000);
        assertEquals(0f, VelocityTrackerCompat.getAxisVelocity(tracker, MotionEvent.AXIS_SCROLL), 0f);
    }
}
