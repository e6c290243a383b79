// Replaces androidx.dynamicanimation.animation.DynamicAnimation: a value driven frame by frame into a property of its target.
package androidx.dynamicanimation.animation;

import android.view.View;

public abstract class DynamicAnimation {
    public static final FloatPropertyCompat TRANSLATION_Y = new FloatPropertyCompat() {
        @Override
        public float getValue(Object view) {
            return ((View) view).getTranslationY();
        }

        @Override
        void setValue(Object view, float value) {
            ((View) view).setTranslationY(value);
        }
    };

    public final Object mTarget;
    public final FloatPropertyCompat mProperty;
    public boolean mRunning;
    public float mMinValue = -Float.MAX_VALUE;
    /** in pixels */
    public float mMinVisibleChange = 1f;
    public float mValue;
    float velocity;
    private long lastFrameTime;

    DynamicAnimation(Object target, FloatPropertyCompat property) {
        mTarget = target;
        mProperty = property;
    }

    /** Moves the value on by elapsedMillis; true once it has come to rest. */
    abstract boolean step(long elapsedMillis);

    /** One frame from AnimationHandler; true when the animation has ended. */
    boolean frame(long frameTime) {
        if (lastFrameTime == 0) {
            lastFrameTime = frameTime;
            mProperty.setValue(mTarget, mValue);
            return false;
        }
        boolean ended = step(frameTime - lastFrameTime);
        lastFrameTime = frameTime;
        // Only the lower bound applies; DynamicAnimation also clamps to its maximum value.
        mValue = Math.max(mValue, mMinValue);
        mProperty.setValue(mTarget, mValue);
        // No end listeners are told, unlike DynamicAnimation.
        if (ended) {
            mRunning = false;
            lastFrameTime = 0;
        }
        return ended;
    }
}
