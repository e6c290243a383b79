// Replaces androidx.dynamicanimation.animation.AnimationHandler: runs its animations (b) on Choreographer frames until all have ended.
package b.l.a;

import android.os.SystemClock;
import android.view.Choreographer;

import java.util.ArrayList;

public class a_2 {
    private static final ThreadLocal<a_2> handlers = new ThreadLocal<>();

    /** mAnimationCallbacks */
    public final ArrayList<b_2> b = new ArrayList<>();
    /** mCallbackDispatcher: one frame for every animation */
    public final Runnable c = this::frame;
    /** mProvider */
    public d_2 d;

    /** getInstance: one per thread */
    public static a_2 a() {
        a_2 handler = handlers.get();
        if (handler == null) {
            handler = new a_2();
            handlers.set(handler);
        }
        return handler;
    }

    private void frame() {
        long now = SystemClock.uptimeMillis();
        for (b_2 animation : new ArrayList<>(b)) {
            if (animation.frame(now)) {
                b.remove(animation);
            }
        }
        if (!b.isEmpty()) {
            d.b.postFrameCallback(d.c);
        }
    }

    /** FrameCallbackProvider16 */
    public static class d_2 {
        public final Choreographer b = Choreographer.getInstance();
        public final Choreographer.FrameCallback c;

        public d_2(Runnable dispatcher) {
            c = frameTimeNanos -> dispatcher.run();
        }
    }
}
