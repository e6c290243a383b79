// Replaces androidx.dynamicanimation.animation.FloatPropertyCompat (a = getValue).
package b.l.a;

public abstract class c_2 {
    public abstract float a(Object object);

    abstract void set(Object object, float value);
}
