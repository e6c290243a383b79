// Replaces Glide's Util (a = assertMainThread, g = isOnBackgroundThread).
package d.b.a.r;

import android.os.Looper;

public class j_2 {
    public static void a() {
        if (g()) {
            throw new IllegalArgumentException("You must call this method on the main thread");
        }
    }

    public static boolean g() {
        return Looper.myLooper() != Looper.getMainLooper();
    }
}
