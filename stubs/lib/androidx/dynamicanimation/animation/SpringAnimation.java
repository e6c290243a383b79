// Replaces androidx.dynamicanimation.animation.SpringAnimation.
package androidx.dynamicanimation.animation;

public class SpringAnimation extends DynamicAnimation {
    /**
     * Public here; the library's field is private.
     */
    public SpringForce mSpring;

    public SpringAnimation(Object target, FloatPropertyCompat property, float finalPosition) {
        super(target, property);
        mSpring = new SpringForce(finalPosition);
    }

    @Override
    boolean step(long elapsedMillis) {
        return mSpring.update(this, elapsedMillis);
    }
}
