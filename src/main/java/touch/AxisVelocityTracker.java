/*
 * Estimates scroll-axis velocity from recent MotionEvent samples, kept as axis values and event
 * times in two parallel 20-slot ring buffers. addMovement records each event and restarts the
 * series after a gap of more than 40 ms. clampVelocity computes a velocity from samples within 100
 * ms of the newest, scales it by units, limits it to the size of maxVelocity and stores it.
 * getAxisVelocity then returns that stored value, for AXIS_SCROLL only.
 */
package touch;

import android.view.MotionEvent;

class AxisVelocityTracker
{
    /**
     * Slot of the latest sample; the sampleCount samples end here and run backwards round the
     * ring.
     */
    private int newestIndex;
    private final float[] positions;
    private int sampleCount;
    private final long[] timestamps;
    private float velocity;
    
    AxisVelocityTracker() {
        this.positions = new float[20];
        this.timestamps = new long[20];
        this.velocity = 0.0f;
        this.sampleCount = 0;
        this.newestIndex = 0;
    }
    
    private float computeVelocity() {
        final int sampleCount = this.sampleCount;
        if (sampleCount < 2) {
            return 0.0f;
        }
        // Index of the oldest kept sample, wrapped into range; e.g. newestIndex 2 with 5 samples
        // gives (2+20-4)%20 = 18.
        int i = this.newestIndex + 20 - (sampleCount - 1);
        i %= 20;
        final long newestTime = this.timestamps[this.newestIndex];
        // Drops samples older than 100 ms relative to the newest one
        while (true) {
            final long oldestTime = this.timestamps[i];
            if (newestTime - oldestTime <= 100L) {
                final int remainingSamples = this.sampleCount;
                if (remainingSamples < 2) {
                    return 0.0f;
                }
                // With two samples, velocity is the newer axis value over the time between them,
                // e.g. 3 over 10 ms gives 0.3 per ms; equal times return 0 instead of dividing by
                // zero.
                if (remainingSamples == 2) {
                    final int nextIndex = (i + 1) % 20;
                    final long duration = this.timestamps[nextIndex] - oldestTime;
                    if (oldestTime == this.timestamps[nextIndex]) {
                        return 0.0f;
                    }
                    return this.positions[nextIndex] / duration;
                }
                else {
                    float work = 0.0f;
                    int movingSamples = 0;
                    // Steps with equal timestamps are skipped. Each other step's speed moves the
                    // sum by its difference from the current estimate, weighted by its size, and
                    // the first counted step is halved.
                    for (int j = 0; j < this.sampleCount - 1; j++) {
                        final int index = j + i;
                        final long startTime = this.timestamps[index % 20];
                        final int nextIndex = (index + 1) % 20;
                        if (this.timestamps[nextIndex] != startTime) {
                            ++movingSamples;
                            final float previousVelocity = signedSqrt(work);
                            final float currentVelocity = this.positions[nextIndex] / (this.timestamps[nextIndex] - startTime);
                            work += (currentVelocity - previousVelocity) * Math.abs(currentVelocity);
                            if (movingSamples == 1) {
                                work *= 0.5f;
                            }
                        }
                    }
                    return signedSqrt(work);
                }
            }
            // This shrinks the stored sampleCount itself, so dropped samples stay dropped for
            // later calls; once only the newest is left its time difference is 0 and the method
            // returns 0.
            --this.sampleCount;
            ++i;
            i %= 20;
        }
    }
    
    // Turns accumulated kinetic energy back into a signed velocity
    private static float signedSqrt(final float value) {
        float sign;
        if (value < 0.0f) {
            sign = -1.0f;
        }
        else {
            sign = 1.0f;
        }
        // Inverts e = v²/2 and keeps the sign, e.g. 8 gives 4 and -8 gives -4.
        return sign * (float)Math.sqrt(2.0f * Math.abs(value));
    }
    
    /**
     * newestIndex is kept, so the next sample simply writes into the following slot.
     */
    private void reset() {
        this.sampleCount = 0;
        this.velocity = 0.0f;
    }
    
    void addMovement(final MotionEvent motionEvent) {
        final long eventTime = motionEvent.getEventTime();
        // A pause of more than 40 ms starts a new series of samples
        if (this.sampleCount != 0 && eventTime - this.timestamps[this.newestIndex] > 40L) {
            this.reset();
        }
        final int newestIndex = (this.newestIndex + 1) % 20;
        this.newestIndex = newestIndex;
        // Once the ring holds 20 samples the count stays at 20 and each new sample overwrites the
        // oldest slot.
        if (this.sampleCount != 20) {
            ++this.sampleCount;
        }
        this.positions[newestIndex] = motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL);
        this.timestamps[this.newestIndex] = eventTime;
    }
    
    void clampVelocity(final int units, final float maxVelocity) {
        // Timestamps are in milliseconds, so units sets the time base, e.g. 1000 gives units per
        // second. The limit uses the absolute value of maxVelocity, so its sign has no effect.
        this.velocity = units * this.computeVelocity();
        if (this.velocity < -Math.abs(maxVelocity)) {
            this.velocity = -Math.abs(maxVelocity);
        }
        else if (this.velocity > Math.abs(maxVelocity)) {
            this.velocity = Math.abs(maxVelocity);
        }
    }
    
    float getAxisVelocity(final int axis) {
        if (axis != MotionEvent.AXIS_SCROLL) {
            return 0.0f;
        }
        return this.velocity;
    }
}
