// Replaces androidx.dynamicanimation.animation.SpringForce: a damped spring (medium stiffness, medium bouncy) pulling to its final position.
package androidx.dynamicanimation.animation;

public class SpringForce {
    private static final double STIFFNESS = 1500, DAMPING_RATIO = 0.5;

    public double mValueThreshold;
    public double mVelocityThreshold;
    public double mFinalPosition;

    SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    /** Integrates the spring in one-millisecond steps; true when value and speed are under the thresholds. */
    boolean update(DynamicAnimation animation, long elapsedMillis) {
        // Stepped once per millisecond here; SpringForce solves the damped spring in closed form
        // over the whole interval.
        double omega = Math.sqrt(STIFFNESS);
        double x = animation.mValue - mFinalPosition;
        double v = animation.velocity;
        for (long n = 0; n < elapsedMillis; n++) {
            v += (-STIFFNESS * x - 2 * DAMPING_RATIO * omega * v) * 0.001;
            x += v * 0.001;
        }
        boolean rest = Math.abs(v) < mVelocityThreshold && Math.abs(x) < mValueThreshold;
        animation.velocity = rest ? 0 : (float) v;
        animation.mValue = (float) (rest ? mFinalPosition : x + mFinalPosition);
        return rest;
    }
}
