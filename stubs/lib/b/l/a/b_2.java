// Replaces androidx.dynamicanimation.animation.DynamicAnimation: a value driven frame by frame into a property of its target (k = TRANSLATION_Y).
package b.l.a;

import android.view.View;

public abstract class b_2 {
    public static final c_2 k = new c_2() {
        @Override
        public float a(Object view) {
            return ((View) view).getTranslationY();
        }

        @Override
        void set(Object view, float value) {
            ((View) view).setTranslationY(value);
        }
    };

    /** mTarget */
    public final Object c;
    /** mProperty */
    public final c_2 d;
    /** mRunning */
    public boolean e;
    /** mMinValue */
    public float f = -Float.MAX_VALUE;
    /** mMinVisibleChange, in pixels */
    public float h = 1f;
    /** mValue */
    public float b_4;
    float velocity;
    private long lastFrameTime;

    b_2(Object target, c_2 property) {
        c = target;
        d = property;
    }

    /** Moves the value on by elapsedMillis; true once it has come to rest. */
    abstract boolean step(long elapsedMillis);

    /** One frame from AnimationHandler; true when the animation has ended. */
    boolean frame(long frameTime) {
        if (lastFrameTime == 0) {
            lastFrameTime = frameTime;
            d.set(c, b_4);
            return false;
        }
        boolean ended = step(frameTime - lastFrameTime);
        lastFrameTime = frameTime;
        b_4 = Math.max(b_4, f);
        d.set(c, b_4);
        if (ended) {
            e = false;
            lastFrameTime = 0;
        }
        return ended;
    }
}
