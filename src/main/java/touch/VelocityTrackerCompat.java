/*
 * Static wrappers around VelocityTracker that add axis velocity for rotary encoder input on older
 * releases. Below API 34, rotary events are also fed to an AxisVelocityTracker kept per tracker in
 * a synchronized weak map, so an entry goes away once its tracker is no longer strongly
 * referenced. computeVelocityWithMaxSpeed passes the same units and maximum to that helper.
 * getAxisVelocity answers X and Y from the platform tracker and other axes from the helper,
 * returning 0 when there is no helper.
 */
package touch;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class VelocityTrackerCompat {

    private static Map helpersByTracker = Collections.synchronizedMap(new WeakHashMap());

    public static void addMovement(VelocityTracker velocityTracker, MotionEvent motionEvent) {
        velocityTracker.addMovement(motionEvent);

        // below API 34, rotary encoder motion is tracked by a separate helper
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && motionEvent.getSource() == InputDevice.SOURCE_ROTARY_ENCODER) {
            // A helper is created on the first rotary event seen for a given tracker.
            if (!helpersByTracker.containsKey(velocityTracker)) {
                helpersByTracker.put(velocityTracker, new AxisVelocityTracker());
            }
            ((AxisVelocityTracker) helpersByTracker.get(velocityTracker)).addMovement(motionEvent);
        }
    }

    public static void computeVelocity(VelocityTracker velocityTracker, int i) {
        // Float.MAX_VALUE as the maximum leaves the computed speed effectively unlimited.
        computeVelocityWithMaxSpeed(velocityTracker, i, Float.MAX_VALUE);
    }

    public static void computeVelocityWithMaxSpeed(VelocityTracker velocityTracker, int i, float f) {
        velocityTracker.computeCurrentVelocity(i, f);
        AxisVelocityTracker helper = getHelper(velocityTracker);
        if (helper != null) {
            helper.clampVelocity(i, f);
        }
    }

    public static float getAxisVelocity(VelocityTracker velocityTracker, int i) {
        // From API 34 the platform tracker reports any axis, so the helper map is not consulted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return VelocityTrackerCompat.Api34Helper.getAxisVelocity(velocityTracker, i);
        }
        // The platform tracker answers AXIS_X and AXIS_Y directly.
        if (i == MotionEvent.AXIS_X) {
            return velocityTracker.getXVelocity();
        }
        if (i == MotionEvent.AXIS_Y) {
            return velocityTracker.getYVelocity();
        }
        AxisVelocityTracker helper = getHelper(velocityTracker);
        if (helper != null) {
            return helper.getAxisVelocity(i);
        }
        return 0.0f;
    }

    private static AxisVelocityTracker getHelper(VelocityTracker velocityTracker) {
        return (AxisVelocityTracker) helpersByTracker.get(velocityTracker);
    }

    private static abstract class Api34Helper {

        static float getAxisVelocity(VelocityTracker velocityTracker, int i) {
            return velocityTracker.getAxisVelocity(i);
        }
    }
}
