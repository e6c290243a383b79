// Replaces Glide's DownsampleStrategy (a = FIT_CENTER, b = CENTER_INSIDE, c = CENTER_OUTSIDE).
package d.b.a.l.w.c;

public class l {
    public static final l a = new l(), b = new l(), c = new l();

    private l() {
    }
}
