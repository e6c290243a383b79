// Replaces androidx.dynamicanimation.animation.FloatPropertyCompat.
package androidx.dynamicanimation.animation;

public abstract class FloatPropertyCompat {
    public abstract float getValue(Object object);

    /**
     * Package-private; library's is public.
     */
    abstract void setValue(Object object, float value);
}
