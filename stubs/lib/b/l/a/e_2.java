// Replaces androidx.dynamicanimation.animation.SpringForce: a damped spring (medium stiffness, medium bouncy) pulling to its final position (i).
package b.l.a;

public class e_2 {
    private static final double STIFFNESS = 1500, DAMPING_RATIO = 0.5;

    /** mValueThreshold */
    public double d;
    /** mVelocityThreshold */
    public double e;
    /** mFinalPosition */
    public double i;

    e_2(float finalPosition) {
        i = finalPosition;
    }

    /** Integrates the spring in one-millisecond steps; true when value and speed are under the thresholds. */
    boolean update(b_2 animation, long elapsedMillis) {
        double omega = Math.sqrt(STIFFNESS);
        double x = animation.b_4 - i;
        double v = animation.velocity;
        for (long n = 0; n < elapsedMillis; n++) {
            v += (-STIFFNESS * x - 2 * DAMPING_RATIO * omega * v) * 0.001;
            x += v * 0.001;
        }
        boolean rest = Math.abs(v) < e && Math.abs(x) < d;
        animation.velocity = rest ? 0 : (float) v;
        animation.b_4 = (float) (rest ? i : x + i);
        return rest;
    }
}
