// Replaces androidx.dynamicanimation.animation.AnimationHandler: runs its animations on Choreographer frames until all have ended.
package androidx.dynamicanimation.animation;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public class AnimationHandler {
    private static final ThreadLocal<AnimationHandler> handlers = new ThreadLocal<>();

    public final ArrayList<DynamicAnimation> mAnimationCallbacks = new ArrayList<>();
    /** one frame for every animation */
    public final Runnable mCallbackDispatcher = this::frame;
    public FrameCallbackProvider16 mProvider;

    /** one per thread */
    public static AnimationHandler getInstance() {
        AnimationHandler handler = handlers.get();
        if (handler == null) {
            handler = new AnimationHandler();
            handlers.set(handler);
        }
        return handler;
    }

    private void frame() {
        long now = SystemClock.uptimeMillis();
        for (DynamicAnimation animation : new ArrayList<>(mAnimationCallbacks)) {
            if (animation.frame(now)) {
                mAnimationCallbacks.remove(animation);
            }
        }
        if (!mAnimationCallbacks.isEmpty()) {
            mProvider.mChoreographer.postFrameCallback(mProvider.mChoreographerCallback);
        }
    }

    public static class FrameCallbackProvider16 {
        public final Choreographer mChoreographer = Choreographer.getInstance();
        public final Choreographer.FrameCallback mChoreographerCallback;

        public FrameCallbackProvider16(Runnable dispatcher) {
            mChoreographerCallback = frameTimeNanos -> dispatcher.run();
        }
    }
}
