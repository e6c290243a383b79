// Replaces androidx.dynamicanimation.animation.SpringAnimation (r = its SpringForce).
package b.l.a;

public class d_2 extends b_2 {
    public e_2 r;

    public d_2(Object target, c_2 property, float finalPosition) {
        super(target, property);
        r = new e_2(finalPosition);
    }

    @Override
    boolean step(long elapsedMillis) {
        return r.update(this, elapsedMillis);
    }
}
